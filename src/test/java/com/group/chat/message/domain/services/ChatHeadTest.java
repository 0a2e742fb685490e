package com.group.chat.message.domain.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.group.chat.message.FreshAppState;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.domain.receivers.IncomingSmsTest;
import com.group.chat.message.domain.receivers.SMSReceiver;
import com.group.chat.message.presentation.chat.ChatHeadActivity;
import com.group.chat.message.presentation.launch.InvisibleActivity;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.settings.FreshPreferences;
import com.group.chat.message.settings.ThreadDataSource;
import com.group.chat.message.stub.TelephonyProvider;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The chat head: the floating card a message notification opens. */
@RunWith(RobolectricTestRunner.class)
public class ChatHeadTest {

    Application app = RuntimeEnvironment.getApplication();
    static List<ServiceController<ChatHeadService>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        FreshPreferences.reset();
        Robolectric.buildContentProvider(TelephonyProvider.class).create(TelephonyProvider.AUTHORITIES);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The services end, taking their windows and bus subscriptions with them. */
    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        for (ServiceController<ChatHeadService> service : started) service.destroy();
        FreshAppState.closeScreens();
        started.clear();
    }

    public static ServiceController<ChatHeadService> start(Intent intent) {
        ServiceController<ChatHeadService> service = Robolectric.buildService(ChatHeadService.class, intent).create().startCommand(0, 1);
        started.add(service);
        return service;
    }

    public static ThreadModel thread() {
        ThreadModel thread = new ThreadModel(7);
        ContactModel contact = new ContactModel();
        contact.setDisplayName("Ann");
        contact.setPhoneNumber("+12025550101");
        thread.addContacts(contact);
        thread.setPhoneNumber("+12025550101");
        MessageModel message = new MessageModel(7);
        message.setSmsBody("Are you coming?");
        message.setSenderNumber("+12025550101");
        message.setType(1);
        thread.addMessage(message);
        return thread;
    }

    static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(WindowManager.class))).getViews();
    }

    /** The card in the overlay window, once the service has loaded the thread's look and added it. */
    public static View card() throws InterruptedException {
        for (int i = 0; i < 100 && windows().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return windows().get(windows().size() - 1).findViewById(R.id.head_lyt);
    }

    /** The card for the thread, as the reply-overlay action of its message notification starts it. */
    ServiceController<ChatHeadService> show(boolean active) throws Exception {
        MessageUtils.showMessageNotification(app, thread(), null, null, "Are you coming?", null, false, false, false);
        shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7).actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return start(shadowOf(app).getNextStartedService().putExtra("active", active));
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A quick vertical drag on view, started on the part from. */
    public static void swipe(View view, View from, float dy) {
        long now = SystemClock.uptimeMillis();
        int[] at = new int[2];
        from.getLocationOnScreen(at);
        float x = at[0] + 10, y = at[1] + 10;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 3; i++) view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y + 3 * dy, 0));
    }

    public static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Maria Lopez, a saved contact, texts; the card comes up as the app starts it from the SMS. */
    View incoming() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS);
        ContentValues maria = new ContentValues();
        maria.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Maria Lopez");
        maria.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+14155550123");
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, maria);
        // An SMS-DELIVER from +14155550123, "Can you pick up milk?" in the GSM 7-bit alphabet.
        byte[] pdu = IncomingSmsTest.hex("00040B914151550521F3000042216180000000" + "15C3B01B947FD741F0F4780DAAC341ED347BFD03");
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION).setClass(app, SMSReceiver.class)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The smart replies are in before the card's service has started.
        shadowOf(Looper.getMainLooper()).idle();
        start(shadowOf(app).getNextStartedService());
        return card();
    }

    @Test
    public void anIncomingSmsShowsItsCardWithItsFastRepliesAndOneTappedIsSentToTheSender() throws Exception {
        View card = incoming();
        for (String shown : new String[]{"Maria Lopez", "+14155550123", "Can you pick up milk?", "Sounds good", "Really?", "I'm not sure"}) {
            View view = find(card, shown);
            assertTrue(shown, view != null && view.isShown());
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
        find(card, "Really?").performClick();
        ActivityController<ChatHeadActivity> screen = Robolectric.buildActivity(ChatHeadActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle(500);
        find(screen.get().findViewById(R.id.input), "➤").performClick();
        String[] reply = {"Really?", "+14155550123"};
        boolean sent = false;
        for (int i = 0; i < 100 && !sent; i++) {
            Thread.sleep(20);
            idle(20);
            try (Cursor row = app.getContentResolver().query(Uri.parse("content://sms"), null, "body = ? AND address = ? AND type <> 1", reply, null)) {
                sent = row.moveToFirst();
            }
        }
        screen.pause().stop().destroy();
        assertTrue(sent);
    }

    @Test
    public void aCardHidesAfterItsTimeoutUnlessActiveAndSwipingItDownDismissesIt() throws Exception {
        // The message notification's reply-overlay action brings the card back.
        ServiceController<ChatHeadService> service = show(false);
        card();
        idle(4000);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        idle(2000);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // as the system then destroys it, which takes its window down: else the next card() could find this one
        service.destroy();

        ServiceController<ChatHeadService> active = show(true);
        View card = card();
        idle(6000);
        assertFalse(shadowOf(active.get()).isStoppedBySelf());
        swipe(card, card.findViewById(R.id.toolbar), 60);
        idle(1000);
        assertTrue(shadowOf(active.get()).isStoppedBySelf());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void callAndContactGoToTheSendersNumberAndCloseClearsTheNotification() throws Exception {
        View card = incoming();
        ServiceController<ChatHeadService> service = started.get(0);
        Toolbar toolbar = card.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_call, 0);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(InvisibleActivity.class.getName(), call.getComponent().getClassName());
        InvisibleActivity invisible = Robolectric.buildActivity(InvisibleActivity.class, call).create().get();
        Intent dialer = shadowOf(invisible).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dialer.getAction());
        assertEquals("tel:%2B14155550123", dialer.getData().toString());

        toolbar.getMenu().findItem(R.id.action_contact).getActionView().performClick();
        Intent contact = shadowOf(app).getNextStartedActivity();
        invisible = Robolectric.buildActivity(InvisibleActivity.class, contact).create().get();
        Intent contacts = shadowOf(invisible).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, contacts.getAction());
        assertEquals("tel:+14155550123", contacts.getData().toString());
        assertFalse(contacts.hasExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE));

        int thread = (int) ThreadDataSource.getThreadId(app, "+14155550123");
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(thread) != null);
        toolbar.getMenu().performIdentifierAction(R.id.action_close, 0);
        idle(1000);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(null, shadowOf(app.getSystemService(NotificationManager.class)).getNotification(thread));
    }

    @Test
    public void anAutomaticThemeShowsTheCardDarkBetweenSunsetAndSunrise() throws Exception {
        ChatPreferences settings = ChatPreferences.getInstance(app);
        settings.setNewMessageCount(3);
        // sunrise and sunset both later today in the morning, both earlier in the afternoon: now is night either way
        Calendar at = Calendar.getInstance();
        boolean morning = at.get(Calendar.HOUR_OF_DAY) < 12;
        at.set(Calendar.HOUR_OF_DAY, morning ? 14 : 6);
        settings.setSunriseTime(at.getTimeInMillis());
        at.set(Calendar.HOUR_OF_DAY, morning ? 20 : 10);
        settings.setSunsetTime(at.getTimeInMillis());
        show(false);
        assertEquals(Configuration.UI_MODE_NIGHT_YES, card().getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }
}
