package com.group.chat.message.domain.receivers;

import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.usecase.helper.notification.MessagesSource;

import d.b_2;

/**
 * Fills NotificationBroadcastReceiver's package-visible fields directly.
 */
public final class NotificationReceiverInjector implements b_2<NotificationBroadcastReceiver> {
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
