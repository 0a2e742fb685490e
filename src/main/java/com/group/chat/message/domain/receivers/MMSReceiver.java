package com.group.chat.message.domain.receivers;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.group.chat.message.AndroidApplication;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.di.component.ServiceComponent;
import com.group.chat.message.di.factory.InteractorModule;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.MmsModel;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.domain.services.NotificationService;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.usecase.chat.MmsSessionHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Takes an MMS the SMS/MMS library has downloaded and stored (its uri is the intent's data): posts
 * it and has NotificationService tell the user.
 */
public class MMSReceiver extends BroadcastReceiver {

    MmsSessionHelper mmsHelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        Context appContext = context.getApplicationContext();
        ServiceComponent.ServiceComponentFactory.create(((AndroidApplication) appContext).getAppComponent(),
                new InteractorModule(appContext)).injectMmsReceiver(this);
        MessageModel message = intent.getData() == null ? null : load(appContext, intent.getData());
        if (message == null) {
            return;
        }
        EventBus.getDefault().post(new BusEvent<>(message, BusEvent.EventType.MESSAGE));
        appContext.startService(new Intent(appContext, NotificationService.class)
                .putExtra("message", message).putExtra("default", true));
    }

    /**
     * The stored MMS with its sender, parts and text; an MMS without text reads as the kind of its
     * first attachment.
     */
    private static MessageModel load(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        MessageModel message;
        try (Cursor mms = resolver.query(uri, new String[]{Telephony.Mms._ID, Telephony.Mms.THREAD_ID,
                Telephony.Mms.DATE}, null, null, null)) {
            if (mms == null || !mms.moveToFirst()) {
                return null;
            }
            message = new MessageModel(mms.getLong(1));
            message.setMessageId(mms.getInt(0));
            message.setDate(MessageUtils.normalizeDate(mms.getLong(2)));
        }
        message.setMms(true);
        message.setType(Telephony.Mms.MESSAGE_BOX_INBOX);
        message.setUnread(true);
        try (Cursor from = resolver.query(Uri.parse("content://mms/" + message.getMessageId() + "/addr"),
                new String[]{Telephony.Mms.Addr.ADDRESS}, Telephony.Mms.Addr.TYPE + " = 137", null, null)) {
            if (from != null && from.moveToFirst()) {
                message.setSenderNumber(from.getString(0));
            }
        }
        String text = null;
        try (Cursor parts = resolver.query(Uri.parse("content://mms/part"), new String[]{Telephony.Mms.Part._ID,
                        Telephony.Mms.Part.CONTENT_TYPE, Telephony.Mms.Part.CONTENT_ID, Telephony.Mms.Part.TEXT},
                Telephony.Mms.Part.MSG_ID + " = ?", new String[]{String.valueOf(message.getMessageId())}, null)) {
            while (parts != null && parts.moveToNext()) {
                MmsModel part = new MmsModel();
                part.setContentUri("content://mms/part/" + parts.getLong(0));
                part.setMimeType(parts.getString(1));
                part.setContentId(parts.getString(2));
                if ("text/plain".equals(part.getMimeType())) {
                    part.setContentText(parts.getString(3));
                    text = part.getContentText();
                } else if (part.getMimeType() == null || part.getMimeType().equals("application/smil")) {
                    continue;
                }
                message.addMmsPart(part);
            }
        }
        if (text == null && !message.getMmsParts().isEmpty()) {
            text = MessageUtils.getAttachmentDescription(context, message.getMmsParts().get(0).getMimeType(), false);
        }
        message.setSmsBody(text);
        String[] contact = new ThreadModel(message.getThreadId()).getContactDetails(context, message.getSenderNumber());
        if (contact.length > 1) {
            message.setPersonName(contact[0]);
            message.setContactImage(contact[1]);
        }
        return message;
    }
}
