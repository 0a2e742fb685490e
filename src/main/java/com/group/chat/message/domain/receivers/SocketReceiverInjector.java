package com.group.chat.message.domain.receivers;

import com.group.chat.message.usecase.helper.connection.ConnectionHelper;

import dagger.MembersInjector;

/**
 * Assigns the helper directly, so socketHelper must stay non-private within this package.
 */
public final class SocketReceiverInjector implements MembersInjector<NetworkChangeReceiver> {
    public static void injectSocketHelper(NetworkChangeReceiver instance, ConnectionHelper socketHelper) {
        instance.socketHelper = socketHelper;
    }
}
