package com.group.chat.message.domain.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.event.BusEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Hears from the SMS library that a delivery report came for a sent SMS (which it has marked in
 * the store): keeps it for the device status report and tells the conversation.
 */
public class DeliveredReceiver extends BroadcastReceiver {

    /**
     * The last delivery report: the message and whether it arrived.
     */
    public static String deliveryLog = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean delivered = intent.getBooleanExtra("result", false);
        String messageUri = intent.getStringExtra("message_uri");
        deliveryLog = messageUri + (delivered ? ": delivered" : ": not delivered");
        if (messageUri == null || messageUri.isEmpty()) {
            return;
        }
        Uri uri = Uri.parse(messageUri);
        try (Cursor row = context.getContentResolver().query(uri, new String[]{Telephony.Sms.THREAD_ID}, null, null, null)) {
            if (row != null && row.moveToFirst()) {
                MessageModel message = new MessageModel(row.getLong(0));
                message.setMessageId(Integer.parseInt(uri.getLastPathSegment()));
                message.setType(Telephony.Sms.MESSAGE_TYPE_SENT);
                message.setDelivered(delivered);
                EventBus.getDefault().post(new BusEvent<>(message, BusEvent.EventType.UPDATE_MESSAGE));
            }
        }
    }
}
