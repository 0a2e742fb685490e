package com.group.chat.message.presentation.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.group.chat.message.AndroidApplication;
import com.group.chat.message.ChatNavigator;
import com.group.chat.message.FreshAppState;
import com.group.chat.message.R;
import com.group.chat.message.common.RichCommunicationDatabase;
import com.group.chat.message.view.ContactCompleteView;
import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.domain.services.ScheduledSendTest;
import com.group.chat.message.domain.services.ServerJobsTest;
import com.group.chat.message.presentation.chatpreference.ChatPreferencesActivity;
import com.group.chat.message.presentation.messenger.MessengerActivity;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.settings.FreshPreferences;
import com.group.chat.message.settings.MessageThreads;
import com.group.chat.message.settings.ThreadDataSource;
import com.group.chat.message.stub.MessagingServer;
import com.group.chat.message.stub.TelephonyProvider;
import com.stfalcon.chatkit.messages.MessageInput;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;


import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

/** The conversation screen, opened as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    static final String ANN = "+12025550101";
    static final String BOB = "+12025550102";
    Application app = RuntimeEnvironment.getApplication();
    ContentResolver resolver = app.getContentResolver();

    @Before
    public void setUp() throws Exception {
        FreshPreferences.reset();
        Robolectric.buildContentProvider(TelephonyProvider.class).create(TelephonyProvider.AUTHORITIES);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        FreshAppState.closeScreens();
        RxJavaPlugins.reset();
        MessagesDataSource.sThreadId = -1;
        System.clearProperty("app.host");
    }

    /** This class's setup and cleanup around another conversation test, which uses its helpers through an instance. */
    TestRule around() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                setUp();
            }

            @Override
            protected void after() {
                tearDown();
            }
        };
    }

    long sms(String box, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", ANN);
        values.put("body", body);
        values.put("date", date);
        Cursor row = resolver.query(resolver.insert(Uri.parse("content://sms/" + box), values), null, null, null, null);
        row.moveToFirst();
        return row.getLong(row.getColumnIndex("thread_id"));
    }

    void contact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /** The message texts the list shows, bottom first. */
    static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && view.getId() == R.id.messageText) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen open last, to take through its lifecycle. */
    ActivityController<ChatActivity> opened;

    ChatActivity open(long thread) {
        return open(thread, -1, true);
    }

    /** Opens thread as a search hit on searchedId (-1: none), with the main screen's list loaded or not. */
    ChatActivity open(long thread, int searchedId, boolean listed) {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // the main screen's list, which the screen takes its thread from
        if (listed) ((AndroidApplication) app).getAppComponent().messagesDataSource().getMessages(false)
                .addAll(new MessageThreads(launcher).emptyThreads(false).toList().blockingGet());
        new ChatNavigator().openChat(launcher, thread, searchedId, false, false, false, null, false, false);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        opened = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        idle();
        return opened.get();
    }

    @Test
    public void opensThreadWithItsMessagesInOrder() {
        contact("Ann", ANN);
        long thread = sms("inbox", "Hello", 1000);
        sms("sent", "Hi Ann", 2000);
        ChatActivity screen = open(thread);
        assertEquals("Ann", screen.getSupportActionBar().getTitle().toString());
        assertEquals(List.of("Hi Ann", "Hello"), texts(screen.findViewById(R.id.messages_list)));
    }

    @Test
    public void threadOpenedBeforeTheListLoadsTakesItsContactFromThePhone() {
        contact("Ann", ANN);
        ChatActivity screen = open(sms("inbox", "Hello", 1000), -1, false);
        assertEquals("Ann", screen.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void searchHitOpensScrolledToThatMessage() {
        long thread = sms("inbox", "Found it", 1000);
        int hit = (int) row("content://sms", "_id");
        for (int i = 1; i <= 30; i++) sms("inbox", "Later " + i, 1000 + i);
        // as the main screen's search opens its hit: the thread and the message's id
        ChatActivity screen = open(thread, hit, true);
        assertEquals(true, texts(screen.findViewById(R.id.messages_list)).contains("Found it"));
        // the "Searching" dialog shown meanwhile is gone
        ProgressDialog searching = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.searching_text), shadowOf(searching).getMessage().toString());
        assertEquals(false, searching.isShowing());
    }

    long row(String uri, String column) {
        return Long.parseLong(column(uri, column));
    }

    String column(String uri, String column) {
        Cursor row = resolver.query(Uri.parse(uri), new String[]{column}, null, null, "_id DESC");
        return row.moveToFirst() ? row.getString(0) : null;
    }

    @Test
    public void typedTextGoesOutAsSmsAndShowsSentOnceTheRadioAnswers() throws Exception {
        long thread = sms("inbox", "Hello", 1000);
        phoneService();
        ChatActivity screen = open(thread);
        send(screen, "On my way");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("\u2026", mark(screen));
        ShadowSmsManager.TextMultipartParams out = answer(Activity.RESULT_OK);
        assertEquals(ANN, out.getDestinationAddress());
        assertEquals("[On my way]", out.getParts().toString());
        assertEquals("On my way", column("content://sms", "body"));
        assertEquals("2", column("content://sms", "type"));
        assertEquals(List.of("On my way", "Hello"), texts(screen.findViewById(R.id.messages_list)));
        assertEquals("\u2713", mark(screen));

        send(screen, "Running ten minutes late");
        answer(SmsManager.RESULT_ERROR_NO_SERVICE);
        assertEquals("5", column("content://sms", "type"));
        assertEquals("!", mark(screen));
    }

    @Test
    public void failedSmsOfAConversationLeftIsNotifiedWithItsText() throws Exception {
        phoneService();
        send(open(sms("inbox", "Hello", 1000)), "Running ten minutes late");
        opened.pause().stop();
        answer(SmsManager.RESULT_ERROR_NO_SERVICE);
        Notification failed = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Message not sent", failed.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Running ten minutes late", failed.extras.getString(Notification.EXTRA_TEXT));
    }

    /** The radio answers result for the text last sent; returns what was sent, once the store took the answer. */
    ShadowSmsManager.TextMultipartParams answer(int result) throws Exception {
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        for (int i = 0; i < 100 && radio.getLastSentMultipartTextMessageParams() == null; i++) Thread.sleep(20);
        ShadowSmsManager.TextMultipartParams out = radio.getLastSentMultipartTextMessageParams();
        radio.clearLastSentMultipartTextMessageParams();
        out.getSentIntents().get(0).send(app, result, null);
        for (int i = 0; i < 100 && "4".equals(column("content://sms", "type")); i++) {
            Thread.sleep(20);
            idle();
        }
        // the update, posted before the store took the answer, is drawn now and again once a pending mark drawn just
        // before has held its 400 ms (MessageModel.getStatus)
        idle();
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return out;
    }

    /** The status mark after the time under the newest message. */
    static String mark(Activity screen) {
        ViewGroup bubble = (ViewGroup) screen.findViewById(R.id.messages_list).findViewById(R.id.messageText).getParent();
        return ((TextView) bubble.getChildAt(bubble.getChildCount() - 1)).getText().toString().replaceFirst("^[\\d:]+\\s*", "");
    }

    @Test
    public void openingAThreadMarksItsMessagesRead() {
        long thread = sms("inbox", "Hello", 1000);
        sms("inbox", "Are you there?", 2000);
        open(thread);
        assertEquals(0, resolver.query(Uri.parse("content://sms/inbox"), null, "read = 0", null, null).getCount());
    }

    @Test
    public void messageComingInWhileTheThreadIsInTheBackgroundIsMarkedReadOnlyOnReturn() throws Exception {
        open(sms("inbox", "Hello", 1000));
        opened.pause().stop();
        comesIn("Are you there?");
        assertEquals(1, resolver.query(Uri.parse("content://sms/inbox"), null, "read = 0", null, null).getCount());
        opened.restart().start().resume();
        idle();
        assertEquals(0, resolver.query(Uri.parse("content://sms/inbox"), null, "read = 0", null, null).getCount());
    }

    @Test
    public void consentDeclinedIsNotAskedAgain() {
        long thread = sms("inbox", "Lunch?", 1000);
        open(thread);
        ShadowDialog.getLatestDialog().findViewById(R.id.decline_button).performClick();
        open(thread);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void consentGivenOnOpeningLetsTheReadReachTheSenderWhoSeesItRead() throws Exception {
        try (MessagingServer server = MessagingServer.start(0)) {
            TelephonyManager phone = app.getSystemService(TelephonyManager.class);
            shadowOf(phone).setLine1Number(BOB);
            open(sms("inbox", "Lunch?", 1000));
            AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
            ((CheckBox) consent.findViewById(R.id.check_box)).setChecked(true);
            consent.findViewById(R.id.accept_button).performClick();
            // the status push the app's timer runs
            ServerJobsTest.push();

            // Ann's phone, which sent it
            shadowOf(phone).setLine1Number(ANN);
            ContentValues sent = new ContentValues();
            sent.put("address", BOB);
            sent.put("body", "Lunch?");
            sent.put("date", 3000L);
            resolver.insert(Uri.parse("content://sms/sent"), sent);
            RichCommunicationDatabase.getInstance(app).markMessageSent(BOB, 3000);
            MessengerActivity list = Robolectric.buildActivity(MessengerActivity.class).setup().get();
            ServerJobsTest.pull();
            idle();
            View row = ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(0);
            ImageView status = row.findViewById(R.id.statusImage);
            assertEquals(R.drawable.main_view_receipt_seen, shadowOf(status.getDrawable()).getCreatedFromResId());
            row.performClick();
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
            idle();
            assertEquals("\u2713\u2713 read", mark(chat));
        }
    }

    @Test
    public void unsentTextIsKeptAsDraftOnLeaving() {
        ChatActivity screen = open(sms("inbox", "Hello", 1000));
        ((MessageInput) screen.findViewById(R.id.input)).getInputEditText().setText("Half a thought");
        idle();
        screen.onBackPressed();
        idle();
        assertEquals("Half a thought", ChatPreferences.getInstance(app).getDraft(screen.chatScreen.getThread().getThreadId()));
    }

    @Test
    public void newMessageWithoutRecipientIsRefused() {
        ChatActivity screen = compose();
        MessageInput input = screen.findViewById(R.id.input);
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        input.a(true, "Hi");
        idle();
        assertEquals(app.getString(R.string.no_recipients_message), ShadowToast.getTextOfLatestToast());

        assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
    }

    ChatActivity compose() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        new ChatNavigator().composeMessage(launcher, null, null);
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        idle();
        return screen;
    }

    /** Types number into the recipient field, as a keyboard would, and moves on to the message. */
    static void type(ChatActivity screen, String number) throws InterruptedException {
        ContactCompleteView to = screen.findViewById(R.id.contact_complete_view);
        to.requestFocus();
        to.getText().insert(to.getSelectionEnd(), number);
        ((MessageInput) screen.findViewById(R.id.input)).getInputEditText().requestFocus();
        settle();
    }

    /** Taps the contact named name in the list the new message shows. */
    static void pick(ChatActivity screen, String name) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.contacts_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ChatComposerTest.withText(list.getChildAt(i), name) != null) list.getChildAt(i).performClick();
        }
        settle();
    }

    /** A chosen recipient's number is formatted off the main thread. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    void send(ChatActivity screen, String text) throws InterruptedException {
        ((MessageInput) screen.findViewById(R.id.input)).a(true, text);
        settle();
    }

    @Test
    public void newMessageToANumberTypedWithoutCountryCodeGoesOutAsSmsAndOpensItsThread() throws Exception {
        phoneService();
        ChatActivity screen = compose();
        type(screen, "2025550101");
        send(screen, "Hi");
        assertEquals(ANN, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(row("content://sms", "thread_id"), shadowOf(screen).getNextStartedActivity().getLongExtra("th_id", -1));
    }

    @Test
    public void numberThatReadsTwoWaysIsOfferedInBothAndTheChosenOneIsTheRecipient() throws Exception {
        ChatActivity screen = compose();
        // a number here, or in Norway once a plus leads it
        type(screen, "4792123456");
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView numbers = chooser.getListView();
        assertEquals(List.of("+14792123456", "+4792123456"), List.of(numbers.getItemAtPosition(0), numbers.getItemAtPosition(1)));
        shadowOf(numbers).performItemClick(1);
        settle();
        ContactCompleteView to = screen.findViewById(R.id.contact_complete_view);
        assertEquals("+4792123456", to.getObjects().get(0).getPhoneNumber());
    }

    @Test
    public void severalRecipientsGetOneGroupMmsOrEachAnSmsAsTheSettingSays() throws Exception {
        phoneService();
        String bob = "+12025550102";
        contact("Bob", bob);
        ChatActivity screen = compose();
        pick(screen, "Bob");
        type(screen, ANN);
        send(screen, "Hi all");
        assertEquals(ThreadDataSource.getThreadId(app, Set.of(ANN, bob)), row("content://mms", "thread_id"));
        assertEquals(null, column("content://sms", "body"));

        ChatPreferences.getInstance(app).setGroupMessagingEnabled(false);
        screen = compose();
        pick(screen, "Bob");
        type(screen, "2025550101");
        send(screen, "Hi each");
        Cursor sent = resolver.query(Uri.parse("content://sms"), new String[]{"address"}, "body = ?", new String[]{"Hi each"}, null);
        Set<String> to = new HashSet<>();
        while (sent.moveToNext()) to.add(sent.getString(0));
        assertEquals(Set.of(ANN, bob), to);
    }

    @Test
    public void replyInAThreadWithTwoPeopleGoesToEachOfThem() throws Exception {
        phoneService();
        contact("Bob", BOB);
        ChatActivity screen = compose();
        pick(screen, "Bob");
        type(screen, ANN);
        send(screen, "Hi all");
        send(open(row("content://mms", "thread_id")), "See you both");
        Cursor sent = resolver.query(Uri.parse("content://sms"), new String[]{"address"}, "body = ?", new String[]{"See you both"}, null);
        Set<String> to = new HashSet<>();
        while (sent.moveToNext()) to.add(sent.getString(0));
        assertEquals(Set.of(ANN, BOB), to);
    }

    void phoneService() {
        ScheduledSendTest.installSmsService(app);
    }

    @Test
    public void lookAppliedToThisChatShowsOnReturn() {
        long thread = sms("sent", "Hi Ann", 2000);
        ChatActivity chat = open(thread);
        chat.onCustomMenuItemSelected(R.id.action_chat_preference);
        ChatPreferencesActivity look = Robolectric.buildActivity(ChatPreferencesActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        idle();
        ((ViewGroup) look.findViewById(R.id.bottom_navigation)).getChildAt(2).performClick();
        idle();
        ((RecyclerView) look.findViewById(R.id.sentRecyclerView)).findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        look.findViewById(R.id.button_apply).performClick();
        idle();

        View text = chat.findViewById(R.id.messages_list).findViewById(R.id.messageText);
        assertEquals(0xFFF44336, ((GradientDrawable) ((View) text.getParent()).getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void threadBegunFromNewMessageIsListedOnReturnAsSentThenRead() throws Exception {
        try (MessagingServer server = MessagingServer.start(0)) {
            TelephonyManager phone = app.getSystemService(TelephonyManager.class);
            shadowOf(phone).setLine1Number(BOB);
            phoneService();
            ActivityController<MessengerActivity> main = Robolectric.buildActivity(MessengerActivity.class).setup();
            main.get().findViewById(R.id.fab).performClick();
            main.pause().stop();
            ActivityController<ChatActivity> compose = Robolectric.buildActivity(ChatActivity.class,
                    shadowOf(main.get()).getNextStartedActivity()).setup();
            idle();
            type(compose.get(), "202-555-0101");
            send(compose.get(), "Lunch at noon?");
            compose.pause().stop().destroy();
            main.restart().start().resume();
            settle();
            assertEquals("You: Lunch at noon?", ((TextView) firstRow(main.get()).findViewById(R.id.message_text)).getText().toString());
            assertEquals(R.drawable.main_view_receipt_sent, status(firstRow(main.get())));

            // Ann's phone, where she reads it
            shadowOf(phone).setLine1Number(ANN);
            ContentValues received = new ContentValues();
            received.put("address", BOB);
            received.put("body", "Lunch at noon?");
            Cursor row = resolver.query(resolver.insert(Uri.parse("content://sms/inbox"), received), null, null, null, null);
            row.moveToFirst();
            open(row.getLong(row.getColumnIndex("thread_id")), -1, false);
            AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
            ((CheckBox) consent.findViewById(R.id.check_box)).setChecked(true);
            consent.findViewById(R.id.accept_button).performClick();
            ServerJobsTest.push();

            shadowOf(phone).setLine1Number(BOB);
            ServerJobsTest.pull();
            idle();
            assertEquals(R.drawable.main_view_receipt_seen, status(firstRow(main.get())));
            comesIn("Sure");
            assertEquals("Sure", snippet(firstRow(main.get())).getText().toString());
        }
    }

    @Test
    public void listedRowTakesASendFromItsConversationAndMessagesThatComeIn() throws Exception {
        phoneService();
        sms("inbox", "Are you coming?", 1000);
        ContentValues other = new ContentValues();
        other.put("address", BOB);
        other.put("body", "Hi");
        other.put("date", 2000L);
        resolver.insert(Uri.parse("content://sms/inbox"), other);
        ActivityController<MessengerActivity> main = Robolectric.buildActivity(MessengerActivity.class).setup();
        settle();
        ((RecyclerView) main.get().findViewById(R.id.recycler_view)).getChildAt(1).performClick();
        main.pause().stop();
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        idle();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) consent.findViewById(R.id.check_box)).setChecked(true);
        consent.findViewById(R.id.accept_button).performClick();
        send(chat.get(), "On my way");
        answer(Activity.RESULT_OK);
        chat.pause().stop().destroy();
        main.restart().start().resume();
        settle();
        assertEquals("You: On my way", snippet(firstRow(main.get())).getText().toString());
        assertEquals(R.drawable.main_view_receipt_sent, status(firstRow(main.get())));

        comesIn("See you soon");
        assertEquals("See you soon", snippet(firstRow(main.get())).getText().toString());
        assertEquals(android.graphics.Typeface.BOLD, snippet(firstRow(main.get())).getTypeface().getStyle());
        main.pause().stop();
        comesIn("Table for two");
        main.restart().start().resume();
        settle();
        assertEquals("Table for two", snippet(firstRow(main.get())).getText().toString());
    }

    /** An SMS from Ann, as the radio delivers it. */
    void comesIn(String text) throws InterruptedException {
        app.sendBroadcast(new Intent(android.provider.Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .setClass(app, com.group.chat.message.domain.receivers.SMSReceiver.class)
                .putExtra("pdus", new Object[]{com.group.chat.message.presentation.messenger.MessengerActivityTest.pdu(ANN, text)})
                .putExtra("format", "3gpp"));
        settle();
    }

    static TextView snippet(View row) {
        return row.findViewById(R.id.message_text);
    }

    static View firstRow(MessengerActivity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 360, 640);
        return list.getChildAt(0);
    }

    static int status(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.statusImage)).getDrawable()).getCreatedFromResId();
    }
}
