/*
 * Produces a ValidateHelper by passing a Scheduler and a TimeSyncClient to
 * InteractorModule.provideMessageDataSource. ProfileFactory takes the same two inputs but calls a
 * different module method, so the two factories are not interchangeable even though their
 * constructors match.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.settings.TimeSyncClient;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class ObjectFactory implements Factory<com.group.chat.message.usecase.sync.ValidateHelper> {
  private final InteractorModule module;

  private final Provider<Scheduler> userProvider;

  private final Provider<TimeSyncClient> requestProvider;

  public ObjectFactory(InteractorModule module, Provider<Scheduler> userProvider,
      Provider<TimeSyncClient> requestProvider) {
    this.module = module;
    this.userProvider = userProvider;
    this.requestProvider = requestProvider;
  }

  public static ObjectFactory create(InteractorModule module, Provider<Scheduler> userProvider,
      Provider<TimeSyncClient> requestProvider) {
    return new ObjectFactory(module, userProvider, requestProvider);
  }

  /**
   * Runs the module call and the null check on values that are already resolved, so it can be used
   * without building an ObjectFactory.
   */
  public static com.group.chat.message.usecase.sync.ValidateHelper provideObject(InteractorModule instance,
      Scheduler subscribeScheduler, TimeSyncClient request) {
    return Preconditions.checkNotNull(instance.provideMessageDataSource(subscribeScheduler, request), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.group.chat.message.usecase.sync.ValidateHelper get() {
    // Both Providers are queried on every call, Scheduler first; nothing is cached here.
    return provideObject(module, userProvider.get(), requestProvider.get());
  }
}
