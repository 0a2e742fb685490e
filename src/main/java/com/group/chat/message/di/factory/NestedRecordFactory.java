/*
 * Resolves a Scheduler and a TimeSyncClient from their Providers on each get() and passes them to
 * the static provideNestedRecord. That method calls the held module and fails with a
 * NullPointerException on a null result. The constructor and create store references only, so the
 * Providers are not touched until the first get().
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.settings.TimeSyncClient;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

/**
 * Unlike the other Scheduler and TimeSyncClient factories, this one draws on DatabaseModule. It calls
 * provideMessageRepository to yield ConnectionHelper.
 */
public final class NestedRecordFactory implements Factory<com.group.chat.message.usecase.sync.ConnectionHelper> {
  private final DatabaseModule module;

  private final Provider<Scheduler> userProvider;

  /**
   * Supplies the TimeSyncClient, the second argument of provideMessageRepository.
   */
  private final Provider<TimeSyncClient> requestProvider;

  public NestedRecordFactory(DatabaseModule module, Provider<Scheduler> userProvider,
      Provider<TimeSyncClient> requestProvider) {
    this.module = module;
    this.userProvider = userProvider;
    this.requestProvider = requestProvider;
  }

  public static NestedRecordFactory create(DatabaseModule module, Provider<Scheduler> userProvider,
      Provider<TimeSyncClient> requestProvider) {
    return new NestedRecordFactory(module, userProvider, requestProvider);
  }

  public static com.group.chat.message.usecase.sync.ConnectionHelper provideNestedRecord(DatabaseModule instance,
      Scheduler subscribeScheduler, TimeSyncClient request) {
    return Preconditions.checkNotNull(instance.provideMessageRepository(subscribeScheduler, request), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.group.chat.message.usecase.sync.ConnectionHelper get() {
    // Scheduler is resolved before TimeSyncClient, because arguments are evaluated left to right.
    return provideNestedRecord(module, userProvider.get(), requestProvider.get());
  }
}
