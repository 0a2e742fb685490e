/*
 * Bases each screen on shared color and dark-mode handling, then adds the dialogs and popups that
 * many screens use. applyColorPreferences merges the "common" ChatPreference with a
 * per-conversation one and paints the status bar, toolbar and content view. applyNightModeSetting
 * and refreshDarkModeState read the stored mode value from ChatPreferences: -1 or 1 light, 2 dark,
 * 3 scheduled. A stored override in DarkModeSchedule wins in scheduled mode until it expires. A
 * NightModeTimer re-runs onNightModeChanged while the value is 3, and that recreates the activity
 * when the global AppCompat night mode flips. The dark-mode dialog and the time picker pass
 * in-progress choices to each other through the pending* fields and nightModeOption, so that
 * reopening the dialog after picking a time shows what was chosen.
 */
package com.group.chat.message.presentation.core;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.github.angads25.toggle.model.ToggleableView;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.google.gson.Gson;
import com.group.chat.message.AndroidApplication;
import com.group.chat.message.ChatNavigator;
import com.group.chat.message.R;
import com.group.chat.message.common.DarkModeSchedule;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.common.NightModeTimer;
import com.group.chat.message.di.component.AppComponent;
import com.group.chat.message.domain.entities.ChatPreference;
import com.group.chat.message.domain.entities.LocationModel;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.presentation.browser.BrowserActivity;
import com.group.chat.message.presentation.chat.ChatActivity;
import com.group.chat.message.presentation.chat.ChatHeadActivity;
import com.group.chat.message.presentation.chatpreference.ChatPreferencesActivity;
import com.group.chat.message.presentation.manage_storage.ManageStorageActivity;
import com.group.chat.message.presentation.messenger.MessengerActivity;
import com.group.chat.message.presentation.messenger.NativeAdManager;
import com.group.chat.message.settings.ChatPreferences;
import com.picker.gallery.view.PickerActivity;
import com.stfalcon.chatkit.utils.DateFormatter;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity implements BaseContract.View {

    /**
     * One slot for whichever AlertDialog this activity is showing. Every method that shows a
     * dialog first dismisses the one held here and then replaces it, and onDestroy dismisses it.
     */
    public AlertDialog dialog;
    public NativeAdManager messengerNavigator;
    protected PopupWindow menuPopup;
    /**
     * -1 means no conversation. In that case the notification settings use the common channel and
     * applyColorPreferences skips the per-conversation overrides.
     */
    public long conversationId = -1;
    public boolean ignoreNightMode;
    protected ChatNavigator ringtonePicker;
    protected MenuListAdapter menuAdapter;
    protected LocationModel location;
    /**
     * Set at the end of onCreate. Until then recreateActivity does nothing, and onNightModeChanged
     * applies day/night in place instead of recreating.
     */
    protected boolean activityCreated;
    protected Toolbar mToolbar;
    protected View mContentView;
    /**
     * Set just before this instance finishes itself to be replaced by a fresh copy in
     * recreateActivity.
     */
    protected boolean recreating;
    /**
     * 0 means not yet resolved. getPrimaryColor then falls back to R.color.colorPrimary.
     */
    protected int primaryColor = 0;
    /**
     * 0 means no custom theme color. getThemeBackgroundColor uses a non-zero value only while
     * darkMode is false.
     */
    private int themeColor = 0;
    /**
     * Once recreateActivity sets this, finish() reports RESULT_OK to the caller.
     */
    private boolean finishWithResult;
    /**
     * Remembers the radio and switch choice in the dark-mode dialog while the time picker is open,
     * so the reopened dialog restores it. DEFAULT means the choice is derived from the presenter.
     */
    private NightModeOption nightModeOption = NightModeOption.DEFAULT;
    /**
     * Times picked in the time picker but not yet saved. 0 means nothing is pending. The dark-mode
     * dialog's OK, cancel and back paths all reset them to 0.
     */
    private long pendingStartTime;
    private long pendingEndTime;
    /**
     * Whether the sun switch was on for the start or end bound. True means that bound follows the
     * sun time, and it is stored as 0.
     */
    private boolean pendingStartNight;
    private boolean pendingEndNight;
    /**
     * Whether this activity currently resolves to a dark look according to the stored mode. This
     * can differ from the global AppCompat night mode, which a light theme color also forces on.
     */
    private boolean darkMode = false;
    private RxPermissions permissionHelper;
    /**
     * Set on the first onPause and never cleared here, so every onResume after the first pause
     * reapplies the color preferences.
     */
    private boolean paused;
    /**
     * Exists only while the stored mode value is 3. checkNightModeSchedule creates or removes it,
     * and onDestroy stops it.
     */
    private NightModeTimer nightModeTimer;
    /**
     * Tells the time-changed listener in showTimePicker to ignore changes that bindSunsetLabel
     * makes itself.
     */
    private boolean suppressTimeChanges = false;

    /**
     * Only writes the global night mode when it differs, and prepares the WebView first before
     * switching to night.
     */
    private void setDarkModeOn() {
        darkMode = true;
        if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES) {
            initWebViewWorkaround();
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
    }

    /**
     * Not dark, but the global mode is still chosen by the theme color. When the theme color is 0
     * or MessageUtils.isLightColor reports false, the mode becomes MODE_NIGHT_NO. A color that
     * isLightColor accepts sets MODE_NIGHT_YES even though darkMode stays false.
     */
    private void setDarkModeOff() {
        darkMode = false;
        if (themeColor == 0 || !MessageUtils.isLightColor(themeColor)) {
            if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        } else {
            if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES) {
                initWebViewWorkaround();
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
        }
    }

    /**
     * Stops the timer and drops it, so a later addNightModeTimer builds a fresh one with the
     * current schedule.
     */
    private void removeNightModeTimer() {
        if (nightModeTimer != null) {
            nightModeTimer.stop(this);
            nightModeTimer = null;
        }
    }

    /**
     * Builds the timer lazily with the current schedule and onNightModeChanged as its callback. It
     * does not start it; checkNightModeSchedule does that.
     */
    private void addNightModeTimer() {
        if (nightModeTimer == null) {
            nightModeTimer = new NightModeTimer(DarkModeSchedule.from(this), this::onNightModeChanged);
        }
    }

    /**
     * Does nothing on screens without a toolbar.
     */
    public void setToolbarText(final String text) {
        if (mToolbar != null) {
            mToolbar.setTitle(text);
        }
    }

    /**
     * Recolors the toolbar on every screen except the four chat and messenger screens listed, and
     * recolors the content view on every screen except ChatHeadActivity. Both steps are skipped
     * when getThemeBackgroundColor returns 0.
     */
    public void applyThemeBackground() {
        if (!(this instanceof MessengerActivity)
                && !(this instanceof ChatActivity) && !(this instanceof ChatHeadActivity)
                && !(this instanceof ChatPreferencesActivity) && getThemeBackgroundColor() != 0) {
            if (mToolbar != null) {
                mToolbar.setBackgroundColor(getThemeBackgroundColor());
            }
        }

        if (getThemeBackgroundColor() != 0 && mContentView != null) {
            if (!(this instanceof ChatHeadActivity)) {
                mContentView.setBackgroundColor(getThemeBackgroundColor());
            }
        }
    }

    /**
     * Replaces this activity with a new instance of the same class, with the same extras and fade
     * transitions, so a changed night mode takes effect. It is skipped for ChatHeadActivity and
     * before onCreate has finished.
     */
    public void recreateActivity() {
        if (this instanceof ChatHeadActivity) {
            return;
        }

        if (!activityCreated) {
            return;
        }

        Bundle bundle = getIntent().getExtras();
        finishWithResult = true;
        // Read before finish() so the new instance can be told to reopen the overflow popup.
        boolean showMenu = isPopupShowing();

        recreating = true;

        // Finishing first, with finishWithResult already set, makes this instance hand RESULT_OK
        // back before its replacement starts.
        this.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        Intent intent = new Intent(this, getClass());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Extras for the new instance: turn off the opening transition, and carry over whether the
        // menu popup was open.
        intent.putExtra("override_transition", false);
        intent.putExtra("showMenu", showMenu);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Mirrors applyNightModeSetting branch for branch but only updates the darkMode field, without
     * touching the global AppCompat mode. applyThemeColor and onBackPressed use it to get a
     * current value cheaply.
     */
    protected void refreshDarkModeState() {
        ChatPreferences messagePreferences = ChatPreferences.getInstance(this);
        messagePreferences.loadDarkModeSchedule();
        // The stored night-mode value comes from getNewMessageCount: -1 or 1 light, 2 dark, 3
        // scheduled, and anything else is treated as light.
        int darkModeValue = messagePreferences.getNewMessageCount();

        if (darkModeValue == -1 || darkModeValue == 1) {  // light mode
            darkMode = false;
        } else if (darkModeValue == 2) {    // manual dark mode
            darkMode = true;
        } else if (darkModeValue == 3) {    // scheduled mode
            long startTime = DarkModeSchedule.from(this).getStartTime(false);
            long endTime = DarkModeSchedule.from(this).getEndTime(false);
            long now = System.currentTimeMillis();

            boolean shouldUseSchedule = DarkModeSchedule.isNightTime(startTime, endTime);
            // darkModeUntil and darkModeEnabled are written by saveNightModeTime. For example,
            // with darkModeUntil one hour ahead and darkModeEnabled true, the mode is dark even if
            // the schedule says day.
            if (now < DarkModeSchedule.darkModeUntil) {
                // a stored override decides until it expires
                if (DarkModeSchedule.darkModeEnabled) {
                    darkMode = true;
                } else {
                    darkMode = false;
                }
            } else {
                // After the override expires, the schedule alone decides.
                if (!shouldUseSchedule) {
                    darkMode = false;
                } else {
                    darkMode = true;
                }
            }
        } else {    // any other value: light mode
            darkMode = false;
        }
    }

    /**
     * Applies the stored mode through setDarkModeOn or setDarkModeOff, so the global AppCompat
     * night mode follows it. It is called from onCreate before super.onCreate.
     */
    protected void applyNightModeSetting() {
        ChatPreferences messagePreferences = ChatPreferences.getInstance(this);
        messagePreferences.loadDarkModeSchedule();
        int darkModeValue = messagePreferences.getNewMessageCount();

        if (darkModeValue == -1 || darkModeValue == 1) {  // light mode
            setDarkModeOff();
            // A value of -1 is rewritten to 1, so later reads see an explicit light choice.
            if (darkModeValue == -1) {
                messagePreferences.setNewMessageCount(1);
            }
        } else if (darkModeValue == 2) {    // manual dark mode
            setDarkModeOn();
        } else if (darkModeValue == 3) {    // scheduled mode
            long startTime = DarkModeSchedule.from(this).getStartTime(false);
            long endTime = DarkModeSchedule.from(this).getEndTime(false);
            long now = System.currentTimeMillis();

            boolean shouldUseSchedule = DarkModeSchedule.isNightTime(startTime, endTime);
            if (now < DarkModeSchedule.darkModeUntil) {
                // a stored override decides until it expires
                if (DarkModeSchedule.darkModeEnabled) {
                    setDarkModeOn();
                } else {
                    setDarkModeOff();
                }
            } else {
                if (!shouldUseSchedule) {
                    setDarkModeOff();
                } else {
                    setDarkModeOn();
                }
            }
        } else {    // any other value: light mode
            setDarkModeOff();
        }
    }

    /**
     * Opens the system settings for a conversation's notification channel and creates the channel
     * first if it is missing. For example, conversationId 42 with a null title gives id and title
     * "conversation.42", and -1 gives "conversation.common" titled "Default". When the advanced
     * channel has a sound, at least default importance, overlay permission and smart notifications
     * enabled, a warning dialog is shown instead. Its positive button opens the advanced channel's
     * settings.
     */
    @Override
    public void createAndShowNotificationSettings(long conversationId, String title) {
        NotificationManager notificationManager
                = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String id;
        if (conversationId == -1) {
            id = "conversation.common";
            title = "Default";
        } else {
            id = "conversation." + conversationId;
            if (title == null || title.isEmpty()) {
                title = id;
            }
        }
        // The channel is created only when it does not exist, so an existing channel keeps the
        // settings the user changed. A failure to create it is only printed.
        if (notificationManager.getNotificationChannel(id) == null) {
            String channelGroupId = getString(R.string.conversation_notifications);
            MessageUtils.createChannelGroup(notificationManager, channelGroupId);
            NotificationChannel notificationChannel
                    = new NotificationChannel(id, title,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(getColor(R.color.colorPrimary));
            notificationChannel.setGroup(channelGroupId);
            try {
                notificationManager.createNotificationChannel(notificationChannel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ChatPreferences preferences = ChatPreferences.getInstance(this);
        NotificationChannel advanceChannel = notificationManager.getNotificationChannel("com.group.chat.message.notification.advanced");
        boolean overlayPermission = Settings.canDrawOverlays(this);
        boolean buzzerSound = preferences.isSmartNotificationsEnabled();
        // All four conditions must hold for the warning. Otherwise the else branch opens this
        // conversation's channel settings directly.
        if (advanceChannel != null && advanceChannel.getSound() != null
                && advanceChannel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT
                && overlayPermission && buzzerSound) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // No dialog is built once the activity is finishing, so no window is attached to a
            // dying activity.
            if (isFinishing()) {
                return;
            }
            try {
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.notifiction_warning_title)
                        .setMessage(R.string.notification_warning_message)
                        .setIcon(R.drawable.ic_notification_warning)
                        .setPositiveButton(R.string.notif_action_make_silent,
                                (dialog, which) -> startActivity(new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
                                        .putExtra(Settings.EXTRA_CHANNEL_ID, "com.group.chat.message.notification.advanced")
                                )
                        )
                        .setNegativeButton(R.string.cancel_button_title, null)
                        .setCancelable(true)
                        .show();
            } catch (Exception e) {
            }
        } else {
            // FLAG_ACTIVITY_NEW_TASK lets the system settings screen open as its own task.
            startActivity(new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
                    .putExtra(Settings.EXTRA_CHANNEL_ID, id));
        }
    }

    /**
     * Reports RESULT_OK only after recreateActivity has set finishWithResult. Otherwise the result
     * is left as it was.
     */
    @Override
    public void finish() {
        if (finishWithResult) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void hideMenuPopUp() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    /**
     * Returns the last value computed by refreshDarkModeState, applyNightModeSetting or the
     * setDarkMode helpers, not the global AppCompat mode.
     */
    @Override
    public boolean isDarkMode() {
        return darkMode;
    }

    /**
     * Adds the default-SMS-app flag and the device model to the caller's params object, then
     * forwards it. A failing put is swallowed, so the event is still logged without that key.
     */
    @Override
    public void logEvent(String name, JSONObject params) {
        try {
            params.put("Default Handler", isDefaultSmsApp());
        } catch (Exception e) {
        }

        try {
            params.put("Device", Build.MODEL);
        } catch (Exception e) {
        }

        MessageUtils.logEvent(this, name, params);
    }

    /**
     * Paints the status bar, toolbar and content view with the resolved background. It returns
     * early when the background already equals the color, or when the color is 0 and the
     * background is already the default theme_background.
     */
    protected void applyThemeColor(int color) {
        if (getThemeBackgroundColor() == color || (getThemeBackgroundColor() == ContextCompat.getColor(this, R.color.theme_background)
                && color == 0)) {
            return;
        }
        // darkMode is refreshed before themeColor is stored, because getThemeBackgroundColor
        // ignores themeColor while darkMode is true.
        refreshDarkModeState();
        themeColor = color;
        int themeBackground = getThemeBackgroundColor();

        // When MessageUtils.isLightColor reports false for the background, the light-status-bar
        // flag is set and the toolbar text becomes black and dark grey. Otherwise the flag is
        // cleared and the text becomes white and light grey.
        boolean removeLogo = !MessageUtils.isLightColor(themeBackground);
        View decorView;
        int flag;

        decorView = getWindow().getDecorView();
        if (removeLogo) {
            flag = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(flag);
        } else {
            flag = decorView.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            decorView.setSystemUiVisibility(flag);
        }

        // The messenger and chat screens keep their own status bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!(this instanceof MessengerActivity) && !(this instanceof ChatActivity)) {
                getWindow().setStatusBarColor(themeBackground);
            }
        }

        if (!(this instanceof MessengerActivity) && !(this instanceof ChatActivity)
                && !(this instanceof ChatHeadActivity) && !(this instanceof ChatPreferencesActivity)) {
            if (mToolbar != null) {
                mToolbar.setBackgroundColor(themeBackground);
                if (removeLogo) {
                    mToolbar.setTitleTextColor(Color.BLACK);
                    mToolbar.setSubtitleTextColor(Color.DKGRAY);
                } else {
                    mToolbar.setTitleTextColor(Color.WHITE);
                    mToolbar.setSubtitleTextColor(Color.LTGRAY);
                }
            }
        }

        if (mContentView != null && !(this instanceof ChatHeadActivity)) {
            mContentView.setBackgroundColor(themeBackground);
        }

        // Lets subclasses react with the background color that was actually applied, which is
        // theme_background while dark.
        onThemeColorApplied(themeBackground);
    }

    /**
     * Runs when the NightModeTimer fires, and directly from checkNightModeSchedule and
     * saveSelectedTime. It moves the global night mode to the timer's mode and recreates the
     * activity, or applies day/night in place before onCreate has finished.
     */
    public void onNightModeChanged() {
        if (nightModeTimer == null) {
            return;
        }

        int mode = nightModeTimer.getMode();
        int currentMode = AppCompatDelegate.getDefaultNightMode();
        // When the global mode is YES only because of a light theme color (darkMode false), the
        // current mode counts as NO. For example, darkMode false, current NO and timer YES are not
        // equal, so the mode is switched to YES. darkMode false, current YES and timer NO count as
        // equal, so the method returns.
        if (mode == (darkMode || currentMode != AppCompatDelegate.MODE_NIGHT_YES ? currentMode : AppCompatDelegate.MODE_NIGHT_NO)) {
            return;
        }
        // Matches setDarkModeOff: a theme color that isLightColor accepts never runs in
        // MODE_NIGHT_NO.
        if (MessageUtils.isLightColor(themeColor)) {
            if (mode == AppCompatDelegate.MODE_NIGHT_NO) {
                mode = AppCompatDelegate.MODE_NIGHT_YES;
            }
        }
        if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
            initWebViewWorkaround();
        }
        AppCompatDelegate.setDefaultNightMode(mode);
        // recreateActivity needs activityCreated. Before that, the delegate can still apply the
        // new mode to this instance.
        if (activityCreated) {
            recreateActivity();
        } else {
            getDelegate().applyDayNight();
        }
    }

    /**
     * Resolves the theme and primary colors from saved preferences and applies them. Chat screens
     * with a conversation id overlay each non-null per-conversation field on the "common"
     * preference. If there is no common preference, the conversation one is used as it is. For
     * example, common theme "#FFFFFF" and conversation theme "#000000" give "#000000" in
     * ChatActivity.
     */
    protected void applyColorPreferences() {
        ChatPreferences messagePreferences = ChatPreferences.getInstance(this);
        ChatPreference preference = null;
        if (messagePreferences != null) {
            preference = messagePreferences.getChatPreference(new Gson(), "common");
            if ((this instanceof ChatActivity || this instanceof ChatHeadActivity) && conversationId != -1) {
                ChatPreference conversationPreference = messagePreferences.getChatPreference(new Gson(), "" + conversationId);
                if (conversationPreference != null) {
                    if (preference != null) {
                        if (conversationPreference.getUri() != null) {
                            preference.setUri(conversationPreference.getUri());
                        }

                        if (conversationPreference.getThemeColor() != null) {
                            preference.setThemeColor(conversationPreference.getThemeColor());
                        }

                        if (conversationPreference.getPrimaryColor() != null) {
                            preference.setPrimaryColor(conversationPreference.getPrimaryColor());
                        }

                        if (conversationPreference.getSentBubbleColor() != null) {
                            preference.setSentColor(conversationPreference.getSentBubbleColor());
                        }

                        if (conversationPreference.getReceivedBubbleColor() != null) {
                            preference.setReceivedColor(conversationPreference.getReceivedBubbleColor());
                        }
                    } else {
                        preference = conversationPreference;
                    }
                }
            }

            // A missing or unparsable theme color falls back to applyThemeColor(0), which means
            // the default background.
            if (preference != null && preference.getThemeColor() != null) {
                try {
                    applyThemeColor(Color.parseColor(preference.getThemeColor()));
                } catch (Exception e) {
                    applyThemeColor(0);
                }
            } else {
                applyThemeColor(0);
            }

            // Every branch ends in onPrimaryColorChanged, so subclasses always get a color. A
            // missing or unparsable value becomes R.color.colorPrimary.
            if (preference != null && (preference.getPrimaryColor() != null)) {
                try {
                    primaryColor = Color.parseColor(preference.getPrimaryColor());
                    onPrimaryColorChanged(primaryColor);
                } catch (Exception e) {
                    primaryColor = ContextCompat.getColor(this, R.color.colorPrimary);
                    onPrimaryColorChanged(primaryColor);
                }
            } else {
                primaryColor = ContextCompat.getColor(this, R.color.colorPrimary);
                onPrimaryColorChanged(primaryColor);
            }
        }
    }

    /**
     * Routes the results that this base class started, then leaves the rest to subclasses through
     * super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The location model is told that its settings request has returned.
        if (requestCode == LocationModel.REQUEST_LOCATION_SETTINGS) {
            location.requestCompleted();
        } else if (requestCode == 2024) {
            EventBus.getDefault().post(new BusEvent<Object>(null, BusEvent.EventType.DEFAULT_SMS_HANDLER_CHANGED));
        }
    }

    /**
     * When leaving a chat screen in a light state, sets the global night mode from the common
     * theme color only. The previous screen then gets the mode that matches its own colors, not
     * the per-conversation ones.
     */
    @Override
    public void onBackPressed() {
        refreshDarkModeState();
        if (!darkMode && (this instanceof ChatActivity || this instanceof ChatHeadActivity)) {
            ChatPreferences messagePreferences = ChatPreferences.getInstance(this);
            if (messagePreferences != null) {
                ChatPreference preference;
                preference = messagePreferences.getChatPreference(new Gson(), "common");
                if (preference != null) {
                    if (preference.getThemeColor() != null) {
                        try {
                            int color = Color.parseColor(preference.getThemeColor());
                            // The same rule as setDarkModeOff: a color that isLightColor rejects
                            // wants NO, an accepted one wants YES. A missing or unparsable common
                            // color falls back to NO.
                            if (!MessageUtils.isLightColor(color)) {
                                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
                                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                            } else {
                                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO)
                                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                            }
                        } catch (Exception e) {
                            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                        }
                    } else {
                        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    }
                } else {
                    if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }
        }
        super.onBackPressed();
    }

    /**
     * Colors and night mode are resolved before super.onCreate, so the chosen default night mode
     * is already set when AppCompat builds the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyColorPreferences();
        applyNightModeSetting();
        checkNightModeSchedule();
        super.onCreate(savedInstanceState);
        // Dependency injection needs the AppComponent from AndroidApplication, and getAppComponent
        // casts the application to that class.
        getAppComponent().inject(this);
        try {
            if (getApplicationContext() instanceof AndroidApplication) {
                ((AndroidApplication) getApplicationContext()).initialize();
            }
        } catch (Exception e) {
        }
        // From here on, night-mode changes recreate the activity instead of applying in place.
        activityCreated = true;
    }

    /**
     * Dismissing the dialog and popup keeps them from outliving their window. The timer is stopped
     * here so it does not call back into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        removeNightModeTimer();
        super.onDestroy();
    }

    /**
     * The toolbar home button finishes the activity, then still passes the item to super.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Marks that the activity has been paused, so onResume knows to reapply colors that
        // another screen may have changed.
        paused = true;
        super.onPause();
        try {
            MessageUtils.log("ActivityLife", getClass().getSimpleName() + ": onPause");
        } catch (Exception e) {
        }
    }

    /**
     * Records that the activity resumed. It consumes the application's one-shot "app opened" flag
     * by logging it and posting a foreground event, except on ManageStorageActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            MessageUtils.log("ActivityLife", getClass().getSimpleName() + ": onResume");
        } catch (Exception e) {
        }

        MessageUtils.setActivityResumed(this, true);

        // The cast assumes the application is AndroidApplication, the same as getAppComponent.
        AndroidApplication application = (AndroidApplication) getApplication();

        if (application.isAppOpened()) {
            application.setAppOpened(false);
            MessageUtils.logEvent(this, "App opened", new JSONObject());

            if (!(this instanceof ManageStorageActivity)) {
                EventBus.getDefault().post(new BusEvent<Object>(null, BusEvent.EventType.APP_BROUGHT_TO_FOREGROUND));
            }
        }

        // Skipped on the first resume, because onCreate has just applied the colors.
        if (paused) {
            applyColorPreferences();
        }
    }

    /**
     * Opens the gallery picker with request code 1005 and a limit of count images, only after
     * storage read permission is held or granted. On refusal nothing happens.
     */
    protected void requestPickImages(final int count) {
        requestPermissions2(new PermissionCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    Intent intent = new Intent(getApplicationContext(), PickerActivity.class);
                    intent.putExtra("REQUEST_RESULT_CODE", 1005);
                    intent.putExtra("VIDEO_FIRST", false);
                    intent.putExtra("IMAGES_LIMIT", count);
                    startActivityForResult(intent, 1005);
                }
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Stored value 3 creates the timer if needed, starts it and syncs once right away. Any other
     * value removes it.
     */
    public void checkNightModeSchedule() {
        int mode = ChatPreferences.getInstance(BaseActivity.this).getNewMessageCount();
        if (mode == 3) {
            addNightModeTimer();
            nightModeTimer.start(this);
            onNightModeChanged();
        } else {
            removeNightModeTimer();
        }
    }

    public void setToolbarTitleRes(final int textRes) {
        if (mToolbar != null) {
            mToolbar.setTitle(textRes);
        }
    }

    /**
     * Used by showDarkModeAlert, which needs a NightModeSettingPresenter, and by the overflow menu
     * adapter.
     */
    public abstract BaseContract.Presenter getPresenter();

    protected AppComponent getAppComponent() {
        return ((AndroidApplication) getApplication()).getAppComponent();
    }

    @Override
    public void quitApp() {
        finish();
    }

    /**
     * Created lazily on first use and then reused for all permission checks and requests.
     */
    public RxPermissions getPermissionHelper() {
        if (permissionHelper == null) {
            permissionHelper = new RxPermissions(this);
        }
        return permissionHelper;
    }

    /**
     * Builds the dark-mode dialog: an automatic and a manual radio, a hidden on/off switch that
     * still holds a state, and "from ... to ..." text whose times open the time picker. The
     * presenter must implement NightModeSettingPresenter, or this throws. Pending times left by
     * the time picker replace the stored schedule bounds in what is shown.
     */
    @Override
    public void showDarkModeAlert() {
        if (!(getPresenter() instanceof BaseContract.NightModeSettingPresenter)) {
            throw new UnsupportedOperationException("Presenter did not implement BaseContract.NightModeSettingPresenter");
        }
        BaseContract.NightModeSettingPresenter presenter = (BaseContract.NightModeSettingPresenter) getPresenter();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.layout_dark_mode_alert, null);
        final RadioButton autoRadioButton = (RadioButton) dialogView.findViewById(R.id.auto_radio_button);
        final RadioButton manualSwitch = (RadioButton) dialogView.findViewById(R.id.manual_radio_button);
        MessageUtils.applyTint(autoRadioButton, getPrimaryColor());
        MessageUtils.applyTint(manualSwitch, getPrimaryColor());

        View autoText = dialogView.findViewById(R.id.automatic_text);
        View manualText = dialogView.findViewById(R.id.manual_text);

        autoText.setOnClickListener(v -> autoRadioButton.setChecked(true));
        manualText.setOnClickListener(v -> manualSwitch.setChecked(true));

        final LabeledSwitch darkModeSwitch = (LabeledSwitch) dialogView.findViewById(R.id.manual_switch);
        darkModeSwitch.setColorOn(getPrimaryColor());
        darkModeSwitch.setLabelOn(getString(R.string.on_text));
        darkModeSwitch.setLabelOff(getString(R.string.off_text));
        // The switch stays GONE, but its on/off state is read by the time-span clicks and the OK
        // button.
        darkModeSwitch.setVisibility(View.GONE);
        long startTime = DarkModeSchedule.from(this).getStartTime(false);
        long endTime = DarkModeSchedule.from(this).getEndTime(false);
        final boolean customStart;
        final boolean customEnd;
        // customStart and customEnd are true when that bound follows the sun time. The time picker
        // records that in pendingStartNight or pendingEndNight. With no pending value it is read
        // from the stored sunriseTime or sunsetTime being 0.
        if (pendingStartTime != 0) {
            customStart = pendingStartNight;
            startTime = pendingStartTime;
        } else {
            customStart = DarkModeSchedule.sunriseTime == 0;
        }
        if (pendingEndTime != 0) {
            customEnd = pendingEndNight;
            endTime = pendingEndTime;
        } else {
            customEnd = DarkModeSchedule.sunsetTime == 0;
        }
        Date startDate = new Date(startTime);
        Date endDate = new Date(endTime);

        // The first time after from_text is formatted from endDate and gets the moon marker when
        // customEnd is true. The second is formatted from startDate and gets the sun marker when
        // customStart is true. buildIconText swaps both markers for tinted icons.
        String startTimeString = (customEnd ? "☾" : "") + DateFormatter.format(endDate, "hh:mm a");
        String endTimeString = (customStart ? "☀" : "") + DateFormatter.format(startDate, "hh:mm a");
        TextView timeText = (TextView) dialogView.findViewById(R.id.time_text);
        String baseString = getString(R.string.from_text) + " " + startTimeString + " " + getString(R.string.to_text) + " " + endTimeString;
        SpannableString spannable = MessageUtils.buildIconText(this,
                baseString,
                timeText.getTextSize(),
                new String[]{"☾", "☀"}, new int[]{R.drawable.ic_moon, R.drawable.ic_sun},
                new int[]{getPrimaryColor(), getPrimaryColor()});
        int startIndex = baseString.indexOf(startTimeString);
        int endIndex = baseString.indexOf(endTimeString);
        // Each clickable time first saves the current radio and switch choice into
        // nightModeOption, so the reopened dialog restores it, then opens the time picker in
        // dialog mode.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (manualSwitch.isChecked()) {
                    if (darkModeSwitch.isOn()) {
                        nightModeOption = NightModeOption.MANUAL_DARK;
                    } else {
                        nightModeOption = NightModeOption.MANUAL_LIGHT;
                    }
                } else {
                    if (darkModeSwitch.isOn()) {
                        nightModeOption = NightModeOption.AUTOMATIC_DARK;
                    } else {
                        nightModeOption = NightModeOption.AUTOMATIC_LIGHT;
                    }
                }
                showTimePicker(true, true, startDate.getTime());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getPrimaryColor());
            }
        }, startIndex, startIndex + startTimeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (manualSwitch.isChecked()) {
                    if (darkModeSwitch.isOn()) {
                        nightModeOption = NightModeOption.MANUAL_DARK;
                    } else {
                        nightModeOption = NightModeOption.MANUAL_LIGHT;
                    }
                } else {
                    if (darkModeSwitch.isOn()) {
                        nightModeOption = NightModeOption.AUTOMATIC_DARK;
                    } else {
                        nightModeOption = NightModeOption.AUTOMATIC_LIGHT;
                    }
                }
                showTimePicker(false, true, endDate.getTime());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getPrimaryColor());
            }
        }, endIndex, endIndex + endTimeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what makes ClickableSpans in a TextView respond to taps.
        timeText.setMovementMethod(LinkMovementMethod.getInstance());
        timeText.setText(spannable);

        // Presets the switch in automatic mode. The stored override replaces the schedule result
        // until darkModeUntil passes.
        long now = System.currentTimeMillis();
        boolean isNightTime = DarkModeSchedule.isNightTime(startTime, endTime);

        if (now < DarkModeSchedule.darkModeUntil) {
            isNightTime = DarkModeSchedule.darkModeEnabled;
        }

        // DEFAULT derives the choice from the presenter's mode and the current look. The other
        // options restore exactly what the user had selected before opening the time picker.
        switch (nightModeOption) {
            case DEFAULT:
                if (presenter.getNightMode() == 0
                        || presenter.getNightMode() == 3) { // automatic selection
                    autoRadioButton.setChecked(true);
                    darkModeSwitch.setOn(isNightTime);
                } else if (darkMode) {  // we look dark now, so select manual with toggle on
                    manualSwitch.setChecked(true);
                    darkModeSwitch.setOn(true);
                } else {    // we don't look dark now, so select manual with toggle off
                    manualSwitch.setChecked(true);
                    darkModeSwitch.setOn(false);
                }
                break;
            case MANUAL_DARK:
                manualSwitch.setChecked(true);
                darkModeSwitch.setOn(true);
                break;
            case MANUAL_LIGHT:
                manualSwitch.setChecked(true);
                darkModeSwitch.setOn(false);
                break;
            case AUTOMATIC_DARK:
                autoRadioButton.setChecked(true);
                darkModeSwitch.setOn(true);
                break;
            case AUTOMATIC_LIGHT:
                autoRadioButton.setChecked(true);
                darkModeSwitch.setOn(false);
                break;
        }

        Button okbutton = (Button) dialogView.findViewById(R.id.ok_button);
        okbutton.setTextColor(getPrimaryColor());

        // Maps the choice to a stored mode: manual with the switch on gives 2, manual with it off
        // gives 1, and automatic gives 3. Only automatic commits the pending times. A bound that
        // follows the sun is stored as 0, otherwise the picked time is stored. The pending state
        // is then cleared, the timer reset, the dialog dismissed and the hook called.
        okbutton.setOnClickListener(v -> {
            int selectedMode;
            if (manualSwitch.isChecked()) {
                // if darkModeSwitch is checked, then it should be dark mode
                if (darkModeSwitch.isOn()) {
                    selectedMode = 2;
                } else {
                    selectedMode = 1;
                }
            } else {
                selectedMode = 3;
                ChatPreferences pref = ChatPreferences.getInstance(getApplicationContext());
                if (pendingStartTime != 0 || pendingEndTime != 0) {
                    if (pendingStartTime != 0) {
                        if (customStart) {
                            pref.setSunriseTime(0L);
                            DarkModeSchedule.sunriseTime = 0L;
                        } else {
                            pref.setSunriseTime(pendingStartTime);
                            DarkModeSchedule.sunriseTime = pendingStartTime;
                        }
                    }
                    if (pendingEndTime != 0) {
                        if (customEnd) {
                            pref.setSunsetTime(0L);
                            DarkModeSchedule.sunsetTime = 0L;
                        } else {
                            pref.setSunsetTime(pendingEndTime);
                            DarkModeSchedule.sunsetTime = pendingEndTime;
                        }
                    }
                }
            }

            presenter.setNightMode(selectedMode);
            // Cleared after saving, so a later dialog starts from the stored schedule again.
            pendingStartTime = 0;
            pendingEndTime = 0;
            nightModeOption = NightModeOption.DEFAULT;
            if (nightModeTimer != null) {
                nightModeTimer.reset();
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            onNightModeApplied();
        });

        View cancelbutton = dialogView.findViewById(R.id.cancel_button);
        // Cancel and back both drop the pending times and the remembered option without saving
        // anything.
        cancelbutton.setOnClickListener(v -> {
            pendingStartTime = 0;
            pendingEndTime = 0;
            nightModeOption = NightModeOption.DEFAULT;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });

        dialogBuilder.setView(dialogView);

        dialogBuilder.setOnCancelListener(dialogInterface -> {
            pendingStartTime = 0;
            pendingEndTime = 0;
            nightModeOption = NightModeOption.DEFAULT;
        });

        // The dialog is kept in the shared slot even when showing is skipped for a finishing
        // activity.
        dialog = dialogBuilder.create();
        dialog.setCancelable(true);
        if (isFinishing()) {
            return;
        }
        try {
            dialog.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
        }
    }

    /**
     * Shows the overflow menu as a focusable popup at the top right of the anchor's window,
     * replacing any popup already open. A null anchor leaves nothing shown.
     */
    @Override
    public void showMenuPopup(View view, Menu overflowMenu) {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        if (view == null) {
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.contact_list_popup, null);

        final ListView listView = contentView.findViewById(R.id.list_view);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        if (getThemeBackgroundColor() != 0) {
            listView.setBackgroundColor(getThemeBackgroundColor());
        }

        // This row is inflated only to measure its width and is never added to the popup.
        final View darkModeView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.menu_dark_mode_item, null);

        darkModeView.findViewById(R.id.automatic_view).setVisibility(View.VISIBLE);
        TextView timeText = (TextView) darkModeView.findViewById(R.id.time_text);
        timeText.setText(
                MessageUtils.buildIconText(this,
                        "☾" + "00:00 PM" + " to " + "☀" + "00:00 AM",
                        timeText.getTextSize(),
                        new String[]{"☾", "☀"}, new int[]{R.drawable.ic_moon, R.drawable.ic_sun},
                        new int[]{getPrimaryColor(), getPrimaryColor()}));
        darkModeView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The width is the larger of the popup content and the measured dark-mode row plus 16dp on
        // each side. For example, content 200px, row 240px and 16dp = 32px give max(200, 240 + 64)
        // = 304px.
        int listWidth = Math.max(contentView.getMeasuredWidth(), darkModeView.getMeasuredWidth() + (int) MessageUtils.dpToPx(this, 16.0F) * 2);

        setupMenuList(listView, overflowMenu, listWidth);

        menuPopup = new PopupWindow(contentView, listWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        // A non-null background drawable lets outside touches dismiss the popup on older platform
        // versions.
        menuPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        if (isFinishing()) {
            return;
        }
        try {
            menuPopup.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 0, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Single-choice list with no dividers and 8dp padding on all sides. The adapter is kept in
     * menuAdapter so that cancelling the time picker can refresh it.
     */
    protected void setupMenuList(ListView listView, Menu overflowMenu, int listWidth) {
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        int padding = (int) MessageUtils.dpToPx(this, 8.0F);
        listView.setPadding(padding, padding, padding, padding);
        menuAdapter = new MenuListAdapter(this, getPresenter(), overflowMenu, listWidth);

        listView.setAdapter(menuAdapter);
    }

    /**
     * Hands the conversation id and the ringtone flag to the picker helper.
     */
    @Override
    public void showRingtonePicker(Uri currentRingtone, boolean forRingtone) {
        ringtonePicker.openRingtonePicker(this, conversationId, forRingtone);
    }

    /**
     * Shows a time picker for one schedule bound. isEnd selects the sunset-side bound with the
     * moon icon, and false selects the sunrise side. opendromode means it was opened from the
     * dark-mode dialog, which cancel and back then reopen. Otherwise cancel only dismisses it and
     * refreshes the menu list.
     */
    @Override
    public void showTimePicker(boolean isEnd, boolean opendromode, long previousTime) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.time_picker_alert, null);

        TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
        TextView alertTitle = (TextView) dialogView.findViewById(R.id.alert_title);
        Button okbutton = (Button) dialogView.findViewById(R.id.confirm_button);
        Button cancelbutton = (Button) dialogView.findViewById(R.id.cancel_button);

        final LabeledSwitch sunSwitch = (LabeledSwitch) dialogView.findViewById(R.id.sun_switch);
        sunSwitch.setScaleFactor(0.8f);
        sunSwitch.setColorOn(getPrimaryColor());
        TextView sunText = (TextView) dialogView.findViewById(R.id.sun_text);

        long sunsetUTC;
        // Holds the hour and minute of the sun-based time for this bound, taken from the true
        // variant of the schedule getter. An array lets the listeners share it.
        final int[] sunsetLocal = new int[2];
        long epochTime;
        if (isEnd) {
            sunsetUTC = DarkModeSchedule.from(this).getEndTime(true);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(sunsetUTC);
            sunsetLocal[0] = (cal.get(Calendar.HOUR_OF_DAY));
            sunsetLocal[1] = (cal.get(Calendar.MINUTE));

            epochTime = DarkModeSchedule.from(this).getEndTime(false);
            alertTitle.setText(R.string.start_time);

            // The sun switch starts on when the stored sunset time is 0, which means the end
            // follows the sun.
            pendingEndNight = DarkModeSchedule.sunsetTime == 0;
            sunSwitch.setOn(pendingEndNight);

            sunSwitch.setOn(pendingEndNight);
            sunText.setText(
                    MessageUtils.buildIconText(this,
                            getString(R.string.sunset_text),
                            sunText.getTextSize(),
                            new String[]{"☾"}, new int[]{R.drawable.ic_moon},
                            new int[]{pendingEndNight ? getPrimaryColor() : ContextCompat.getColor(this, R.color.warm_grey)}));
            sunText.setTextColor(pendingEndNight ? getPrimaryColor() : ContextCompat.getColor(this, R.color.warm_grey));
        } else {
            sunsetUTC = DarkModeSchedule.from(this).getStartTime(true);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(sunsetUTC);
            sunsetLocal[0] = (cal.get(Calendar.HOUR_OF_DAY));
            sunsetLocal[1] = (cal.get(Calendar.MINUTE));

            epochTime = DarkModeSchedule.from(this).getStartTime(false);
            alertTitle.setText(R.string.end_time);

            // Same rule for the start bound: a stored sunrise time of 0 turns the switch on.
            pendingStartNight = DarkModeSchedule.sunriseTime == 0;
            sunSwitch.setOn(pendingStartNight);

            sunText.setText(
                    MessageUtils.buildIconText(this,
                            getString(R.string.sunrise_text),
                            sunText.getTextSize(),
                            new String[]{"☀"}, new int[]{R.drawable.ic_sun},
                            new int[]{pendingStartNight ? getPrimaryColor() : ContextCompat.getColor(this, R.color.warm_grey)}));
            sunText.setTextColor(pendingStartNight ? getPrimaryColor() : ContextCompat.getColor(this, R.color.warm_grey));
        }

        // The picker opens at the currently effective bound. API 23 and later use setHour and
        // setMinute, and older versions use the deprecated setCurrentHour and setCurrentMinute.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(epochTime);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(cal.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(cal.get(Calendar.MINUTE));
        } else {
            timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
        }

        // Tapping the label toggles the switch through its normal click path, so the toggle
        // listener runs.
        sunText.setOnClickListener(v -> {
            sunSwitch.performClick();
        });

        sunSwitch.setOnToggledListener(new SunToggleListener(this, sunText, isEnd, timePicker, sunsetLocal));

        // Keeps the switch in step with the wheel. Landing exactly on the sun time turns it on,
        // and any other time turns it off. For example, with a sun time of 19:42, choosing 19:42
        // turns it on and 19:43 turns it off.
        timePicker.setOnTimeChangedListener((view, hourOfDay, minute) -> {
            if (suppressTimeChanges) {
                return;
            }
            // the switch is on exactly when the sun time is selected
            if (hourOfDay == sunsetLocal[0] && minute == sunsetLocal[1]) {
                if (!sunSwitch.isOn()) {
                    sunSwitch.performClick();
                }
            } else {
                if (sunSwitch.isOn()) {
                    sunSwitch.performClick();
                }
            }
        });

        okbutton.setTextColor(getPrimaryColor());
        // The listener gets the previous and current bound times, the mode flag and which bound is
        // being edited.
        okbutton.setOnClickListener(new TimePickedListener(this, timePicker, previousTime, opendromode, epochTime, isEnd));

        cancelbutton.setOnClickListener(v -> {
            if (opendromode) {
                showDarkModeAlert();
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (menuAdapter != null) {
                    menuAdapter.notifyDataSetChanged();
                }
            }
        });

        // Back or an outside tap returns to the dark-mode dialog only when the picker was opened
        // from it.
        dialogBuilder.setOnCancelListener(dialogInterface -> {
            if (opendromode) {
                showDarkModeAlert();
            }
        });

        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(true);
        if (isFinishing()) {
            return;
        }
        try {
            dialog.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
        }
    }

    /**
     * ACTION_VIEW intents for the info URL or the terms link open in the in-app BrowserActivity
     * instead. Only the data URI is carried over. Every other intent, including those from
     * recreateActivity, passes through unchanged.
     */
    @Override
    public void startActivity(Intent intent) {
        if (intent.getData() != null &&
                Intent.ACTION_VIEW.equals(intent.getAction()) &&
                (getString(R.string.info_url).equals(intent.getData().toString()) ||
                        getString(R.string.terms_link).equals(intent.getData().toString()))) {
            Uri uri = intent.getData();
            intent = new Intent(this, BrowserActivity.class);
            intent.setData(uri);
        }
        super.startActivity(intent);
    }

    /**
     * Falls back to R.color.colorPrimary until applyColorPreferences has set a color.
     */
    public int getPrimaryColor() {
        return primaryColor == 0 ? ContextCompat.getColor(this, R.color.colorPrimary) : primaryColor;
    }

    /**
     * Stores a temporary override from the timer's time and the given flag, both in preferences
     * and in the DarkModeSchedule statics. refreshDarkModeState and applyNightModeSetting then
     * follow it until that time passes. It does nothing without a timer.
     */
    protected void saveNightModeTime(boolean sunset) {
        if (nightModeTimer != null) {
            ChatPreferences preferences = ChatPreferences.getInstance(this);
            long time = nightModeTimer.getTime();
            preferences.setDarkModeSchedule(sunset, time);
            DarkModeSchedule.darkModeUntil = time;
            DarkModeSchedule.darkModeEnabled = sunset;
        }
    }

    /**
     * Returns themeColor only while it is set and darkMode is false. Otherwise it returns
     * theme_background. For example, themeColor 0xFF00FF00 with darkMode true still gives
     * theme_background.
     */
    public int getThemeBackgroundColor() {
        return (themeColor != 0 && !darkMode) ? themeColor : ContextCompat.getColor(this, R.color.theme_background);
    }

    /**
     * Creates one WebView on the application context before night mode is switched on. The static
     * flag makes this happen at most once per process after a success. A failure leaves the flag
     * false, so the next switch tries again.
     */
    protected void initWebViewWorkaround() {
        if (AndroidApplication.webViewInitialized) {
            return;
        }
        try {
            new WebView(this.getApplicationContext());
            AndroidApplication.webViewInitialized = true;
        } catch (Exception e) {
            Log.e("AppInit", "Got exception while trying to instantiate WebView to avoid night mode issue. Ignoring problem.", e);
        }
    }

    /**
     * Compares this package with the system's current default SMS package.
     */
    public boolean isDefaultSmsApp() {
        return getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this));
    }

    /**
     * True only while the overflow popup exists and is on screen.
     */
    protected boolean isPopupShowing() {
        return menuPopup != null && menuPopup.isShowing();
    }

    /**
     * The same as requestPickImages, but asks the picker to show videos first and sets no image
     * limit.
     */
    protected void pickVideoFirst() {
        requestPermissions2(new PermissionCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    Intent intent = new Intent(getApplicationContext(), PickerActivity.class);
                    intent.putExtra("REQUEST_RESULT_CODE", 1005);
                    intent.putExtra("VIDEO_FIRST", true);
                    startActivityForResult(intent, 1005);
                }
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Returns whether this app is already the default SMS app. If it is not, it shows a dialog
     * whose OK button starts the system change-default request with code 2024, which
     * onActivityResult turns into an event. The return value reflects the state at call time, not
     * the user's later choice.
     */
    public boolean requestDefaultSmsApp(ActionType type) {
        String title;
        // The message names the blocked action. MARK_ALL_AS_READ and unlisted types share the
        // "modify" wording.
        switch (type) {
            case DELETE:
                title = String.format(getString(R.string.make_as_default_message), getString(R.string.delete_messages));
                break;
            case SEND:
                title = String.format(getString(R.string.make_as_default_message), getString(R.string.send_messages));
                break;
            case SHARE:
                title = String.format(getString(R.string.make_as_default_message), getString(R.string.share_messages));
                break;
            case MARK_ALL_AS_READ:
                title = String.format(getString(R.string.make_as_default_message), getString(R.string.modify_messages));
                break;
            default:
                title = String.format(getString(R.string.make_as_default_message), getString(R.string.modify_messages));
        }
        boolean isDefaultApp = getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this));
        if (!isDefaultApp) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.make_as_default_title)
                    .setMessage(title)
                    .setPositiveButton(R.string.ok_button_title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                final Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
                                startActivityForResult(intent, 2024);
                            } catch (Exception ex) {
                                // The error toast is skipped when the activity is already
                                // finishing.
                                if (isFinishing()) {
                                    return;
                                }
                                try {
                                    MessageUtils.showToast(BaseActivity.this, R.string.default_messaging_app_error);
                                } catch (Exception e) {
                                }
                                ex.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel_button_title, null);
            if (isFinishing()) {
                return isDefaultApp;
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                dialog = builder.show();
            } catch (Exception e) {
            }
        }
        return isDefaultApp;
    }

    /**
     * Asks only for the permissions not yet held. When all are already granted, or none are
     * passed, the callback runs at once with true. An error in the request stream reports false.
     */
    protected void requestPermissions2(PermissionCallback callback, String... perms) {
        List<String> missingPermissions = new ArrayList<>();
        for (String perm : perms) {
            if (!getPermissionHelper().isGranted(perm)) {
                missingPermissions.add(perm);
            }
        }

        int missingCount = missingPermissions.size();
        if (missingCount > 0) {
            String[] permArray = missingPermissions.toArray(new String[missingCount]);

            // RxPermissions' request emits one combined result, true only when every requested
            // permission was granted.
            getPermissionHelper().request(permArray).subscribe(new Observer<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Boolean result) {
                    callback.onResult(result);
                }

                @Override
                public void onError(Throwable e) {
                    callback.onResult(false);
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            callback.onResult(true);
        }
    }

    /**
     * Restyles the sun label when the sun switch changes and records the choice in pendingEndNight
     * or pendingStartNight. When checked, it tints the label with the primary color and moves the
     * picker to the sun time. When unchecked, it greys the label and icon.
     */
    public void bindSunsetLabel(TextView label, boolean isSunset, TimePicker timePicker, int[] sunsetLocal, ToggleableView toggle, boolean checked) {
        if (checked) {
            label.setTextColor(getPrimaryColor());
            label.setText(
                    MessageUtils.buildIconText(this,
                            getString(isSunset ? R.string.sunset_text : R.string.sunrise_text),
                            label.getTextSize(),
                            new String[]{isSunset ? "☾" : "☀"}, new int[]{isSunset ? R.drawable.ic_moon : R.drawable.ic_sun},
                            new int[]{getPrimaryColor()}));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The flag is raised around the programmatic hour change so the time-changed
                // listener does not toggle the switch back.
                suppressTimeChanges = true;
                timePicker.setHour(sunsetLocal[0]);
                suppressTimeChanges = false;
                timePicker.setMinute(sunsetLocal[1]);
            } else {
                suppressTimeChanges = true;
                timePicker.setCurrentHour(sunsetLocal[0]);
                suppressTimeChanges = false;
                timePicker.setCurrentMinute(sunsetLocal[1]);
            }
        } else {
            {
                label.setTextColor(ContextCompat.getColor(this, R.color.warm_grey));
                label.setText(
                        MessageUtils.buildIconText(this,
                                getString(isSunset ? R.string.sunset_text : R.string.sunrise_text),
                                label.getTextSize(),
                                new String[]{isSunset ? "☾" : "☀"}, new int[]{isSunset ? R.drawable.ic_moon : R.drawable.ic_sun},
                                new int[]{ContextCompat.getColor(this, R.color.warm_grey)}));
                // The icon is the first ImageSpan that buildIconText added. mutate() keeps the
                // grey tint from affecting other users of the same drawable. If the text has no
                // such span, the tint is skipped.
                try {
                    Spannable spanText = (Spannable) label.getText();
                    Drawable drawable = spanText.getSpans(0, spanText.length(), ImageSpan.class)[0].getDrawable();
                    drawable.mutate();
                    DrawableCompat.setTint(drawable, 0xFF888888);
                } catch (Exception e) {
                }
            }
        }
        if (isSunset) {
            pendingEndNight = checked;
        } else {
            pendingStartNight = checked;
        }
    }

    /**
     * Turns the picked hour and minute into today's date at that time with seconds zeroed. A pick
     * equal to epochTime's hour and minute shows the time_coflict toast and stops. For example,
     * picking 21:30 when epochTime is at 21:30 saves nothing.
     */
    public void saveSelectedTime(TimePicker timePicker, long epochTime, boolean customSunset, long previousTime, boolean opendromode, View dialogView) {
        Calendar cal = Calendar.getInstance();
        int newHour, newMin;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            newHour = timePicker.getHour();
            newMin = timePicker.getMinute();
        } else {
            newHour = timePicker.getCurrentHour();
            newMin = timePicker.getCurrentMinute();
        }

        Calendar selectedCal = Calendar.getInstance();
        selectedCal.setTimeInMillis(epochTime);

        if (newHour == selectedCal.get(Calendar.HOUR_OF_DAY) && newMin == selectedCal.get(Calendar.MINUTE)) {
            MessageUtils.showToast(this, R.string.time_coflict);
            return;
        }

        cal.set(Calendar.HOUR_OF_DAY, newHour);
        cal.set(Calendar.MINUTE, newMin);
        cal.set(Calendar.SECOND, 0);

        // This path only stores the time as pending and reopens the dark-mode dialog, whose OK
        // button commits it. opendromode false fills pendingStartTime and true fills
        // pendingEndTime.
        if (customSunset) {
            if (previousTime != cal.getTimeInMillis()) {
                if (!opendromode) {
                    pendingStartTime = cal.getTimeInMillis();
                } else {
                    pendingEndTime = cal.getTimeInMillis();
                }
            }

            showDarkModeAlert();
        } else {
            // This path saves straight away: a bound that follows the sun is stored as 0,
            // otherwise the picked time is stored. The timer is then reset and night mode
            // resynced, so the change takes effect at once.
            if (cal.getTimeInMillis() != previousTime) {
                ChatPreferences pref = ChatPreferences.getInstance(getApplicationContext());
                if (!opendromode) {
                    if (pendingStartNight) {
                        pref.setSunriseTime(0L);
                        DarkModeSchedule.sunriseTime = 0L;
                    } else {
                        pref.setSunriseTime(cal.getTimeInMillis());
                        DarkModeSchedule.sunriseTime = cal.getTimeInMillis();
                    }
                } else {
                    if (pendingEndNight) {
                        pref.setSunsetTime(0L);
                        DarkModeSchedule.sunsetTime = 0L;
                    } else {
                        pref.setSunsetTime(cal.getTimeInMillis());
                        DarkModeSchedule.sunsetTime = cal.getTimeInMillis();
                    }
                }
                if (nightModeTimer != null) {
                    nightModeTimer.reset();
                }
                onNightModeChanged();
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * The remembered dark-mode dialog choice, kept while the time picker is open. DEFAULT means
     * nothing is remembered.
     */
    enum NightModeOption {
        DEFAULT,
        AUTOMATIC_DARK,
        AUTOMATIC_LIGHT,
        MANUAL_DARK,
        MANUAL_LIGHT,
    }

    /**
     * Receives true when every requested permission is held or granted, and false otherwise.
     */
    public interface PermissionCallback {
        void onResult(boolean result);
    }

    /**
     * Called at the end of applyThemeColor with the background color that was applied.
     */
    protected void onThemeColorApplied(int themeColor) {
    }

    /**
     * Called by applyColorPreferences after each primary-color resolution, including fallbacks.
     */
    protected void onPrimaryColorChanged(int newColor) {
    }

    /**
     * Called after the dark-mode dialog's OK button has saved the mode and dismissed the dialog.
     */
    protected void onNightModeApplied(){
    }

    @Override
    public void forceReloadBlur(boolean result) {

    }
}
