package com.group.chat.message.settings;

import static com.group.chat.message.settings.ConversationsTest.ANN;
import static com.group.chat.message.settings.ConversationsTest.BOB;
import static com.group.chat.message.settings.ConversationsTest.sms;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.stub.TelephonyProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The messages of one conversation and the app's own per-thread stores. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    Activity activity;
    ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.buildContentProvider(TelephonyProvider.class).create(TelephonyProvider.AUTHORITIES);
        activity = Robolectric.buildActivity(Activity.class).get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        resolver = activity.getContentResolver();
    }

    /** An MMS from the address with a text and an image part. */
    long mms(long thread, String from, String text, long seconds) {
        ContentValues values = new ContentValues();
        values.put("thread_id", thread);
        values.put("date", seconds);
        values.put("msg_box", 1);
        Uri mms = resolver.insert(Uri.parse("content://mms/inbox"), values);
        values = new ContentValues();
        values.put("address", from);
        values.put("type", 137);
        resolver.insert(Uri.withAppendedPath(mms, "addr"), values);
        for (String type : new String[]{"text/plain", "image/jpeg"}) {
            values = new ContentValues();
            values.put("ct", type);
            values.put("text", type.equals("text/plain") ? text : null);
            resolver.insert(Uri.withAppendedPath(mms, "part"), values);
        }
        return Long.parseLong(mms.getLastPathSegment());
    }

    @Test
    public void readsNewestMessagesOfSendersThreadWithMmsParts() {
        long thread = sms(resolver, "inbox", ANN, "First", 1000);
        sms(resolver, "sent", ANN, "Second", 2000);
        mms(thread, ANN, "Look", 3);
        MessageModel incoming = new MessageModel(-1);
        incoming.setSenderNumber(ANN);

        List<MessageModel> messages = (List<MessageModel>) new MessageLoader(activity).getConversation(incoming).blockingLast();

        assertEquals(4, messages.size());
        assertEquals("image/jpeg", messages.get(0).getMimeType());
        assertEquals("Look", messages.get(1).getText());
        assertEquals(ANN, messages.get(1).getSenderNumber());
        assertEquals("Second", messages.get(2).getText());
        assertEquals("First", messages.get(3).getText());
    }

    @Test
    public void insertsIncomingSmsIntoItsThread() {
        long thread = sms(resolver, "inbox", BOB, "Earlier", 1000);
        MessageModel incoming = new MessageModel(-1);
        incoming.setSenderNumber(BOB);
        incoming.setSmsBody("Hello");
        incoming.setDate(5000);

        MessageModel stored = (MessageModel) new MessageLoader(activity).insertSms(incoming).blockingLast();

        assertEquals(thread, stored.getThreadId());
        assertEquals("Hello", stored.getSmsBody());
        assertEquals(2, stored.getMessageId());
    }

    @Test
    public void keepsDraftsAndArchivesUnderTheNamesTheyWereWritten() {
        MessageThreads threads = new MessageThreads(activity);

        threads.saveDraft(7, "Half a thought");
        threads.saveAddress("7");
        threads.saveAddress("9");
        String draft = threads.getDraft(7);
        threads.clearDraft(7);
        threads.removeThread("9");

        assertEquals("Half a thought", draft);
        assertEquals("", threads.getDraft(7));
        assertArrayEquals(new String[]{"7"}, threads.getStoredNumbers());
    }

    @Test
    public void unpacksTheBundledStickersOnce() {
        MessageThreads threads = new MessageThreads(activity);

        assertEquals(Boolean.TRUE, threads.unpackStickers().blockingLast());

        assertTrue(new File(activity.getDir("stickers", 0), "animals").isDirectory());
        assertEquals("Already unpacked", threads.unpackStickers().materialize().blockingLast().getError().getMessage());
    }
}
