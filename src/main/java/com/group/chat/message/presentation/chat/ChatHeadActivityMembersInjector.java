package com.group.chat.message.presentation.chat;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatHeadActivityMembersInjector implements MembersInjector<ChatHeadActivity> {
  private final Provider<ChatScreen> presenterProvider;

  public ChatHeadActivityMembersInjector(Provider<ChatScreen> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ChatHeadActivity> create(Provider<ChatScreen> presenterProvider) {
    return new ChatHeadActivityMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(ChatHeadActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(ChatHeadActivity instance, ChatScreen presenter) {
    instance.chatScreen = presenter;
  }
}
