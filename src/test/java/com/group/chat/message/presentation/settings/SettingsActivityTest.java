package com.group.chat.message.presentation.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.github.angads25.toggle.widget.LabeledSwitch;
import com.group.chat.message.ChatNavigator;
import com.group.chat.message.FreshAppState;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.services.DownloadService;
import com.group.chat.message.presentation.browser.BrowserActivity;
import com.group.chat.message.presentation.chatpreference.ChatPreferencesActivity;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.settings.FreshPreferences;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private Activity launcher;
    private SettingsActivity screen;
    private final List<ActivityController<SettingsActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        FreshPreferences.reset();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(Runnable::run));
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        for (ActivityController<SettingsActivity> controller : opened) controller.pause().stop().destroy();
        FreshAppState.closeScreens();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        RxJavaPlugins.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen as the main screen's menu opens it. */
    private RecyclerView open() {
        new ChatNavigator().openSettings(launcher);
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        opened.add(controller);
        screen = controller.get();
        idle();
        return screen.findViewById(R.id.settings_recycler_view);
    }

    /** The row with this title, laid out with all the others; null when it is hidden. */
    private static View row(RecyclerView list, int title) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        SettingsAdapter adapter = (SettingsAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getSettingTitle(i) == title) return list.findViewHolderForAdapterPosition(i).itemView;
        }
        return null;
    }

    private static boolean on(RecyclerView list, int title) {
        return ((LabeledSwitch) row(list, title).findViewById(R.id.settings_switch)).isOn();
    }

    private static void tap(RecyclerView list, int title) {
        row(list, title).performClick();
        idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void switchesAreStoredAndReadBack() {
        ChatPreferences prefs = ChatPreferences.getInstance(app);
        prefs.setRcsFeatures(true);
        ShadowSettings.setCanDrawOverlays(true);
        int[] titles = {R.string.enable_magic_cards, R.string.smart_replies, R.string.carrier_based_delivery_receipts,
                R.string.group_message, R.string.smart_notification, R.string.read_receipts, R.string.typing_indicator};
        boolean[] before = new boolean[titles.length];
        RecyclerView list = open();
        for (int i = 0; i < titles.length; i++) {
            before[i] = on(list, titles[i]);
            tap(list, titles[i]);
        }
        assertTrue(MessageUtils.actualMagicCardDisabled);
        assertTrue(prefs.isSrdEnabled());
        assertFalse(prefs.isCbdrEnabled());

        list = open();
        for (int i = 0; i < 5; i++) {
            assertEquals(screen.getString(titles[i]), !before[i], on(list, titles[i]));
        }
        // Read receipts and typing both off turn rich communication off, which hides them.
        assertFalse(prefs.isRcsEnabled());
        assertEquals(null, row(list, R.string.read_receipts));
    }

    @Test
    public void darkModeSwitchIsStoredAndApplied() {
        RecyclerView list = open();
        assertFalse(on(list, R.string.dark_mode));
        // AppCompat recreates the screen in the new mode.
        ((LabeledSwitch) row(list, R.string.dark_mode).findViewById(R.id.settings_switch)).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, ChatPreferences.getInstance(app).getNewMessageCount());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void fontSizeIsOneOfFourAndShownBack() {
        tap(open(), R.string.text_font_size);
        assertEquals(4, dialog().getListView().getCount());
        shadowOf(dialog().getListView()).performItemClick(3);
        assertEquals(3, ChatPreferences.getInstance(app).getFontSize());

        TextView subtitle = row(open(), R.string.text_font_size).findViewById(R.id.subtitle_text);
        assertEquals(screen.getString(R.string.large_text), subtitle.getText().toString());
    }

    @Test
    public void chatBackgroundOpensTheAppearanceOfAllChats() {
        tap(open(), R.string.change_chat_background);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatPreferencesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(-1, next.getLongExtra("th_id", 0));
        assertFalse(next.getBooleanExtra("is_chat", true));
    }

    @Test
    public void titleStaysOnceTheToolbarIsTheActionBar() {
        open();
        assertEquals(app.getString(R.string.settings_title), screen.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void notificationSoundOpensTheCommonChannel() {
        tap(open(), R.string.default_notification_ringtone);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, next.getAction());
        assertEquals("conversation.common", next.getStringExtra(Settings.EXTRA_CHANNEL_ID));
    }

    @Test
    public void emojiModelIsDeletedAndPredictionThenOffersTheDownload() throws Exception {
        File model = new File(app.getDir("model", Context.MODE_PRIVATE), "royeqjwdjzudgxpno.pb");
        assertTrue(model.createNewFile());
        RecyclerView list = open();
        assertTrue(on(list, R.string.emoji_prediction));

        tap(list, R.string.delete_emoji_model);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(model.exists());
        assertFalse(ChatPreferences.getInstance(app).isEmojiEnabled());
        assertEquals(null, row(list, R.string.delete_emoji_model));
        assertFalse(on(list, R.string.emoji_prediction));

        tap(list, R.string.emoji_prediction);
        // Robolectric's data partition reports no free space: the low storage warning comes first.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(DownloadService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bugReportDialogLinksThePrivacyPolicyAndEmail() {
        tap(open(), R.string.report_bug);
        TextView message = (TextView) shadowOf(dialog()).getView();
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        links[0].onClick(message);
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(screen.getString(R.string.info_url), browser.getDataString());

        tap((RecyclerView) screen.findViewById(R.id.settings_recycler_view), R.string.report_bug);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent email = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertNotEquals(null, email.getStringExtra(Intent.EXTRA_TEXT));
    }
}
