/*
 * Dagger members injector for ChatPreferencesActivity. injectMembers takes a presenter from the
 * provider on each call and assigns it to the activity's presenter field through injectPresenter.
 * injectPresenter can also be called directly with an existing presenter.
 */
package com.group.chat.message.presentation.chatpreference;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatPreferencesActivityInjector implements MembersInjector<ChatPreferencesActivity> {
  private final Provider<ChatPreferencePresenterImpl> presenterProvider;

  public ChatPreferencesActivityInjector(Provider<ChatPreferencePresenterImpl> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ChatPreferencesActivity> create(Provider<ChatPreferencePresenterImpl> presenterProvider) {
    return new ChatPreferencesActivityInjector(presenterProvider);
  }

  @Override
  public void injectMembers(ChatPreferencesActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }


  public static void injectPresenter(ChatPreferencesActivity instance, ChatPreferencePresenterImpl presenter) {
    instance.presenter = presenter;
  }
}
