package com.group.chat.message.settings;

import static com.group.chat.message.settings.ConversationsTest.ANN;
import static com.group.chat.message.settings.ConversationsTest.sms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.Gson;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.LocationModel;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.ScheduleModel;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.stub.TelephonyProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

/** The conversation screen's reads and sends through MessageRepository. */
@RunWith(RobolectricTestRunner.class)
public class ChatActionsTest {

    Activity activity;
    ContentResolver resolver;
    MessageRepository repository;

    @Before
    public void setUp() {
        Robolectric.buildContentProvider(TelephonyProvider.class).create(TelephonyProvider.AUTHORITIES);
        activity = Robolectric.buildActivity(Activity.class).get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS);
        resolver = activity.getContentResolver();
        repository = new MessageRepository(new Gson(), activity, new LocationModel(activity));
    }

    ThreadModel thread(long id) {
        ThreadModel thread = new ThreadModel(id);
        ContactModel ann = new ContactModel();
        ann.setPhoneNumber(ANN);
        thread.addContacts(ann);
        thread.setPhoneNumber(ANN);
        return thread;
    }

    @Test
    public void loadsAThreadsSmsAndMmsPartsNewestFirst() {
        long id = sms(resolver, "inbox", ANN, "Hi", 1000);
        ContentValues values = new ContentValues();
        values.put("thread_id", id);
        values.put("date", 2);
        values.put("msg_box", 1);
        Uri mms = resolver.insert(Uri.parse("content://mms"), values);
        values = new ContentValues();
        values.put("address", ANN);
        values.put("type", 137);
        resolver.insert(Uri.withAppendedPath(mms, "addr"), values);
        values = new ContentValues();
        values.put("ct", "image/png");
        resolver.insert(Uri.withAppendedPath(mms, "part"), values);

        List<MessageModel> messages = repository.loadMessages(thread(id)).toList().blockingGet();

        assertEquals(2, messages.size());
        assertEquals("image/png", messages.get(0).getMimeType());
        assertEquals(ANN, messages.get(0).getSenderNumber());
        assertEquals("Hi", messages.get(1).getText());
    }

    @Test
    public void schedulesAnSmsAndReadsItBackWithTheThread() {
        long id = sms(resolver, "inbox", ANN, "Hi", 1000);
        ScheduleModel later = new ScheduleModel(new Date(System.currentTimeMillis() + 3600_000), -1);

        MessageModel scheduled = repository.sendSms(thread(id), "Happy birthday", -1, later).blockingLast();
        ThreadModel reopened = thread(id);
        List<MessageModel> messages = repository.loadMessages(reopened).toList().blockingGet();
        repository.deleteMessageUris(id, new String[]{"" + scheduled.getMessageId()}, false).blockingLast();

        assertTrue(scheduled.isScheduled());
        assertEquals("Happy birthday", messages.get(0).getText());
        assertTrue(messages.get(0).isScheduled());
        assertEquals("Hi", messages.get(1).getText());
        assertEquals(0, ChatPreferences.getInstance(activity).getScheduledMessages(id).size());
    }
}
