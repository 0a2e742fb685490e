package com.group.chat.message.di.factory;

import com.group.chat.message.MessageEventBus;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Needs no providers: the bus comes from provideMessageFactory on the module alone, and nothing is
 * cached between calls.
 */
public final class ContextFactory2 implements Factory<MessageEventBus> {
  private final DatabaseModule module;

  public ContextFactory2(DatabaseModule module) {
    this.module = module;
  }

  public static ContextFactory2 create(DatabaseModule module) {
    return new ContextFactory2(module);
  }

  /**
   * Throws NullPointerException if the module returns null.
   */
  public static MessageEventBus provideContext(DatabaseModule instance) {
    return Preconditions.checkNotNull(instance.provideMessageFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public MessageEventBus get() {
    return provideContext(module);
  }
}
