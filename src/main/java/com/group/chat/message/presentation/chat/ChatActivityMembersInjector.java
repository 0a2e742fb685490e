package com.group.chat.message.presentation.chat;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatActivityMembersInjector implements MembersInjector<ChatActivity> {
  private final Provider<ChatScreen> presenterProvider;

  public ChatActivityMembersInjector(Provider<ChatScreen> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ChatActivity> create(Provider<ChatScreen> presenterProvider) {
    return new ChatActivityMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(ChatActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(ChatActivity instance, ChatScreen presenter) {
    instance.chatScreen = presenter;
  }
}
