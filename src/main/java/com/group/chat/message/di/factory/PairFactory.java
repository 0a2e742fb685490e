/*
 * Wires MessageModule.createSignalView into Dagger's Factory interface. The Providers for
 * Scheduler and AppConfig are kept unresolved until get(), which reads them in that order and
 * delegates to the static providePair, where a null module result becomes a NullPointerException.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.settings.AppConfig;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

/**
 * Supplies ChatHeadPresenter from Scheduler and AppConfig via createSignalView, producing a new presenter
 * on each get().
 */
public final class PairFactory implements Factory<com.group.chat.message.usecase.chat.ChatHeadPresenter> {
  private final MessageModule module;

  private final Provider<Scheduler> userProvider;

  /**
   * Supplies the AppConfig that becomes the second ChatHeadPresenter constructor argument.
   */
  private final Provider<AppConfig> signalProvider;

  public PairFactory(MessageModule module, Provider<Scheduler> userProvider,
      Provider<AppConfig> signalProvider) {
    this.module = module;
    this.userProvider = userProvider;
    this.signalProvider = signalProvider;
  }

  /**
   * Equivalent to the constructor: it resolves nothing, so the Providers may still be unready when
   * it is called.
   */
  public static PairFactory create(MessageModule module, Provider<Scheduler> userProvider,
      Provider<AppConfig> signalProvider) {
    return new PairFactory(module, userProvider, signalProvider);
  }

  public static com.group.chat.message.usecase.chat.ChatHeadPresenter providePair(MessageModule instance,
      Scheduler user, AppConfig info) {
    return Preconditions.checkNotNull(instance.createSignalView(user, info), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.group.chat.message.usecase.chat.ChatHeadPresenter get() {
    return providePair(module, userProvider.get(), signalProvider.get());
  }
}
