/*
 * Produces an EmojiPredictorUseCase by handing a Scheduler and an EmojiPredictor to
 * InteractorModule.provideRoomInteractor. The factory holds the module and two Providers, and
 * get() resolves the Providers and routes through the static provideRecord. That method carries
 * the module call and the null check, so callers with values in hand can skip the factory.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.settings.EmojiPredictor;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class RecordFactory implements Factory<com.group.chat.message.usecase.chat.EmojiPredictorUseCase> {
  private final InteractorModule module;

  private final Provider<Scheduler> userProvider;

  /**
   * Supplies the EmojiPredictor passed as the second module argument.
   */
  private final Provider<EmojiPredictor> payloadProvider;

  public RecordFactory(InteractorModule module, Provider<Scheduler> userProvider,
      Provider<EmojiPredictor> payloadProvider) {
    this.module = module;
    this.userProvider = userProvider;
    this.payloadProvider = payloadProvider;
  }

  public static RecordFactory create(InteractorModule module, Provider<Scheduler> userProvider,
      Provider<EmojiPredictor> payloadProvider) {
    return new RecordFactory(module, userProvider, payloadProvider);
  }

  public static com.group.chat.message.usecase.chat.EmojiPredictorUseCase provideRecord(InteractorModule instance,
      Scheduler subscribeScheduler, EmojiPredictor payload) {
    // A null from provideRoomInteractor raises a NullPointerException with this message instead of
    // being returned.
    return Preconditions.checkNotNull(instance.provideRoomInteractor(subscribeScheduler, payload), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.group.chat.message.usecase.chat.EmojiPredictorUseCase get() {
    // Both providers are read on every call, Scheduler first; nothing is cached here.
    return provideRecord(module, userProvider.get(), payloadProvider.get());
  }
}
