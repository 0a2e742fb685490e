package com.group.chat.message.di.factory;

import com.group.chat.message.settings.TimeSyncClient;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

/**
 * Takes the same inputs as ObjectFactory, Scheduler and TimeSyncClient, but calls provideThreadDataSource
 * and yields VerificationPresenter. Each factory stays tied to its own module method.
 */
public final class ProfileFactory implements Factory<com.group.chat.message.usecase.sync.VerificationPresenter> {
  private final InteractorModule module;

  private final Provider<Scheduler> userProvider;

  private final Provider<TimeSyncClient> requestProvider;

  public ProfileFactory(InteractorModule module, Provider<Scheduler> userProvider,
      Provider<TimeSyncClient> requestProvider) {
    this.module = module;
    this.userProvider = userProvider;
    this.requestProvider = requestProvider;
  }

  public static ProfileFactory create(InteractorModule module, Provider<Scheduler> userProvider,
      Provider<TimeSyncClient> requestProvider) {
    return new ProfileFactory(module, userProvider, requestProvider);
  }

  /**
   * A null from the module throws NullPointerException with the given message.
   */
  public static com.group.chat.message.usecase.sync.VerificationPresenter provideProfile(InteractorModule instance,
      Scheduler subscribeScheduler, TimeSyncClient request) {
    return Preconditions.checkNotNull(instance.provideThreadDataSource(subscribeScheduler, request), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.group.chat.message.usecase.sync.VerificationPresenter get() {
    // Providers are read in argument order, Scheduler before TimeSyncClient, on every call.
    return provideProfile(module, userProvider.get(), requestProvider.get());
  }
}
