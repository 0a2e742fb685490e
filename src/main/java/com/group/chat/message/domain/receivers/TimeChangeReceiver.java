/*
 * Turns any received broadcast into a TimeChangeService job with an empty intent and job id 2008,
 * using the application context. A failure to enqueue is only printed.
 */
package com.group.chat.message.domain.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.group.chat.message.domain.services.TimeChangeService;

public class TimeChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            JobIntentService.enqueueWork(context.getApplicationContext(), TimeChangeService.class, 2008, new Intent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
