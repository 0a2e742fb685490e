/*
 * Produces a PreferenceUseCase from a Scheduler and a Notice through
 * MessageModule.createNoticeView. The Providers stay unresolved until get(), which reads them in
 * argument order and hands them to the static provideViewModel. There the module call happens, and
 * a null result raises a NullPointerException.
 */
package com.group.chat.message.di.factory;

import com.group.chat.message.settings.Notice;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

/**
 * Builds notice ViewModel from Scheduler and Notice via createNoticeView. Each get() reads both providers
 * and returns a new instance.
 */
public final class ViewModelFactory implements Factory<com.group.chat.message.usecase.notice.PreferenceUseCase> {
  private final MessageModule module;

  private final Provider<Scheduler> userProvider;

  /**
   * Supplies the Notice passed as createNoticeView's second argument.
   */
  private final Provider<Notice> noticeProvider;

  public ViewModelFactory(MessageModule module, Provider<Scheduler> userProvider,
      Provider<Notice> noticeProvider) {
    this.module = module;
    this.userProvider = userProvider;
    this.noticeProvider = noticeProvider;
  }

  public static ViewModelFactory create(MessageModule module, Provider<Scheduler> userProvider,
      Provider<Notice> noticeProvider) {
    return new ViewModelFactory(module, userProvider, noticeProvider);
  }

  /**
   * Works on values that are already resolved, so it can build a PreferenceUseCase without a
   * factory instance.
   */
  public static com.group.chat.message.usecase.notice.PreferenceUseCase provideViewModel(MessageModule instance, Scheduler user,
      Notice info) {
    return Preconditions.checkNotNull(instance.createNoticeView(user, info), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.group.chat.message.usecase.notice.PreferenceUseCase get() {
    return provideViewModel(module, userProvider.get(), noticeProvider.get());
  }
}
