package com.group.chat.message.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.stub.TelephonyProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The conversation list, search and contacts, read from the phone's stores. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {

    static final String ANN = "+12025550101", BOB = "+12025550102";

    Activity activity;
    ContentResolver resolver;
    MessageThreads threads;

    @Before
    public void setUp() {
        Robolectric.buildContentProvider(TelephonyProvider.class).create(TelephonyProvider.AUTHORITIES);
        activity = Robolectric.buildActivity(Activity.class).get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS);
        resolver = activity.getContentResolver();
        threads = new MessageThreads(activity);
    }

    public static long sms(ContentResolver resolver, String box, String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("read", box.equals("inbox") ? 0 : 1);
        Cursor row = resolver.query(resolver.insert(Uri.parse("content://sms/" + box), values), null, null, null, null);
        row.moveToFirst();
        return row.getLong(row.getColumnIndex("thread_id"));
    }

    public static void contact(ContentResolver resolver, String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    @Test
    public void listsConversationsNewestFirstWithNamesSnippetsAndState() {
        contact(resolver, "Ann", ANN);
        long ann = sms(resolver, "inbox", ANN, "Lunch?", 1000);
        long bob = sms(resolver, "sent", BOB, "See you", 2000);
        ChatPreferences preferences = ChatPreferences.getInstance(activity);
        preferences.pinThread(ann);
        MessageModel later = new MessageModel(bob);
        later.setSmsBody("Happy birthday");
        later.setMessageId(-5);
        later.setSetupTime(3000);
        preferences.saveScheduledMessage(bob, -5, later.getJsonObject(false, null));

        List<ThreadModel> list = threads.emptyThreads(false).toList().blockingGet();

        assertEquals(2, list.size());
        ThreadModel first = list.get(0), second = list.get(1);
        assertEquals(bob, first.getThreadId());
        assertEquals("Happy birthday", first.getSnippet());
        assertEquals(-5, first.getScheduledMessageId());
        assertEquals(0, first.getUnreadCount());
        assertFalse(first.isPinned());
        assertEquals(ann, second.getThreadId());
        assertEquals("Ann", second.getContacts().get(0).getDisplayName());
        assertEquals(ANN, second.getContacts().get(0).getPhoneNumber());
        assertEquals("Lunch?", second.getSnippet());
        assertEquals(1000, second.getDate());
        assertEquals(1, second.getUnreadCount());
        assertTrue(second.isPinned());
    }

    @Test
    public void tutorialThreadIsListedAfterConversationsNewerThanIt() throws Exception {
        FreshPreferences.reset();
        ChatPreferences preferences = ChatPreferences.getInstance(activity);
        preferences.markTutorialLoaded();
        long ann = sms(resolver, "inbox", ANN, "Hi", preferences.getInstalledTime() + 1000);

        List<ThreadModel> list = threads.emptyThreads(false).toList().blockingGet();

        assertEquals(2, list.size());
        assertEquals(ann, list.get(0).getThreadId());
        assertEquals(preferences.createTutorialThread(activity).getThreadId(), list.get(1).getThreadId());
    }

    @Test
    public void skipsThreadsWithoutMessages() {
        ThreadDataSource.getThreadId(activity, BOB);
        long ann = sms(resolver, "inbox", ANN, "Hi", 1000);

        List<ThreadModel> list = threads.emptyThreads(false).toList().blockingGet();

        assertEquals(1, list.size());
        assertEquals(ann, list.get(0).getThreadId());
    }

    @Test
    public void mmsThreadTakesRecipientsFromRecipientIds() {
        contact(resolver, "Ann", ANN);
        java.util.Set<String> both = new java.util.HashSet<>(java.util.Arrays.asList(ANN, BOB));
        MessageModel mms = new MessageModel(ThreadDataSource.getThreadId(activity, both));
        mms.setMms(true);

        ThreadModel thread = threads.getNewThread(mms).blockingGet();

        assertEquals(2, thread.getContacts().size());
        assertEquals("Ann, " + BOB, thread.getAddress());
    }

    @Test
    public void searchesMessagesByText() {
        long ann = sms(resolver, "inbox", ANN, "Lunch at noon?", 1000);
        sms(resolver, "inbox", BOB, "Dinner", 2000);

        List<ThreadModel> found = (List<ThreadModel>) threads.searchThreads("noon").toList().blockingGet();

        assertEquals(1, found.size());
        assertEquals(ann, found.get(0).getThreadId());
        assertEquals("Lunch at noon?", found.get(0).getSnippet());
    }

    @Test
    public void searchesContactsByNameAndNumber() {
        contact(resolver, "Bob", BOB);
        contact(resolver, "Ann", ANN);
        contact(resolver, "Ann", ANN);

        List<ContactModel> byName = new ContactSearcher(activity).searchContacts("an").blockingLast();
        List<ThreadModel> byNumber = (List<ThreadModel>) threads.searchContacts("5550102").toList().blockingGet();

        assertEquals(1, byName.size());
        assertEquals(ANN, byName.get(0).getPhoneNumber());
        assertEquals(1, byNumber.size());
        assertEquals("Bob", byNumber.get(0).getTitle());
    }

    @Test
    public void marksOneThreadRead() {
        sms(resolver, "inbox", ANN, "One", 1000);
        sms(resolver, "inbox", BOB, "Two", 2000);

        threads.markThreadRead(ANN);

        List<ThreadModel> list = threads.emptyThreads(false).toList().blockingGet();
        assertEquals(1, list.get(0).getUnreadCount());
        assertEquals(0, list.get(1).getUnreadCount());
    }
}
