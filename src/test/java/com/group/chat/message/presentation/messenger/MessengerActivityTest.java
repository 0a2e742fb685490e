package com.group.chat.message.presentation.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.group.chat.message.R;
import com.group.chat.message.common.DarkModeSchedule;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.data.persistance.AdEntryDao;
import com.group.chat.message.data.persistance.AdsDatabase;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.domain.entities.persistance.AdEntry;
import com.group.chat.message.domain.receivers.SMSReceiver;
import com.group.chat.message.domain.services.NotificationService;
import com.group.chat.message.presentation.archive.ArchiveActivity;
import com.group.chat.message.presentation.chat.ChatActivity;
import com.group.chat.message.presentation.settings.SettingsActivity;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.settings.ThreadDataSource;
import com.group.chat.message.stub.MessagingServer;
import com.group.chat.message.stub.TelephonyProvider;

import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephony;

/** The main screen's jobs, run on threads put into the SMS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessengerActivityTest {

    static final String ANN = "+12025550101", BOB = "+12025550102", CAT = "+12025550103";
    Application app;
    ContentResolver resolver;
    long ann, bob;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(TelephonyProvider.class).create(TelephonyProvider.AUTHORITIES);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS);
        resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Ann");
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, ANN);
        resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
        ann = sms(ANN, "Lunch?", 1000);
        bob = sms(BOB, "See you", 2000);
    }

    long sms(String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        Cursor row = resolver.query(resolver.insert(Uri.parse("content://sms/inbox"), values), null, null, null, null);
        row.moveToFirst();
        return row.getLong(row.getColumnIndex("thread_id"));
    }

    static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Screens opened by a test; they are closed after it, so their presenters leave the event bus. */
    final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
    }

    <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup().visible();
        opened.add(screen);
        settle();
        return screen.get();
    }

    MessengerActivity open(Intent intent) {
        return open(MessengerActivity.class, intent);
    }

    RecyclerView list(android.app.Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.setItemAnimator(null);
        list.measure(0, 0);
        list.layout(0, 0, 360, 640);
        return list;
    }

    /** The row at an adapter position of the screen's list. */
    android.view.View row(android.app.Activity screen, int position) {
        return list(screen).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The thread id of the ChatActivity started last, or -1 when none was. */
    long openedThread() {
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && !ChatActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        return next == null ? -1 : next.getLongExtra("th_id", -1);
    }

    /** The menu of the screen's selection action mode. */
    static android.view.Menu actions(android.app.Activity screen) throws Exception {
        java.lang.reflect.Field mode = screen.getClass().getDeclaredField("actionMode");
        mode.setAccessible(true);
        return ((android.view.ActionMode) mode.get(screen)).getMenu();
    }

    List<Long> shown(MessengerPresenter presenter, boolean archived) {
        List<Long> ids = new ArrayList<>();
        for (ThreadModel t : presenter.dataSource.getMessages(archived)) ids.add(t.getThreadId());
        return ids;
    }

    @Test
    public void opensAConversationFromTheListAndComposesANewOne() {
        MessengerActivity screen = open(null);
        assertEquals(2, list(screen).getAdapter().getItemCount());
        row(screen, 0).performClick();
        assertEquals(bob, openedThread());

        screen.findViewById(R.id.fab).performClick();
        Intent compose = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), compose.getComponent().getClassName());
        assertTrue(compose.getBooleanExtra("compose", false));
    }

    @Test
    public void searchesByNameNumberInCountryFormatsAndTextAndOpensAHit() {
        MessengerActivity screen = open(null);
        String[][] cases = {{"Ann", "" + ann}, {"Lunch", "" + ann}, {"(202) 555-0102", "" + bob},
                {"0012025550102", "" + bob}, {"2025550102", "" + bob}};
        for (String[] c : cases) {
            screen.mSearchView.setQuery(c[0], false);
            settle();
            RecyclerView list = list(screen);
            assertEquals(c[0], 1, list.getAdapter().getItemCount());
            list.getChildAt(0).performClick();
            settle();
            assertEquals(c[0], Long.parseLong(c[1]), openedThread());
        }
    }

    @Test
    public void deepLinksOpenTheirConversationOrADraft() {
        String[][] links = {{"sms:" + ANN, "" + ann}, {"smsto:2025550102", "" + bob}, {"mms:" + ANN, "" + ann},
                {"mmsto:" + CAT, null}};
        for (String[] link : links) {
            open(new Intent(Intent.ACTION_SENDTO, Uri.parse(link[0])));
            long opened = openedThread();
            assertTrue(link[0], link[1] == null ? opened > bob : opened == Long.parseLong(link[1]));
        }
        open(new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:")).putExtra("sms_body", "Hello"));
        Intent draft = shadowOf(app).getNextStartedActivity();
        assertTrue(draft.getBooleanExtra("compose", false));
        assertEquals("Hello", draft.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void selectedThreadsArePinnedArchivedDeletedAndAllMarkedRead() throws Exception {
        long cat = sms(CAT, "Third", 3000);
        MessengerActivity screen = open(null);
        MessengerPresenter presenter = screen.presenter;
        assertEquals(List.of(cat, bob, ann), shown(presenter, false));

        // a long press selects; while selecting, a tap toggles instead of opening
        row(screen, 2).performLongClick();
        row(screen, 1).performClick();
        row(screen, 1).performClick();
        assertEquals(1, presenter.getSelectedCount());
        assertEquals(-1, openedThread());
        actions(screen).performIdentifierAction(R.id.action_pin, 0);
        settle();
        assertEquals(0, presenter.getSelectedCount());
        assertEquals(List.of(ann, cat, bob), shown(presenter, false));

        // pinned threads stay first; unpinning returns to date order
        row(screen, 0).performLongClick();
        assertFalse(actions(screen).findItem(R.id.action_pin).isVisible());
        actions(screen).performIdentifierAction(R.id.action_unpin, 0);
        settle();
        assertEquals(List.of(cat, bob, ann), shown(presenter, false));

        row(screen, 0).performLongClick();
        actions(screen).performIdentifierAction(R.id.action_archive, 0);
        settle();
        assertEquals(List.of(bob, ann), shown(presenter, false));
        assertEquals(List.of(cat), shown(presenter, true));

        row(screen, 0).performLongClick();
        actions(screen).performIdentifierAction(R.id.action_delete, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(List.of(ann), shown(presenter, false));
        assertNull(resolver.query(Uri.parse("content://sms"), null, "thread_id = " + bob, null, null).moveToFirst() ? "" : null);

        screen.onCustomMenuItemSelected(R.id.action_mark_all_read);
        settle();
        assertFalse(resolver.query(Uri.parse("content://sms"), null, "read = 0", null, null).moveToFirst());
        assertEquals(0, presenter.dataSource.getMessages(false).get(0).getUnreadCount());
    }

    @Test
    public void archiveScreenListsArchivedThreadsAndRestoresOrDeletesThem() throws Exception {
        MessengerActivity main = open(null);
        row(main, 0).performLongClick();
        actions(main).performIdentifierAction(R.id.action_archive, 0);
        row(main, 0).performLongClick();
        actions(main).performIdentifierAction(R.id.action_archive, 0);
        settle();

        ArchiveActivity archive = open(ArchiveActivity.class, null);
        RecyclerView list = list(archive);
        assertEquals(2, list.getAdapter().getItemCount());
        row(archive, 0).performClick();
        assertEquals(bob, openedThread());

        row(archive, 0).performLongClick();
        actions(archive).performIdentifierAction(R.id.action_unarchive, 0);
        settle();
        assertEquals(List.of(ann), shown(main.presenter, true));
        assertEquals(List.of(bob), shown(main.presenter, false));

        row(archive, 0).performLongClick();
        actions(archive).performIdentifierAction(R.id.action_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, list(archive).getAdapter().getItemCount());
        assertFalse(resolver.query(Uri.parse("content://sms"), null, "thread_id = " + ann, null, null).moveToFirst());
    }

    @Test
    public void searchingANumberKeepsTheContactOfTheListedThread() {
        MessengerActivity screen = open(null);
        screen.mSearchView.setQuery("2025550102", false);
        settle();
        assertEquals(1, list(screen).getAdapter().getItemCount());
        for (ThreadModel t : screen.presenter.dataSource.getMessages(false)) {
            assertEquals(t.getPhoneNumber(), 1, t.getContacts().size());
        }
    }

    @Test
    public void fastContactsOpenTheirConversation() {
        MessengerActivity screen = open(null);
        ViewGroup fast = screen.findViewById(R.id.fast_contacts);
        assertEquals(1, fast.getChildCount());
        fast.getChildAt(0).performClick();
        settle();
        assertEquals(ann, openedThread());
    }

    /** An SMS-DELIVER PDU from a number, sent now, its text in UCS-2. */
    public static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String digits = from.substring(1) + (from.length() % 2 == 0 ? "F" : "");
        out.write(0);
        out.write(4);
        out.write(from.length() - 1);
        out.write(0x91);
        for (int i = 0; i < digits.length(); i += 2) out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        out.write(0);
        out.write(8);
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        for (int v : new int[]{now.getYear() % 100, now.getMonthValue(), now.getDayOfMonth(), now.getHour(), now.getMinute(), now.getSecond(), 0}) {
            out.write(v % 10 << 4 | v / 10);
        }
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    @Test
    public void aMessageNamingAShopBecomesTheAdOnTopWhoseTapOpensItsLinkAndIsStored() throws Exception {
        MessagingServer server = MessagingServer.start(0);
        ChatPreferences.getInstance(app).acceptPrivacyPolicy(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION).setClass(app, SMSReceiver.class)
                .putExtra("pdus", new Object[]{pdu(CAT, "Looking for running shoes on amazon")}).putExtra("format", "3gpp"));
        Intent stored = null;
        for (int i = 0; i < 100 && (stored = shadowOf(app).getNextStartedService()) == null; i++) settle();
        Robolectric.buildService(NotificationService.class, stored).create().startCommand(0, 1);
        AdEntryDao ads = AdsDatabase.getInstance(app).getAdEntryDao();
        for (int i = 0; i < 100 && active(ads).isEmpty(); i++) settle();
        server.close();

        MessengerActivity screen = open(null);
        // the stand-in networks fill nothing: the ad manager falls back to the app's own ad, above the three threads
        assertEquals(4, list(screen).getAdapter().getItemCount());
        assertEquals("running shoes on Amazon", ((TextView) row(screen, 0).findViewById(R.id.ad_headline)).getText().toString());
        row(screen, 0).performClick();
        settle();
        assertEquals(Uri.parse("https://www.amazon.com/s?k=running+shoes"), shadowOf(app).getNextStartedActivity().getData());
        assertTrue(active(ads).get(0).mClicked);
        row(screen, 1).performClick();
        assertEquals(ThreadDataSource.getThreadId(app, CAT), openedThread());
    }

    @Test
    public void aShopNamedInTheOpenConversationBecomesTheAdOnTopOfTheList() throws Exception {
        MessagingServer server = MessagingServer.start(0);
        ActivityController<MessengerActivity> main = Robolectric.buildActivity(MessengerActivity.class).setup().visible();
        opened.add(main);
        settle();
        row(main.get(), 0).performClick();
        main.pause().stop();
        ChatActivity chat = open(ChatActivity.class, shadowOf(main.get()).getNextStartedActivity());
        Dialog consent = ShadowDialog.getLatestDialog();
        ((CheckBox) consent.findViewById(R.id.check_box)).setChecked(true);
        consent.findViewById(R.id.accept_button).performClick();
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION).setClass(app, SMSReceiver.class)
                .putExtra("pdus", new Object[]{pdu(BOB, "Call me on 202-555-0199, looking for running shoes on amazon")}).putExtra("format", "3gpp"));
        AdEntryDao ads = AdsDatabase.getInstance(app).getAdEntryDao();
        for (int i = 0; i < 100 && active(ads).isEmpty(); i++) settle();
        server.close();

        chat.finish();
        main.restart().start().resume();
        settle();
        assertEquals("running shoes on Amazon", ((TextView) row(main.get(), 0).findViewById(R.id.ad_headline)).getText().toString());
    }

    static List<AdEntry> active(AdEntryDao ads) {
        return ads.getActiveAds(System.currentTimeMillis()).subscribeOn(Schedulers.io()).blockingFirst();
    }

    @Test
    public void withNoNetworkAdTheListShowsNoneAndTheAdManagerRetriesAfterFiveMinutes() {
        MessageUtils.initialize(app, true); // as LaunchActivity does: the ad manager then sees the network
        MessengerActivity screen = open(null);
        assertEquals(2, list(screen).getAdapter().getItemCount());
        assertEquals(1, ShadowLog.getLogsForTag("Ad_Request").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
        settle();
        assertEquals(1, ShadowLog.getLogsForTag("Ad_Request").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertEquals(2, ShadowLog.getLogsForTag("Ad_Request").size());
        assertEquals(2, list(screen).getAdapter().getItemCount());
    }

    @Test
    public void menuOpensSettingsArchiveAndNightMode() {
        MessengerActivity screen = open(null);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_more));
        ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        List<String> started = new ArrayList<>();
        for (int i = 1; i < menu.getAdapter().getCount(); i++) {
            menu.getAdapter().getView(i, null, menu).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            started.add(next == null ? null : next.getComponent().getClassName());
        }
        assertEquals(java.util.Arrays.asList(ArchiveActivity.class.getName(), null, SettingsActivity.class.getName()), started);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancellingTheScheduleTimePickerStoresNoTime() {
        MessengerActivity screen = open(null);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_more));
        ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        menu.getAdapter().getView(2, null, menu).performClick();
        TextView times = ShadowDialog.getLatestDialog().findViewById(R.id.time_text);
        Spanned text = (Spanned) times.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(times);
        Dialog picker = ShadowDialog.getLatestDialog();
        TimePicker timePicker = picker.findViewById(R.id.time_picker);
        timePicker.setHour((timePicker.getHour() + 1) % 24);
        picker.findViewById(R.id.cancel_button).performClick();
        ChatPreferences.getInstance(app).loadDarkModeSchedule();
        assertEquals(0L, DarkModeSchedule.sunriseTime);
        assertEquals(0L, DarkModeSchedule.sunsetTime);
    }
}
