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

    @Before
    public void setUp() {
        Robolectric.buildContentProvider(TelephonyProvider.class).create(TelephonyProvider.AUTHORITIES);
        activity = Robolectric.buildActivity(Activity.class).get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS);
        resolver = activity.getContentResolver();
    }

    static long sms(ContentResolver resolver, String box, String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("read", box.equals("inbox") ? 0 : 1);
        Cursor row = resolver.query(resolver.insert(Uri.parse("content://sms/" + box), values), null, null, null, null);
        row.moveToFirst();
        return row.getLong(row.getColumnIndex("thread_id"));
    }

    static void contact(ContentResolver resolver, String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    @Test
    public void searchesContactsByNameAndNumber() {
        contact(resolver, "Bob", BOB);
        contact(resolver, "Ann", ANN);
        contact(resolver, "Ann", ANN);

        List<ContactModel> byName = new ContactSearcher(activity).searchContacts("an").blockingLast();
        List<ContactModel> byNumber = new ContactSearcher(activity).searchContacts("5550102").blockingLast();

        assertEquals(1, byName.size());
        assertEquals(ANN, byName.get(0).getPhoneNumber());
        assertEquals(1, byNumber.size());
        assertEquals("Bob", byNumber.get(0).getDisplayName());
    }
}
