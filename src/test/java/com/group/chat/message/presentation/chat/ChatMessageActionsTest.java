package com.group.chat.message.presentation.chat;

import static com.group.chat.message.domain.services.ChatHeadTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.group.chat.message.R;
import com.group.chat.message.presentation.contacts.ContactsActivity;
import com.group.chat.message.presentation.contacts.ContactsActivityTest;
import com.group.chat.message.usecase.contacts.ContactRepository;
import com.henninghall.date_picker.PickerView;
import com.stfalcon.chatkit.messages.MessageInput;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

/** The conversation screen's actions on the messages a long press selects, and scheduling. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageActionsTest {
    final ChatActivityTest chat = new ChatActivityTest();
    @Rule
    public final TestRule setUp = chat.around();
    ChatActivity screen;

    /** Opens a thread of "Hello" and "Hi Ann", and long-presses the second. */
    void openAndSelect() {
        long thread = chat.sms("inbox", "Hello", 1000);
        chat.sms("sent", "Hi Ann", 2000);
        screen = chat.open(thread);
        find(screen.findViewById(R.id.messages_list), "Hi Ann").performLongClick();
        ChatActivityTest.idle();
    }

    /** A button of the selection bar; the ripple around it hands its click listener to it. */
    void tap(int action) {
        ((ViewGroup) screen.findViewById(action)).getChildAt(0).performClick();
        ChatActivityTest.idle();
    }

    @Test
    public void copiesSharesAndForwardsTheSelectedText() throws Exception {
        openAndSelect();
        tap(R.id.copy_image_view);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hi Ann", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tap(R.id.share_image_view);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Hi Ann", share.getStringExtra(Intent.EXTRA_TEXT));

        tap(R.id.forward_image_view);
        Intent forward = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), forward.getComponent().getClassName());
        assertTrue(forward.getBooleanExtra("forward", false));
        assertEquals("Hi Ann", new ContactRepository(null, null).getSharedText());

        // the chooser sends it to each contact chosen there
        chat.phoneService();
        chat.contact("Bea", "+12025550102");
        chat.contact("Cy", "+12025550103");
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, forward).setup().get();
        ContactsActivityTest.tap(ContactsActivityTest.search(contacts, "Bea"), 0);
        ContactsActivityTest.tap(ContactsActivityTest.search(contacts, "Cy"), 0);
        shadowOf(contacts).clickMenuItem(R.id.add_action);
        ChatActivityTest.idle();
        assertEquals(contacts.getString(R.string.forwarded_text), ShadowToast.getTextOfLatestToast());
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        for (int i = 0; i < 100 && radio.getLastSentMultipartTextMessageParams() == null; i++) Thread.sleep(20);
        assertEquals("[Hi Ann]", radio.getLastSentMultipartTextMessageParams().getParts().toString());
        Set<String> to = new HashSet<>();
        try (Cursor sent = chat.resolver.query(Uri.parse("content://sms"), new String[]{"address"}, "body = ?", new String[]{"Hi Ann"}, null)) {
            while (sent.moveToNext()) to.add(sent.getString(0));
        }
        assertEquals(Set.of(ChatActivityTest.ANN, "+12025550102", "+12025550103"), to);
    }

    @Test
    public void deletesTheSelectedMessageOnceConfirmed() {
        openAndSelect();
        tap(R.id.delete_image_view);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChatActivityTest.idle();
        assertEquals(List.of("Hello"), ChatActivityTest.texts(screen.findViewById(R.id.messages_list)));
        assertEquals("Hello", chat.column("content://sms", "body"));
    }

    @Test
    public void tappingAFailedMessageSendsItAgain() {
        chat.phoneService();
        // an SMS left in the outbox for over a minute has failed
        screen = chat.open(chat.sms("outbox", "Lost", 1000));
        find(screen.findViewById(R.id.messages_list), "Lost").performClick();
        ChatActivityTest.idle();
        assertEquals("[Lost]", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts().toString());
        assertEquals(List.of("Lost"), ChatActivityTest.texts(screen.findViewById(R.id.messages_list)));
        assertEquals(1, screen.getContentResolver().query(Uri.parse("content://sms"), null, null, null, null).getCount());
    }

    @Test
    public void aMessageScheduledFromTheScreenShowsAsScheduled() {
        screen = chat.open(chat.sms("inbox", "Hello", 1000));
        MessageInput input = screen.findViewById(R.id.input);
        find(input, "⏱").performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((PickerView) picker.findViewById(R.id.date_time_picker)).setDate(new Date(System.currentTimeMillis() + 3_600_000));
        picker.findViewById(R.id.ok_button).performClick();
        input.a(true, "Later");
        ChatActivityTest.idle();
        ViewGroup bubble = (ViewGroup) find(screen.findViewById(R.id.messages_list), "Later").getParent();
        assertTrue(((TextView) bubble.getChildAt(bubble.getChildCount() - 1)).getText().toString().endsWith("⏱"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Message scheduled for "));
        // held back until its time: nothing stored in the phone's messages yet
        assertEquals("Hello", chat.column("content://sms", "body"));
    }

    @Test
    public void deletingWhileAnotherAppHandlesSmsFirstAsksToBecomeIt() {
        openAndSelect();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.other.sms");
        tap(R.id.delete_image_view);
        assertEquals(screen.getString(R.string.make_as_default_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("Hi Ann", chat.column("content://sms", "body"));
    }

    @Test
    public void aPastDateIsRefusedAndThePickerStaysOpen() {
        screen = chat.open(chat.sms("inbox", "Hello", 1000));
        find(screen.findViewById(R.id.input), "⏱").performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((PickerView) picker.findViewById(R.id.date_time_picker)).setDate(new Date(System.currentTimeMillis() - 3_600_000));
        picker.findViewById(R.id.ok_button).performClick();
        assertEquals(screen.getString(R.string.schedule_past_date_messages), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());
        assertEquals(null, screen.chatScreen.getScheduledDate());
    }
}
