/*
 * Produces a MessengerUseCase from a Scheduler and a MessageThreads through
 * MessageModule.createListView. The constructor and create only keep references. Each get()
 * resolves both Providers, Scheduler first, and passes them to the static provideLayout, which can
 * also be used without a factory.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.settings.MessageThreads;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

/**
 * Builds threads Layout from Scheduler and MessageThreads via createListView. Every get() reads both
 * providers and returns a new Layout.
 */
public final class LayoutFactory implements Factory<com.group.chat.message.usecase.messenger.MessengerUseCase> {
  private final MessageModule module;

  private final Provider<Scheduler> userProvider;

  /**
   * This Provider supplies the MessageThreads argument of createListView.
   */
  private final Provider<MessageThreads> headerProvider;

  public LayoutFactory(MessageModule module, Provider<Scheduler> userProvider,
      Provider<MessageThreads> headerProvider) {
    this.module = module;
    this.userProvider = userProvider;
    this.headerProvider = headerProvider;
  }

  public static LayoutFactory create(MessageModule module, Provider<Scheduler> userProvider,
      Provider<MessageThreads> headerProvider) {
    return new LayoutFactory(module, userProvider, headerProvider);
  }

  public static com.group.chat.message.usecase.messenger.MessengerUseCase provideLayout(MessageModule instance, Scheduler user,
      MessageThreads info) {
    // A null return raises a NullPointerException here, though MessageModule's own createListView
    // always constructs a new object.
    return Preconditions.checkNotNull(instance.createListView(user, info), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.group.chat.message.usecase.messenger.MessengerUseCase get() {
    return provideLayout(module, userProvider.get(), headerProvider.get());
  }
}
