package com.group.chat.message;

import androidx.appcompat.app.AppCompatDelegate;

import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.common.RichCommunicationDatabase;
import com.group.chat.message.data.persistance.AdsDatabase;
import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.domain.services.PullStatusService;
import com.group.chat.message.domain.services.PushStatusService;
import com.group.chat.message.domain.services.ValidateService;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.settings.SettingsManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric keeps an app class's statics from one test to the next while each test gets a new application: before
 * each test, the app's process-wide state starts afresh (no conversation open, no push or pull under way, singletons
 * bound to the new application, no screen left in AppCompat's night-mode list).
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
        // Each earlier application's status timer would still run on RxJava's threads: they start afresh.
        RxJavaPlugins.reset();
        Schedulers.shutdown();
        Schedulers.start();
        try {
            for (Class<?> type : new Class<?>[]{ChatPreferences.class, SettingsManager.class, AdsDatabase.class}) {
                java.lang.reflect.Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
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
}
