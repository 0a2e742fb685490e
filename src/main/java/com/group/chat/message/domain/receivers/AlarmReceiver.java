package com.group.chat.message.domain.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.group.chat.message.domain.services.ScheduledService;

/**
 * Fires when a scheduled message is due and has ScheduledService send it. The service runs in the
 * foreground, as the alarm may come while the app is in the background.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Tags an alarm that is not a scheduled send (1: a failed MMS to retry); such an alarm carries
     * no message to send.
     */
    public static final String EXTRA_EVENT = "event";

    @Override
    public void onReceive(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, new Intent(context, ScheduledService.class)
                .putExtra("th_id", intent.getLongExtra("th_id", -1))
                .putExtra("msg_id", intent.getIntExtra("msg_id", -1)));
    }
}
