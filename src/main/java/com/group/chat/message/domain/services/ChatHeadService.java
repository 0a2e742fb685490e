/*
 * Shows a floating reply view for a message thread as an overlay window, from a foreground service
 * started with the thread, quick replies and an optional ringtone as intent extras. Each start
 * command cancels earlier timers and work, posts the foreground notification and reads the extras;
 * if the thread has a message, showChatHead loads the colour preferences and theme mode on a
 * background thread and then builds the view on the main thread. The view either stays up while
 * active or slides in and hides itself after a timeout. Bus events and callbacks from the view's
 * listener can update the quick replies, reveal the view, dismiss it with an animation or remove
 * the window and stop the service.
 */
package com.group.chat.message.domain.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.group.chat.message.AndroidApplication;
import com.group.chat.message.R;
import com.group.chat.message.common.DarkModeSchedule;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.usecase.chat.ChatHeadPresenter;
import com.group.chat.message.domain.entities.ChatPreference;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.Ringtone;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.di.component.ServiceComponent;
import com.group.chat.message.di.factory.InteractorModule;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.presentation.launch.PermissionActivity;
import com.group.chat.message.view.ChatHeadViewLayout;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatHeadService extends Service {

    /**
     * True when the start intent asked for an active head, or after the user sends a quick reply;
     * an active view skips the fade-in and the auto-hide timer.
     */
    private boolean active;
    /**
     * Static, so it is shared across instances; each start command overwrites it and it falls back
     * to false when the extra is absent.
     */
    public static boolean homePressed = false;
    /**
     * Cleared on every start command; while it is non-null, the hide timer leaves the view up
     * unless nonDefaultType is set.
     */
    private String pendingInput;
    ChatHeadPresenter presenter;
    private ThreadModel thread;
    /**
     * Passed to the layout when the view is built; UPDATE_FAST_ANSWER updates the layout directly
     * and leaves this array unchanged.
     */
    private String[] fastReplies;
    /**
     * Static value taken from the start intent, or -1 when the extra is absent.
     */
    public static int height = -1;
    /**
     * The retry timer in scheduleShowChatHead delivers on this scheduler; nothing else in this
     * class assigns it.
     */
    Scheduler scheduler;
    /**
     * Window-level parent that holds replyView; every removal from the window manager goes through
     * this reference.
     */
    private FrameLayout container;
    private View replyView;
    /**
     * True when the newest message is not an inbox message; it forces the auto-hide and overrides
     * pendingInput and suppression.
     */
    private boolean nonDefaultType;
    private ServiceComponent component;
    private Handler handler;
    private Runnable hideRunnable;
    private WindowManager windowManager;
    // Debounce pending show work
    private Disposable showDisposable = Disposables.disposed();
    /**
     * Tracks the background load of preferences and theme that feeds createChatHeadView.
     */
    private Disposable loadDisposable = Disposables.disposed();
    /**
     * Tracks the delayed MIUI permission flow started from onOpenChat.
     */
    private Disposable permissionDisposable = Disposables.disposed();
    /**
     * Set by the first retry and not cleared anywhere in this class, so an instance schedules at
     * most one retry.
     */
    private boolean scheduled = false;

    private void showChatHead() {
        // Kiểm tra permission trước khi debounce
        if (!Settings.canDrawOverlays(this)) {
            // Without overlay permission, one retry runs 200 ms later; if permission is still
            // missing then, scheduleShowChatHead returns at the flag check and nothing is shown.
            scheduleShowChatHead();
            return;
        }

        // Đảm bảo không có work cũ đang chạy khi hiển thị
        cancelPendingWork();

        // Đảm bảo view cũ đã được remove trước khi add mới
        if (windowManager != null && container != null) {
            try {
                // Removes any window left by an earlier start so repeated commands don't stack
                // overlays; the exception from removing a view that was never added is caught and
                // printed.
                windowManager.removeViewImmediate(container);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Cancel loadDisposable cũ nếu có
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }

        // The callable runs on a computation thread because of subscribeOn, and the result arrives
        // on the main thread because of observeOn; preferences are read off the main thread while
        // all view work stays on it.
        loadDisposable = Single.fromCallable(() -> {
            int themeMode = resolveThemeMode();
            ChatPreference preference = null;

            // With no thread, or a thread id of -1, only the common preferences are used.
            if (thread != null && thread.getThreadId() != -1) {
                preference = loadPreference(thread.getThreadId());
            } else {
                preference = loadPreference(-1);
            }

            if (preference != null) {
                // In dark mode the theme colour is cleared so the layout gets none to apply;
                // otherwise a saved theme colour picks the mode, light colours giving
                // MODE_NIGHT_NO.
                if (themeMode == AppCompatDelegate.MODE_NIGHT_YES) {
                    preference.setThemeColor(null);
                } else if (preference.getThemeColor() != null) {
                    // Color.parseColor throws on a malformed string, which ends the Single with an
                    // error and leads to the default view below.
                    boolean isLight = MessageUtils.isLightColor(Color.parseColor(preference.getThemeColor()));
                    themeMode = isLight
                            ? AppCompatDelegate.MODE_NIGHT_NO
                            : AppCompatDelegate.MODE_NIGHT_YES;
                }
            }

            // A Single carries one value, so both results are packed together: index 0 holds the
            // preference (possibly null) and index 1 holds the Integer mode.
            return new Object[]{preference, themeMode};
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.computation()).subscribe((Object[] result, Throwable err) -> {
            // If the load fails, the view is built with the service context and no preference; any
            // failure while building it is swallowed.
            if (err != null) {
                try {
                    createChatHeadView(this, null);
                } catch (Exception e) {
                }
                return;
            }

            try {
                ChatPreference pref = (ChatPreference) result[0];
                int themeMode = (Integer) result[1];

                // Apply theme to the view context
                Configuration configuration = new Configuration(getResources().getConfiguration());
                // The night bits are cleared before one is OR-ed in, so that YES and NO can never
                // both be set; for example, a device in night mode with MODE_NIGHT_NO resolved
                // ends up with only UI_MODE_NIGHT_NO.
                configuration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
                if (themeMode == AppCompatDelegate.MODE_NIGHT_YES) {
                    configuration.uiMode |= Configuration.UI_MODE_NIGHT_YES;
                } else {
                    configuration.uiMode |= Configuration.UI_MODE_NIGHT_NO;
                }
                // Views inflated from this context resolve night or non-night resources by the
                // computed mode, not by the device setting.
                Context context = createConfigurationContext(configuration);

                // A BadTokenException from adding the window is swallowed with no retry; any other
                // exception falls back to the default context without a preference.
                createChatHeadView(context, pref);
            } catch (WindowManager.BadTokenException e) {
            } catch (Exception e) {
                // Nếu có lỗi, vẫn cố gắng tạo view với default context
                try {
                    createChatHeadView(this, null);
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Schedules a single delayed retry of showChatHead
     */
    private void scheduleShowChatHead() {
        // A retry is already pending or has already run, so this call does nothing.
        if (scheduled) {
            return;
        }

        scheduled = true;

        // Cancel debounce cũ nếu có
        if (showDisposable != null && !showDisposable.isDisposed()) {
            showDisposable.dispose();
        }

        // Waits 200 ms on the io scheduler, then calls showChatHead on the injected scheduler,
        // which checks overlay permission again.
        showDisposable = Observable.timer(200, java.util.concurrent.TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        showChatHead();
                    }
                });
    }

    /**
     * Stops everything that could still touch an old view: the retry timer, the MIUI flow, the
     * preference load, the hide timer, the slide-in and any running animation. Each step has its
     * own try block so one failure doesn't skip the rest. It runs on create, on each start
     * command, before each show, on destroy and just before a new window is added.
     */
    private void cancelPendingWork() {
        // Cancel debounce
        try {
            if (showDisposable != null && !showDisposable.isDisposed()) {
                showDisposable.dispose();
            }
        } catch (Throwable e) {
        }
        
        // Cancel permission disposable
        try {
            if (permissionDisposable != null && !permissionDisposable.isDisposed()) {
                permissionDisposable.dispose();
            }
        } catch (Throwable e) {
        }
        
        // Cancel load disposable
        try {
            if (loadDisposable != null && !loadDisposable.isDisposed()) {
                loadDisposable.dispose();
            }
        } catch (Throwable e) {
        }
        
        // Remove handler callbacks
        if (handler != null && hideRunnable != null) {
            try {
                handler.removeCallbacks(hideRunnable);
            } catch (Throwable e) {
            }
        }
        
        // Remove slide-in runnable
        try {
            if (replyView != null) {
                // slideInRunnable is posted to replyView itself, so it has to be removed from that
                // view and not from the handler.
                replyView.removeCallbacks(slideInRunnable);
            }
        } catch (Throwable e) {
        }
        
        // Clear animations
        try {
            if (replyView != null) {
                replyView.clearAnimation();
            }
        } catch (Throwable e) {
        }
    }

    private void stopForegroundService() {
        // Removes the foreground notification (true); the service itself keeps running.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it is driven only by start intents and bus events.
        return null;
    }

    // Thread preferences with missing values filled from the common preferences
    public ChatPreference loadPreference(long threadId) {
        ChatPreference personalised = null;
        // If the preference store is unavailable there is nothing to merge and the result is null.
        ChatPreferences chatPreferences = ChatPreferences.getInstance(this);
        if (chatPreferences == null) {
            return null;
        }
        Gson gson = new Gson();
        if (threadId != -1) {
            // Thread preferences are stored under the id as a decimal string; for example, thread
            // 42 uses the key "42".
            personalised = chatPreferences.getChatPreference(gson, threadId + "");
        }
        ChatPreference commonPrefs = chatPreferences.getChatPreference(gson, "common");
        // Only null fields are filled from the common preferences: a thread entry with its own
        // primary colour but no URI keeps that colour and takes the common URI.
        if (personalised != null) {
            if (commonPrefs != null) {
                if (personalised.getUri() == null) {
                    personalised.setUri(commonPrefs.getUri());
                }
                if (personalised.getPrimaryColor() == null) {
                    personalised.setPrimaryColor(commonPrefs.getPrimaryColor());
                }
                if (personalised.getThemeColor() == null) {
                    personalised.setThemeColor(commonPrefs.getThemeColor());
                }
                if (personalised.getSentBubbleColor() == null) {
                    personalised.setSentColor(commonPrefs.getSentBubbleColor());
                }
                if (personalised.getReceivedBubbleColor() == null) {
                    personalised.setReceivedColor(commonPrefs.getReceivedBubbleColor());
                }
            }
            // The thread entry is returned even when no common entry exists, with its null fields
            // left as they are.
            return personalised;
        }
        // With no thread entry the common entry is returned, and it may itself be null.
        return commonPrefs;
    }

    public boolean isHeadSuppressed() {
        // Always false, so in scheduleAutoHide the condition reduces to !active || nonDefaultType,
        // and the suppression check in the hide timer never returns early.
        return false;
    }

    @Override
    public void onCreate() {
        // Cancel mọi pending work trước khi init
        cancelPendingWork();
        
        // The foreground notification is posted before super.onCreate and before injection, so it
        // is the first thing the service does.
        startForegroundNotification();

        super.onCreate();
        // Registered here and unregistered in onDestroy, so events are delivered only while the
        // service is alive.
        EventBus.getDefault().register(this);
        // The cast requires the application object to be AndroidApplication and throws
        // ClassCastException otherwise.
        component = ServiceComponent.ServiceComponentFactory.create(((AndroidApplication) getApplicationContext()).getAppComponent(), new InteractorModule(this));
        // presenter and scheduler are assigned nowhere else in this class.
        component.injectChatHeadService(this);

    }

    @Override
    public void onDestroy() {
        // Cancel tất cả pending work khi destroy
        cancelPendingWork();
        
        try {
            // If no view was ever shown, windowManager is null; the resulting exception is caught,
            // so destroy still unregisters and finishes.
            windowManager.removeViewImmediate(container);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("ChatHead", "onDestroy: View removed");
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent event) {
        // ThreadMode.MAIN delivers events on the main thread, so the handlers can change views
        // directly.
        switch (event.getType()) {
            case QUIT_CHAT_HEAD:
                Log.i("ChatHead", "QUIT_CHAT_HEAD");
                if (event.getPayload() != null) {
                    // A payload that doesn't equal the current thread under ThreadModel.equals is
                    // ignored, so the head stays up.
                    if (event.getPayload().equals(thread)) {
                        try {
                            windowManager.removeViewImmediate(container);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        stopSelf();
                    }
                } else {
                    // A quit event with no payload closes the head whatever thread it shows.
                    try {
                        windowManager.removeViewImmediate(container);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    stopSelf();
                }

                break;
            case SHOW_NOTIFICATION_VIEW:
                if (replyView != null) {
                    // Undoes the zero alpha set on inactive views before they slide in.
                    replyView.setAlpha(1f);
                }
                break;
            case DISMISS_CHAT_HEAD:
                // Plays the exit animation, then stops the service, and onDestroy removes the
                // window.
                dismissWithAnimation();
                break;
            case UPDATE_FAST_ANSWER:
                // Payloads of any other type are ignored.
                if (event.getPayload() instanceof String[]) {
                    final String[] fastAnswers = (String[]) event.getPayload();

                    if (replyView != null) {
                        ChatHeadViewLayout headViewLayout = replyView.findViewById(R.id.head_lyt);
                        if (headViewLayout != null) {
                            headViewLayout.setFastAnswers(fastAnswers);
                        }
                    }
                }

                break;
            default:
                break;
        }
    }

    private Runnable slideInRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Posted to the view, so it runs after layout, when the height is known; a
                // 240-pixel view starts at -240, just above its place, and slides down to 0 over
                // 200 ms.
                replyView.setTranslationY(-replyView.getHeight());
                replyView.setAlpha(1f);
                replyView.animate().translationY(0).setDuration(200);
            } catch (Throwable e) {
            }
        }
    };


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel mọi pending work trước khi start command
        cancelPendingWork();
        
        // Runs on every start, even with a null intent, so a service started in the foreground
        // posts its notification promptly, as Android requires.
        startForegroundNotification();

        if (intent == null) {
            // A null intent comes from a restart by the system; nothing is shown, and
            // START_NOT_STICKY keeps the system from restarting the service again after it is
            // killed.
            return START_NOT_STICKY;
        }
        pendingInput = null;
        height = intent.getIntExtra("height", -1);
        homePressed = intent.getBooleanExtra("home_pressed", false);
        active = intent.getBooleanExtra("active", false);

        // The thread is replaced on every start; later QUIT_CHAT_HEAD payloads are compared
        // against this newest value.
        thread = intent.getParcelableExtra("thread");

        fastReplies = intent.getStringArrayExtra("fast_replies");

        Ringtone ringtone = null;
        if (intent.hasExtra("ringtone")) {
            ringtone = intent.getParcelableExtra("ringtone");
        }
        // The ringtone plays once per start command; a bad URI, or a null Ringtone from
        // RingtoneManager, throws an exception that is caught and printed.
        if (ringtone != null && ringtone.getUri() != null) {
            try {
                Uri notification = Uri.parse(ringtone.getUri());
                android.media.Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (thread != null) {
            // A head is shown only when the thread has at least one message, and element 0 is
            // taken as the newest one.
            if (thread.getMessages() != null && thread.getMessages().size() > 0) {
                MessageModel latestMessage = thread.getMessages().get(0);

                if (latestMessage != null) {
                    // For example, a message of sent type makes nonDefaultType true, so the head
                    // always hides itself.
                    nonDefaultType = latestMessage.getType() != Telephony.Sms.MESSAGE_TYPE_INBOX;
                    try {
                        // Only exceptions thrown synchronously by showChatHead reach this catch;
                        // failures in the asynchronous load are handled inside showChatHead.
                        showChatHead();
                    } catch (Throwable e) {
                        if (!active) {
                            MessageUtils.logException(new Throwable("Not crash: no permission for Advanced notification."));
                        }
                        // On failure the foreground notification is removed, but the service is
                        // not stopped here.
                        stopForegroundService();
                    }
                }
            }
        }

        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("ChatHead", "onUnbind");
        return super.onUnbind(intent);
    }

    private void dismissWithAnimation() {
        // With no view there is nothing to animate, and the service is not stopped.
        if (replyView == null) return;
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.exit_from_bottom);
        // fillAfter keeps the view at its exit position until stopSelf leads to onDestroy, which
        // removes the window, so the view doesn't snap back in between.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("ChatHead", "onAnimationStart1");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                Log.i("ChatHead", "onAnimationEnd1");
                ChatHeadService.this.stopSelf();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        replyView.startAnimation(anim);
    }

    /**
     * Tính toán themeMode dựa trên basicTheme
     */

    private int resolveThemeMode() {
        // Called from showChatHead on a computation thread, after the dark-mode schedule has been
        // loaded from the preferences.
        ChatPreferences chatPreferences = ChatPreferences.getInstance(this);
        chatPreferences.loadDarkModeSchedule();
        // The theme setting is read through getNewMessageCount: 3 selects the automatic schedule,
        // 2 dark, and any other value light.
        int basicTheme = chatPreferences.getNewMessageCount();
        int themeMode = AppCompatDelegate.MODE_NIGHT_NO;
        
        // 3 is automatic, 2 dark, 1 light, anything else light. In automatic mode, a time before
        // boundaryTime follows boundaryFlag, and otherwise the night between sunset and sunrise is dark.
        if (basicTheme == 3) {
            // Auto theme - kiểm tra giờ
            long start = DarkModeSchedule.from(this).getStartTime(false);
            long end = DarkModeSchedule.from(this).getEndTime(false);
            long currentTimeMillis = System.currentTimeMillis();
            // Before DarkModeSchedule.darkModeUntil, the darkModeEnabled flag decides the mode,
            // whatever the schedule says.
            if (currentTimeMillis < DarkModeSchedule.darkModeUntil) {
                themeMode = DarkModeSchedule.darkModeEnabled
                        ? AppCompatDelegate.MODE_NIGHT_YES
                        : AppCompatDelegate.MODE_NIGHT_NO;
            } else if (currentTimeMillis >= start && currentTimeMillis < end) {
                // Any time in the range from start (inclusive) to end (exclusive) is light.
                themeMode = AppCompatDelegate.MODE_NIGHT_NO;
            } else if (DarkModeSchedule.isNightTime(start, end)) {
                // Outside that range, isNightTime decides; when it returns false, the mode stays
                // MODE_NIGHT_NO.
                themeMode = AppCompatDelegate.MODE_NIGHT_YES;
            }
        } else if (basicTheme == 2) {
            // Dark theme
            themeMode = AppCompatDelegate.MODE_NIGHT_YES;
        } else if (basicTheme == 1) {
            // Light theme
            themeMode = AppCompatDelegate.MODE_NIGHT_NO;
        } else {
            // Default theme
            themeMode = AppCompatDelegate.MODE_NIGHT_NO;
        }
        
        return themeMode;
    }

    private void scheduleAutoHide() {
        // For example, an active head for an inbox message gets no timer and stays until it is
        // dismissed or quit.
        if ((!active && !isHeadSuppressed()) || nonDefaultType) {

            if (handler != null && hideRunnable != null) {
                try {
                    // The earlier timer is removed first, so at most one hide is pending, and a
                    // touch outside restarts the countdown.
                    handler.removeCallbacks(hideRunnable);
                } catch (Exception ignore) {
                }
            }

            // The timer runs on the main looper because the runnable starts a view animation.
            handler = new Handler(Looper.getMainLooper());
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    // While pendingInput is set or the head is suppressed, the timer hides
                    // nothing, except for non-inbox messages.
                    if (isHeadSuppressed() && !nonDefaultType) {
                        return;
                    }
                    // Keep the view while input is pending
                    if (pendingInput != null && !nonDefaultType) {
                        return;
                    }
                    dismissWithAnimation();
                }
            };
            // The view hides 5 seconds after it is shown or after the last touch outside it.
            handler.postDelayed(hideRunnable, 5_000);
        }
    }

    private void startForegroundNotification() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
// The id of the channel.
        String id = "com.magic.chat.channel2";
        // The channel API is used only on Android O and later, and an existing channel is reused;
        // Android keeps a channel's settings once it exists, so changes to this block don't affect
        // installed channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager.getNotificationChannel(id) == null) {
            // The user-visible name of the channel.
            String groupName = getString(R.string.other_notifications);
            MessageUtils.createChannelGroup(mNotificationManager, groupName);
            CharSequence name = "Foreground Service";
            // Low importance, with sound and vibration disabled, keeps the ongoing service
            // notification quiet.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
// Configure the notification channel.
            mChannel.enableLights(true);
            mChannel.setGroup(groupName);
// Sets the notification light color for notifications posted to this
// channel, if the device supports this feature.
            mChannel.setLightColor(getColor(R.color.colorPrimary));
            mChannel.setSound(null, null);
            mChannel.enableVibration(false);
            mChannel.setVibrationPattern(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0});


            mNotificationManager.createNotificationChannel(mChannel);

        }

        // NotificationCompat uses the channel id only on Android O and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, id);
        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.chat_heads_sctive))
                .setSmallIcon(R.drawable.ic_stat_name)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setVibrate(new long[]{0});
        MessageUtils.applyNotificationSettings(getApplicationContext(), builder);

        // Reusing id 1340 on every call updates one notification instead of posting more.
        startForeground(1340, builder.build());
    }

    private ChatHeadViewLayout createChatHeadView(Context context, final ChatPreference pref) {
        // Inflated without a parent, so the root's layout parameters are dropped and the container
        // added to the window supplies them.
        replyView = LayoutInflater.from(context).inflate(R.layout.notification_reply_view, null);
        ChatHeadViewLayout headViewLayout = replyView.findViewById(R.id.head_lyt);

        headViewLayout.bind(presenter, pref, thread, fastReplies, new ChatHeadViewLayout.DismissListener() {
            @Override
            public void onFastReply() {
                // This affects only later scheduleAutoHide calls; a hide timer already posted
                // still fires.
                active = true;
            }

            @Override
            public void onTouchOutside() {
                // Restarts the 5-second hide countdown.
                scheduleAutoHide();
            }

            @Override
            public void onOpenChat() {
                // The permission flow below runs only on MIUI; elsewhere this callback does
                // nothing here.
                if (MessageUtils.isMiui()) {
                    // After 2 seconds on a new thread, smart notifications are turned off; then,
                    // on the main thread, a notification (id 2337) pointing to the permission
                    // screen is posted, the window is removed and the service stops. The
                    // subscriber ignores err, so these steps also run if the map step fails.
                    permissionDisposable = Single.just(true)
                            .delay(2, TimeUnit.SECONDS).map((rst) -> {
                                ChatPreferences.getInstance(ChatHeadService.this).setSmartNotifications(false);
                                return true;
                            }).observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe((rst, err) -> {
                                Intent intent = PermissionActivity.createIntent(getApplicationContext());
                                MessageUtils.showIntentNotification(ChatHeadService.this.getApplicationContext(), intent, 2337,
                                        getString(R.string.mi_permission_denied_title),
                                        getString(R.string.mi_permission_denied_message),
                                        getString(R.string.grant_permission_title));
                                try {
                                    windowManager.removeViewImmediate(container);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ChatHeadService.this.stopSelf();
                            });
                }
            }

            @Override
            public void onDismiss() {
                // Plays the exit animation, then stops the service.
                dismissWithAnimation();
            }
        });

        WindowManager.LayoutParams params;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O and later require TYPE_APPLICATION_OVERLAY for overlays, while older
            // versions use TYPE_PHONE; FLAG_NOT_FOCUSABLE keeps the window from taking key focus
            // and lets touches outside it reach the windows below.
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        // Portrait is forced on every API level except exactly 26.
        if (android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        // Together with MATCH_PARENT width and WRAP_CONTENT height, this pins the view across the
        // top of the screen.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // Kept in the field so removals in showChatHead, onEvent, onOpenChat and onDestroy target
        // the same window manager.
        windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);

        container = new FrameLayout(context);
        // Runs after replyView already points at the new view; it clears the hide timer and the
        // load and MIUI work left by the previous view before the window is added.
        cancelPendingWork();
        // Without overlay permission this throws BadTokenException, which the subscriber in
        // showChatHead catches.
        windowManager.addView(container, params);
        Log.i("ChatHead", "View added");
        container.addView(replyView);
        // An inactive head starts invisible, slides in and schedules its auto-hide; an active head
        // appears at once and has no timer.
        if (!active) {
            replyView.setAlpha(0.0f);
            replyView.post(slideInRunnable);
            scheduleAutoHide();
        }
        return headViewLayout;
    }
}
