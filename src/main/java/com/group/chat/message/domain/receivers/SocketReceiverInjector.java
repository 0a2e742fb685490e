package com.group.chat.message.domain.receivers;

import com.group.chat.message.usecase.helper.connection.ConnectionHelper;

import d.b_2;

/**
 * Assigns the helper directly, so socketHelper must stay non-private within this package.
 */
public final class SocketReceiverInjector implements b_2<NetworkChangeReceiver> {
    public static void injectSocketHelper(NetworkChangeReceiver instance, ConnectionHelper socketHelper) {
        instance.socketHelper = socketHelper;
    }
}
