package com.group.chat.message.presentation.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.group.chat.message.ChatNavigator;
import com.group.chat.message.R;
import com.group.chat.message.stub.TelephonyProvider;
import com.group.chat.message.usecase.contacts.ContactRepository;
import com.group.chat.message.view.ContactCompleteView;
import com.stfalcon.chatkit.commons.e.c_2;

import ezvcard.Ezvcard;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    private Activity launcher;

    @Before
    public void setUp() {
        Robolectric.buildContentProvider(TelephonyProvider.class).create(TelephonyProvider.AUTHORITIES);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS);
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Ada");
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "5550101");
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ContactsActivity open() {
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
    }

    /** Types the search and waits for the list the search brings. */
    private static RecyclerView search(ContactsActivity screen, String text) throws InterruptedException {
        ContactCompleteView field = screen.findViewById(R.id.contact_complete_view);
        field.setText(text);
        RecyclerView list = screen.findViewById(R.id.contacts_recycler_view);
        for (int i = 0; i < 100 && (i < 5 || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(20);
            ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(20));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    private static TextView name(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.display_name_text);
    }

    @Test
    public void pickedContactIsReturnedAsItsVcard() throws Exception {
        new ChatNavigator().openContactPicker(launcher, null);
        ContactsActivity screen = open();
        RecyclerView list = search(screen, "Ad");
        assertEquals("Ada", name(list, 0).getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Uri vcard = Uri.parse(shadowOf(screen).getResultIntent().getStringExtra("vcard_path"));
        assertEquals("Ada", Ezvcard.parse(screen.getContentResolver().openInputStream(vcard)).first().getFormattedName().getValue());
    }

    @Test
    public void typedNumberBecomesARecipientChipThatCanBeRemoved() throws Exception {
        new ChatNavigator().shareScheduled(launcher, "Look at this", null);
        ContactsActivity screen = open();
        RecyclerView list = search(screen, "123");
        assertNotEquals("Send to", name(list, 0).getText().toString());

        list = search(screen, "+15550123");
        assertEquals("Send to", name(list, 0).getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ContactCompleteView chips = screen.findViewById(R.id.contact_complete_view);
        assertEquals("+15550123", chips.getObjects().get(0).getPhoneNumber());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(0, chips.getObjects().size());

        ((Switch) screen.findViewById(R.id.mms_switch)).setChecked(false);
        assertEquals(screen.getString(R.string.single_message_message),
                ((TextView) screen.findViewById(R.id.sub_title_text)).getText().toString());
    }

    @Test
    public void tileIsSharedToTheChosenContactsNowOrScheduled() throws Exception {
        for (Date when : new Date[]{null, new Date(System.currentTimeMillis() + 3_600_000)}) {
            new ChatNavigator().shareScheduled(launcher, "Look at this", when);
            ContactsActivity screen = open();
            search(screen, "Ada").findViewHolderForAdapterPosition(0).itemView.performClick();
            shadowOf(screen).clickMenuItem(R.id.add_action);
            for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(screen.getString(R.string.tile_shared_message), ShadowToast.getTextOfLatestToast());
        }
    }

    private static c_2 part(String mimeType, String content) {
        return new c_2() {
            @Override public String getContent() { return content; }
            @Override public String getContentId() { return content; }
            @Override public String getMimeType() { return mimeType; }
        };
    }

    /** Shared text goes out as text to each chosen contact, a picture as MMS. */
    @Test
    public void forwardSendsSharedTextOrAttachmentsToTheChosenContacts() throws Exception {
        for (c_2 shared : new c_2[]{part("text/plain", "Hello"), part("image/png", "file:///sdcard/a.png")}) {
            ArrayList<c_2> parts = new ArrayList<>();
            parts.add(shared);
            ContactRepository.setSharedContent("Hello", parts);
            new ChatNavigator().openForwardContacts(launcher);
            ContactsActivity screen = open();
            search(screen, "Ada").findViewHolderForAdapterPosition(0).itemView.performClick();
            shadowOf(screen).clickMenuItem(R.id.add_action);
            for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(screen.getString(R.string.forwarded_text), ShadowToast.getTextOfLatestToast());
        }
    }
}
