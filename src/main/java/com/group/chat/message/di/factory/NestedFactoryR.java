/*
 * Produces an MmsSessionHelper from a Scheduler and a ChatMediaService through
 * MessageModule.createStatusView. Nothing is resolved at construction. Each get() pulls both
 * Providers, Scheduler first, and hands them to the static provideNestedFactoryR, which performs
 * the module call and rejects a null result with a NullPointerException.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.settings.ChatMediaService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class NestedFactoryR implements Factory<com.group.chat.message.usecase.chat.MmsSessionHelper> {
  private final MessageModule module;

  private final Provider<Scheduler> userProvider;

  /**
   * Supplies the ChatMediaService given to createStatusView as its second argument.
   */
  private final Provider<ChatMediaService> statusProvider;

  public NestedFactoryR(MessageModule module, Provider<Scheduler> userProvider,
      Provider<ChatMediaService> statusProvider) {
    this.module = module;
    this.userProvider = userProvider;
    this.statusProvider = statusProvider;
  }

  public static NestedFactoryR create(MessageModule module, Provider<Scheduler> userProvider,
      Provider<ChatMediaService> statusProvider) {
    return new NestedFactoryR(module, userProvider, statusProvider);
  }

  public static com.group.chat.message.usecase.chat.MmsSessionHelper provideNestedFactoryR(MessageModule instance,
      Scheduler user, ChatMediaService info) {
    // MessageModule's own createStatusView always returns a fresh object, so each get() yields a
    // new MmsSessionHelper.
    return Preconditions.checkNotNull(instance.createStatusView(user, info), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.group.chat.message.usecase.chat.MmsSessionHelper get() {
    return provideNestedFactoryR(module, userProvider.get(), statusProvider.get());
  }
}
