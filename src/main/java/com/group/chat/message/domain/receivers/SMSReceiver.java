package com.group.chat.message.domain.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.services.NotificationService;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.settings.MessageLoader;
import com.group.chat.message.settings.ThreadDataSource;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * Takes the SMS the phone hands to the default SMS app: stores it in the inbox, posts it and has
 * NotificationService tell the user.
 */
public class SMSReceiver extends BroadcastReceiver {

    /**
     * The steps the last incoming message went through, kept for the device status report.
     */
    public static String debugLog = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (parts == null || parts.length == 0 || parts[0] == null) {
            return;
        }
        debugLog = "SMS received,";
        StringBuilder body = new StringBuilder();
        for (SmsMessage part : parts) {
            body.append(part.getDisplayMessageBody());
        }
        String address = parts[0].getDisplayOriginatingAddress();
        MessageModel message = new MessageModel(ThreadDataSource.getThreadId(context, address));
        message.setSenderNumber(address);
        message.setSmsBody(body.toString());
        message.setDate(parts[0].getTimestampMillis());

        Context appContext = context.getApplicationContext();
        PendingResult result = goAsync();
        ((Observable<MessageModel>) new MessageLoader(appContext).insertSms(message))
                .subscribeOn(Schedulers.io())
                .doFinally(result::finish)
                .subscribe(stored -> {
                    debugLog += "Stored,";
                    EventBus.getDefault().post(new BusEvent<>(stored, BusEvent.EventType.MESSAGE));
                    appContext.startService(new Intent(appContext, NotificationService.class)
                            .putExtra("message", stored).putExtra("default", true));
                }, Throwable::printStackTrace);
    }
}
