package com.group.chat.message.di.factory;

import com.group.chat.message.MessageEventBus;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Needs no providers: the bus comes from provideMessageEventBus on the module alone, and nothing is
 * cached between calls.
 */
public final class MessageEventBusFactory implements Factory<MessageEventBus> {
  private final DatabaseModule module;

  public MessageEventBusFactory(DatabaseModule module) {
    this.module = module;
  }

  public static MessageEventBusFactory create(DatabaseModule module) {
    return new MessageEventBusFactory(module);
  }

  /**
   * Throws NullPointerException if the module returns null.
   */
  public static MessageEventBus provideMessageEventBus(DatabaseModule instance) {
    return Preconditions.checkNotNull(instance.provideMessageEventBus(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public MessageEventBus get() {
    return provideMessageEventBus(module);
  }
}
