package com.group.chat.message.presentation.chatpreference;

import dagger.MembersInjector;

public final class ChatPreferencesActivityInjector implements MembersInjector<ChatPreferencesActivity> {

  /**
   * Assigns the field directly, so ChatPreferencesActivity.presenter must stay non-private.
   */
  public static void injectPresenter(ChatPreferencesActivity instance, ChatPreferencePresenterImpl presenter) {
    instance.presenter = presenter;
  }
}
