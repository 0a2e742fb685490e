package com.group.chat.message.presentation.messenger;

public final class MessengerActivityMembersInjector {

    public static void injectPresenter(MessengerActivity instance, MessengerPresenter presenter) {
        instance.presenter = presenter;
    }
}
