/*
 * Bridges DatabaseModule.provideMainScheduler to Dagger's Factory interface. The constructor or
 * create only stores the module, and get() routes through the static provideChatUser, which also
 * serves callers that hold a module but no factory.
 */
package com.group.chat.message.di.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;

/**
 * Supplies Scheduler from provideMainScheduler with no inputs. Each get() calls the module again.
 */
public final class ChatUserFactory implements Factory<Scheduler> {
  private final DatabaseModule module;

  public ChatUserFactory(DatabaseModule module) {
    this.module = module;
  }

  public static ChatUserFactory create(DatabaseModule module) {
    return new ChatUserFactory(module);
  }

  public static Scheduler provideChatUser(DatabaseModule instance) {
    // checkNotNull turns a null Scheduler into a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.provideMainScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Scheduler get() {
    return provideChatUser(module);
  }
}
