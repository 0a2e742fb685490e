package com.group.chat.message;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.group.chat.message.data.persistance.RcsGroupDao;
import com.group.chat.message.data.persistance.RetryEntryDao;
import com.group.chat.message.di.component.AppComponent;
import com.group.chat.message.di.component.DaggerAppComponent;
import com.group.chat.message.di.factory.DatabaseModule;
import com.group.chat.message.di.factory.NetworkModule;
import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.domain.services.TutorialService;
import com.group.chat.message.domain.entities.persistance.RetryEntry;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.presentation.messenger.NativeAdManager;

import androidx.core.app.JobIntentService;

import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * Builds the app graph once per process and tracks whether any screen is in the foreground.
 */
public class AndroidApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /** Set once a WebView was created before switching to night mode. */
    public static boolean webViewInitialized;
    /** Headline of the last AdMob ad shown on the main list. */
    public static String lastAdHeadline;

    NativeAdManager nativeAdManager;
    RcsGroupDao rcsGroupDao;
    RetryEntryDao retryEntryDao;

    private AppComponent appComponent;
    /** True until a screen counts the app as opened, and again each time the app goes to the background. */
    private boolean appOpened = true;
    private boolean servicesStarted;
    private int startedActivities;

    public static void logMarker(String marker) {
        Log.i("AppStart", marker + " at " + SystemClock.elapsedRealtime() + " ms");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appComponent = DaggerAppComponent.builder()
                .databaseModule(new DatabaseModule(this))
                .networkModule(new NetworkModule())
                .build();
        appComponent.inject(this);
        registerActivityLifecycleCallbacks(this);
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    /** Called by every screen on creation: starts the services unless the launcher already did. */
    public void initialize() {
        if (!servicesStarted) {
            setupServices();
        }
    }

    /** Starts the periodic status sync, and the tutorial thread's seeding (a no-op once loaded or shown). */
    public void setupServices() {
        servicesStarted = true;
        appComponent.messagesDataSource().restartTimer();
        JobIntentService.enqueueWork(this, TutorialService.class, 2004, new Intent());
    }

    public void restartServices() {
        appComponent.connectionHelper().cancelAll();
        setupServices();
    }

    public void setForeground(boolean foreground) {
        MessagesDataSource.sBackground = !foreground;
    }

    public boolean isAppOpened() {
        return appOpened;
    }

    public void setAppOpened(boolean appOpened) {
        this.appOpened = appOpened;
    }

    /** Keeps a failed send for a later retry. */
    public void addRetryEntry(RetryEntry entry) {
        retryEntryDao.insert(entry).subscribeOn(Schedulers.io()).subscribe(() -> { }, error -> { });
    }

    /** Keeps a send that failed for good, so it is known as failed. */
    public void addFailedEntry(RetryEntry entry) {
        addRetryEntry(entry);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        setForeground(true);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities == 0) {
            setForeground(false);
            appOpened = true;
            EventBus.getDefault().post(new BusEvent<Object>(null, BusEvent.EventType.APP_BROUGHT_TO_BACKGROUND));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
