/*
 * Dagger members injector for NotificationBroadcastReceiver that fills two fields: sender from the
 * MessagesSource provider and dataSource from the MessagesDataSource provider. Each injectMembers
 * call takes one value from each provider, sender first, and hands them to static setters that can
 * also be called on their own.
 */
package com.group.chat.message.domain.receivers;

import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.usecase.messages.MessagesSource;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationReceiverInjector implements MembersInjector<NotificationBroadcastReceiver> {
    private final Provider<MessagesSource> notificationHelperProvider;
    private final Provider<MessagesDataSource> dataSourceProvider;

    public NotificationReceiverInjector(Provider<MessagesSource> notificationHelperProvider, Provider<MessagesDataSource> dataSourceProvider) {
        this.notificationHelperProvider = notificationHelperProvider;
        this.dataSourceProvider = dataSourceProvider;
    }

    public static MembersInjector<NotificationBroadcastReceiver> create(Provider<MessagesSource> notificationHelperProvider, Provider<MessagesDataSource> dataSourceProvider) {
        return new NotificationReceiverInjector(notificationHelperProvider, dataSourceProvider);
    }

    @Override
    public void injectMembers(NotificationBroadcastReceiver instance) {
        injectNotificationHelper(instance, notificationHelperProvider.get());
        injectDataSource(instance, dataSourceProvider.get());
    }

    public static void injectNotificationHelper(NotificationBroadcastReceiver instance, MessagesSource notificationHelper) {
        // The MessagesSource value is stored in the field named sender, not in a field named after
        // the parameter.
        instance.sender = notificationHelper;
    }

    public static void injectDataSource(NotificationBroadcastReceiver instance, MessagesDataSource dataSource) {
        instance.dataSource = dataSource;
    }
}
