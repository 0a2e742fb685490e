package com.group.chat.message.di.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import h.a.u;

/**
 * Supplies u from provideMainScheduler with no inputs. Each get() calls the module again.
 */
public final class ChatUserFactory implements Factory<u> {
  private final DatabaseModule module;

  public ChatUserFactory(DatabaseModule module) {
    this.module = module;
  }

  public static ChatUserFactory create(DatabaseModule module) {
    return new ChatUserFactory(module);
  }

  /**
   * A null from the module fails here with NullPointerException.
   */
  public static u provideChatUser(DatabaseModule instance) {
    return Preconditions.checkNotNull(instance.provideMainScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public u get() {
    return provideChatUser(module);
  }
}
