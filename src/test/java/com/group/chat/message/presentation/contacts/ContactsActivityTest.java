package com.group.chat.message.presentation.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.group.chat.message.ChatNavigator;
import com.group.chat.message.FreshAppState;
import com.group.chat.message.R;
import com.group.chat.message.domain.services.ScheduledSendTest;
import com.group.chat.message.presentation.chat.ChatAttachmentsTest;
import com.group.chat.message.stub.TelephonyProvider;
import com.group.chat.message.usecase.contacts.ContactRepository;
import com.group.chat.message.view.ContactCompleteView;
import com.stfalcon.chatkit.commons.e.c_2;
import com.tokenautocomplete.ViewSpan;

import ezvcard.Ezvcard;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    private Activity launcher;

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        Robolectric.buildContentProvider(TelephonyProvider.class).create(TelephonyProvider.AUTHORITIES);
        ScheduledSendTest.installSmsService(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS);
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Ada");
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "5550101");
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        FreshAppState.closeScreens();
        RxJavaPlugins.reset();
    }

    private ContactsActivity open() {
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
    }

    /** Types the search after the field's prefix and chips and waits for the list the search brings. */
    public static RecyclerView search(ContactsActivity screen, String text) {
        ContactCompleteView field = screen.findViewById(R.id.contact_complete_view);
        field.clearText();
        field.append(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen.findViewById(R.id.contacts_recycler_view);
    }

    /** Taps a row; the field shows its chip once the tap is handled. */
    public static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
        RecyclerView list = search(screen, "555");
        assertNotEquals("Send to", name(list, 0).getText().toString());

        list = search(screen, "+15550123");
        assertEquals("Send to", name(list, 0).getText().toString());
        tap(list, 0);
        ContactCompleteView chips = screen.findViewById(R.id.contact_complete_view);
        assertEquals("+15550123", chips.getObjects().get(0).getPhoneNumber());
        TextView chip = ReflectionHelpers.getField(chips.getText().getSpans(0, chips.length(), ViewSpan.class)[0], "view");
        assertEquals("+15550123", chip.getText().toString());

        tap(search(screen, "+15550123"), 0);
        assertEquals(0, chips.getObjects().size());

        ((Switch) screen.findViewById(R.id.mms_switch)).setChecked(false);
        assertEquals(screen.getString(R.string.single_message_message),
                ((TextView) screen.findViewById(R.id.sub_title_text)).getText().toString());
    }

    @Test
    public void tileIsSharedToTheChosenContactsNowOrScheduled() {
        for (Date when : new Date[]{null, new Date(System.currentTimeMillis() + 3_600_000)}) {
            new ChatNavigator().shareScheduled(launcher, "Look at this", when);
            ContactsActivity screen = open();
            tap(search(screen, "Ada"), 0);
            shadowOf(screen).clickMenuItem(R.id.add_action);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen.getString(R.string.tile_shared_message), ShadowToast.getTextOfLatestToast());
        }
    }

    /** A forwarded picture goes to the chosen contact as MMS (a forwarded text: ChatMessageActionsTest). */
    @Test
    public void forwardSendsTheSharedPictureAsMms() throws Exception {
        File png = new File(launcher.getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        c_2 picture = new c_2() {
            @Override public String getContent() { return Uri.fromFile(png).toString(); }
            @Override public String getContentId() { return "a.png"; }
            @Override public String getMimeType() { return "image/png"; }
        };
        ContactRepository.setSharedContent("", new ArrayList<>(List.of(picture)));
        new ChatNavigator().openForwardContacts(launcher);
        ContactsActivity screen = open();
        tap(search(screen, "Ada"), 0);
        shadowOf(screen).clickMenuItem(R.id.add_action);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.forwarded_text), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("application/smil", "image/png"), ChatAttachmentsTest.sentByRadio(RuntimeEnvironment.getApplication()));
    }
}
