/*
 * Dagger members injector that sets NetworkChangeReceiver's package-private socketHelper from a
 * ConnectionHelper provider. Each injectMembers call takes a new value from the provider. The
 * static setter can be called directly with a helper that already exists.
 */
package com.group.chat.message.domain.receivers;

import com.group.chat.message.usecase.sync.ConnectionHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SocketReceiverInjector implements MembersInjector<NetworkChangeReceiver> {
    private final Provider<ConnectionHelper> socketHelperProvider;

    public SocketReceiverInjector(Provider<ConnectionHelper> socketHelperProvider) {
        this.socketHelperProvider = socketHelperProvider;
    }

    public static MembersInjector<NetworkChangeReceiver> create(Provider<ConnectionHelper> socketHelperProvider) {
        return new SocketReceiverInjector(socketHelperProvider);
    }

    @Override
    public void injectMembers(NetworkChangeReceiver instance) {
        injectSocketHelper(instance, socketHelperProvider.get());
    }

    public static void injectSocketHelper(NetworkChangeReceiver instance, ConnectionHelper socketHelper) {
        // socketHelper has no access modifier, so this assignment compiles only because the
        // injector is in the same package.
        instance.socketHelper = socketHelper;
    }
}
