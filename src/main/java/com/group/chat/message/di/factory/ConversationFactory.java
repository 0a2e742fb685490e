/*
 * Yields an AdUseCase by passing a Scheduler and an AdRepository, each pulled from its Provider at
 * call time, to InteractorModule.provideNavigationInteractor. Construction only stores references,
 * so no dependency is resolved until get() runs. A null from the module surfaces as a
 * NullPointerException rather than a null result.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.settings.AdRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class ConversationFactory implements Factory<com.group.chat.message.usecase.ads.AdUseCase> {
  private final InteractorModule module;

  private final Provider<Scheduler> userProvider;

  private final Provider<AdRepository> eventProvider;

  public ConversationFactory(InteractorModule module, Provider<Scheduler> userProvider,
      Provider<AdRepository> eventProvider) {
    this.module = module;
    this.userProvider = userProvider;
    this.eventProvider = eventProvider;
  }

  public static ConversationFactory create(InteractorModule module, Provider<Scheduler> userProvider,
      Provider<AdRepository> eventProvider) {
    return new ConversationFactory(module, userProvider, eventProvider);
  }

  /**
   * Takes resolved values instead of Providers, so it can run the module method without a factory
   * instance.
   */
  public static com.group.chat.message.usecase.ads.AdUseCase provideConversation(InteractorModule instance,
      Scheduler observeScheduler, AdRepository event) {
    return Preconditions.checkNotNull(instance.provideNavigationInteractor(observeScheduler, event), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.group.chat.message.usecase.ads.AdUseCase get() {
    // Scheduler is resolved before AdRepository, because Java evaluates arguments left to right.
    return provideConversation(module, userProvider.get(), eventProvider.get());
  }
}
