package com.group.chat.message.domain.receivers;

import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.usecase.helper.notification.MessagesSource;

import dagger.MembersInjector;

/**
 * Fills NotificationBroadcastReceiver's package-visible fields directly.
 */
public final class NotificationReceiverInjector implements MembersInjector<NotificationBroadcastReceiver> {
    /**
     * The notification helper is stored in the field named sender.
     */
    public static void injectNotificationHelper(NotificationBroadcastReceiver instance, MessagesSource notificationHelper) {
        instance.sender = notificationHelper;
    }

    public static void injectDataSource(NotificationBroadcastReceiver instance, MessagesDataSource dataSource) {
        instance.dataSource = dataSource;
    }
}
