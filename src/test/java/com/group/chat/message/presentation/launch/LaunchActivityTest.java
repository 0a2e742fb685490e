package com.group.chat.message.presentation.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.group.chat.message.R;
import com.group.chat.message.presentation.core.BaseActivity;
import com.group.chat.message.presentation.intro.IntroActivity;
import com.group.chat.message.presentation.messenger.MessengerActivity;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.settings.ConversationsTest;
import com.group.chat.message.settings.FreshPreferences;
import com.group.chat.message.stub.TelephonyProvider;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephony;

/** The app from its launcher to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private final String pkg = RuntimeEnvironment.getApplication().getPackageName();
    private Activity screen;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        FreshPreferences.reset();
        Robolectric.buildContentProvider(TelephonyProvider.class).create(TelephonyProvider.AUTHORITIES);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(Runnable::run));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS);
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> controller : opened) controller.pause().stop().destroy();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        RxJavaPlugins.reset();
    }

    /** Starts the launcher and follows the screens it opens; returns the intent of the last one. */
    private Intent launch() {
        screen = open(LaunchActivity.class, null);
        return follow();
    }

    private Intent follow() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        screen = open(classOf(next), next);
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    private Activity open(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void firstRunGoesThroughIntroAndDefaultRequest() {
        launch();
        assertTrue(screen instanceof IntroActivity);
        screen.findViewById(R.id.start_button).performClick();
        assertTrue(ChatPreferences.getInstance(screen).isOnBoarded());
        follow();
        assertTrue(screen instanceof DefaultRequestActivity);

        screen.findViewById(R.id.allow_button).performClick();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.getAction());
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(pkg);
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, null);
        follow();
        assertTrue(screen instanceof MessengerActivity);
    }

    @Test
    public void laterRunOpensTheMainScreen() {
        ChatPreferences.getInstance(RuntimeEnvironment.getApplication()).setOnBoarded(true);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(pkg);
        launch();
        assertTrue(screen instanceof MessengerActivity);
    }

    @Test
    public void decliningTheDefaultRequestStillOpensTheMainScreen() {
        ChatPreferences.getInstance(RuntimeEnvironment.getApplication()).setOnBoarded(true);
        launch();
        assertTrue(screen instanceof DefaultRequestActivity);
        screen.findViewById(R.id.decline_button).performClick();
        Intent next = follow();
        assertTrue(next.getBooleanExtra("declined_default", false));
        assertTrue(screen instanceof MessengerActivity);
    }

    @Test
    public void mainScreenListsThreadsPinnedThenNewestWithNames() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ConversationsTest.contact(resolver, "Ann", "+12025550101");
        long ann = ConversationsTest.sms(resolver, "inbox", "+12025550101", "Lunch?", 1000);
        ConversationsTest.sms(resolver, "inbox", "+12025550102", "Hi", 2000);
        ConversationsTest.sms(resolver, "inbox", "+12025550103", "Yo", 3000);
        ChatPreferences preferences = ChatPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.pinThread(ann);
        preferences.setOnBoarded(true);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(pkg);
        launch();

        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        String[] titles = new String[3];
        for (int i = 0; i < 3; i++) {
            titles[i] = ((TextView) list.getChildAt(i).findViewById(R.id.title_text)).getText().toString();
        }
        assertEquals("Ann", titles[0]);
        assertEquals("+1 202-555-0103", titles[1]);
        assertEquals("+1 202-555-0102", titles[2]);
        assertEquals(View.GONE, screen.findViewById(R.id.no_messages_text).getVisibility());
    }

    @Test
    public void mainScreenWithoutThreadsShowsItsEmptyState() {
        ChatPreferences.getInstance(RuntimeEnvironment.getApplication()).setOnBoarded(true);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(pkg);
        launch();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_messages_text).getVisibility());
    }

    @Test
    public void screensApplyTheStoredNightMode() {
        ChatPreferences preferences = ChatPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setNewMessageCount(2);
        assertTrue(((BaseActivity) open(MessengerActivity.class, null)).isDarkMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        preferences.setNewMessageCount(1);
        assertFalse(((BaseActivity) open(MessengerActivity.class, null)).isDarkMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        // Scheduled: night from sunset (a minute ago) to sunrise (in a minute).
        long now = System.currentTimeMillis();
        preferences.setNewMessageCount(3);
        preferences.setSunsetTime(now - 60_000);
        preferences.setSunriseTime(now + 60_000);
        assertTrue(((BaseActivity) open(MessengerActivity.class, null)).isDarkMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
