package com.group.chat.message;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.AsyncTask;
import android.view.WindowManagerGlobal;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.bumptech.glide.Glide;
import com.group.chat.message.common.DarkModeSchedule;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.common.RichCommunicationDatabase;
import com.group.chat.message.data.persistance.AdsDatabase;
import com.group.chat.message.data.persistance.MixedDatabase;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.domain.services.PullStatusService;
import com.group.chat.message.domain.services.PushStatusService;
import com.group.chat.message.domain.services.ValidateService;
import com.group.chat.message.domain.services.VerifyService;
import com.group.chat.message.presentation.messenger.NativeAdManager;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.settings.ContactLookup;
import com.group.chat.message.settings.SentimentAnalyzer;
import com.group.chat.message.settings.SettingsManager;
import com.group.chat.message.usecase.contacts.ContactRepository;
import com.group.chat.message.usecase.sync.ConnectionHelper;
import com.group.chat.message.view.ChatHeadViewLayout;
import com.group.chat.message.view.MentionMovementMethod;
import com.tonyodev.fetch2.c_2;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.LockSupport;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric keeps an app class's statics from one test to the next while each test gets a new application: before
 * each test, the app's process-wide state starts afresh (no conversation open, no push or pull under way, singletons
 * bound to the new application, no screen left in AppCompat's night-mode list). Robolectric has reset its own state by
 * then, too late to close a screen: each test closes the screens it opened with {@link #closeScreens}.
 */
public class FreshAppState implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        MessagesDataSource.sThreadId = -1;
        MessagesDataSource.sBackground = true;
        MessageUtils.activityResumed = false;
        RichCommunicationDatabase.instance = null;
        PushStatusService.pushing = false;
        PullStatusService.pulling = false;
        ValidateService.validating = false;
        // The AsyncTasks an earlier test left (AsyncTask runs them one after another) end first: they would post to the
        // main looper while Robolectric sets up this test.
        CountDownLatch earlierTasks = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(earlierTasks::countDown);
        for (int waited = 0; earlierTasks.getCount() > 0 && waited < 5000; waited += 10) LockSupport.parkNanos(10_000_000);
        // Each earlier application's status timer would still run on RxJava's threads: they start afresh.
        RxJavaPlugins.reset();
        Schedulers.shutdown();
        Schedulers.start();
        // Glide's loads post to the main looper: they end here, and Glide binds to the new application (an earlier
        // application's ad manager may have failed to make it once that application was gone).
        Glide.tearDown();
        ReflectionHelpers.setStaticField(Glide.class, "isInitializing", false);
        AndroidApplication.webViewInitialized = false;
        MessageUtils.actualMagicCardDisabled = false;
        NativeAdManager.personalizedAds = false;
        VerifyService.verifying = false;
        VerifyService.lastVerifyTime = 0;
        DarkModeSchedule.sunriseTime = DarkModeSchedule.sunsetTime = 0;
        new ConnectionHelper(null, null).reloadSettings();
        // Singletons made with an earlier application (its databases, preferences, model, downloader, subscribers).
        for (Class<?> type : new Class<?>[]{ChatPreferences.class, SettingsManager.class, AdsDatabase.class,
                MixedDatabase.class, ContactLookup.class, SentimentAnalyzer.class, MentionMovementMethod.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        ReflectionHelpers.setStaticField(ChatPreferences.class, "appContext", null);
        ReflectionHelpers.setStaticField(MessageUtils.class, "appContext", null);
        c_2 downloads = ReflectionHelpers.getStaticField(c_2.a.class, "defaultInstance");
        if (downloads != null) ReflectionHelpers.<ExecutorService>getField(downloads, "executor").shutdownNow();
        ReflectionHelpers.setStaticField(c_2.a.class, "defaultConfiguration", null);
        ReflectionHelpers.setStaticField(c_2.a.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // A text or files being shared, contact colours handed out so far, the measured app bar.
        ReflectionHelpers.setStaticField(ContactRepository.class, "sharedText", null);
        ReflectionHelpers.setStaticField(ContactRepository.class, "sharedAttachments", null);
        ReflectionHelpers.setStaticField(ContactModel.class, "colorMap", new HashMap<String, Integer>());
        ReflectionHelpers.setStaticField(ContactModel.class, "sIndexForSequnce", 0);
        ReflectionHelpers.setStaticField(ThreadModel.class, "startIndex", 0);
        ReflectionHelpers.setStaticField(ChatHeadViewLayout.class, "appBarHeight", -1);
        try {
            // Screens an earlier test left started would be recreated by a night-mode change here.
            java.lang.reflect.Field screens = AppCompatDelegate.class.getDeclaredField("sActiveDelegates");
            screens.setAccessible(true);
            ((java.util.Collection<?>) screens.get(null)).clear();
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
            // JobIntentService keeps each service's enqueuer, with the job scheduler of its application.
            java.lang.reflect.Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
            // A phone SMS service a test adds stays with Robolectric, and TelephonyManager keeps its handle.
            ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(ShadowServiceManager.class, "binderServices").remove("isms");
            ReflectionHelpers.callStaticMethod(android.telephony.TelephonyManager.class, "resetServiceCache");
            // SmsManager's default instance stays too, with the MMS its shadow was last handed.
            org.robolectric.Shadows.shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentMultimediaMessageParams();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Leaves each screen the test left open as the user would (paused, stopped, destroyed), then takes down each
     * window still shown: else work off the main thread that posts to a screen lays it out in the next test.
     */
    public static void closeScreens() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Stage stage : EnumSet.range(Stage.CREATED, Stage.RESTARTED)) {
            for (Activity screen : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                if (stage == Stage.RESUMED) instrumentation.callActivityOnPause(screen);
                if (stage != Stage.CREATED && stage != Stage.STOPPED) instrumentation.callActivityOnStop(screen);
                instrumentation.callActivityOnDestroy(screen);
            }
        }
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) windows.removeView(windows.getRootView(name), true);
    }
}
