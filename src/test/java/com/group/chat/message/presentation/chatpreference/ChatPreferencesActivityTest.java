package com.group.chat.message.presentation.chatpreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.group.chat.message.ChatNavigator;
import com.group.chat.message.FreshAppState;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.ChatPreference;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.settings.FreshPreferences;
import com.group.chat.message.stub.MessagingServer;
import com.picker.gallery.model.GalleryData;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatPreferencesActivityTest {

    private static final int RED = 0xFFF44336;

    @Before
    public void freshPreferences() throws Exception {
        FreshPreferences.reset();
    }

    @After
    public void tearDown() {
        FreshAppState.closeScreens();
    }

    /** The screen as the app opens it for all chats (threadId -1, no chat). */
    private ChatPreferencesActivity open() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        new ChatNavigator().openChatPreferences(launcher, -1, false, false);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        ChatPreferencesActivity screen = Robolectric.buildActivity(ChatPreferencesActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View list, int position) {
        ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static void tab(ChatPreferencesActivity screen, int index) {
        ((ViewGroup) screen.findViewById(R.id.bottom_navigation)).getChildAt(index).performClick();
        idle();
    }

    private static ChatPreference saved(String key) {
        return ChatPreferences.getInstance(RuntimeEnvironment.getApplication()).getChatPreference(new Gson(), key);
    }

    private static File wallpaperOnDisk(String name) throws Exception {
        File file = MessageUtils.getWallpaperFile(RuntimeEnvironment.getApplication(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1});
        }
        return file;
    }

    @Test
    public void pickedPrimaryColourRecoloursThePreviewAndIsApplied() {
        ChatPreferencesActivity screen = open();
        tap(screen.findViewById(R.id.primary_color_recycler_view), 2);
        assertEquals(RED, screen.getWindow().getStatusBarColor());

        screen.findViewById(R.id.button_apply).performClick();
        idle();
        assertEquals(RED, Color.parseColor(saved("common").getThemeColor()));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void primaryColourFromThePickerRecoloursThePreview() {
        ChatPreferencesActivity screen = open();
        tap(screen.findViewById(R.id.primary_color_recycler_view), 0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.colorHex)).setText("123456");
        idle();
        assertEquals(0xFF123456, screen.getWindow().getStatusBarColor());
    }

    @Test
    public void bundledWallpaperNotYetOnDiskIsNotApplied() {
        ChatPreferencesActivity screen = open();
        tab(screen, 1);
        ViewPager pager = screen.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        screen.findViewById(R.id.button_apply).performClick();
        idle();
        assertFalse(screen.isFinishing());
        assertNull(saved("common"));
    }

    @Test
    public void bundledWallpaperNotOnDiskIsFetchedFromThisMachine() throws Exception {
        MessagingServer server = MessagingServer.start(0);
        // its blurred copy can't be written: that failure reaches the screen's observer, not the app's crash handler
        MessageUtils.getBlurredImageFile(RuntimeEnvironment.getApplication(), "x/wallpaper_sand.jpg").mkdirs();
        List<Throwable> undelivered = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(undelivered::add);
        try {
            ChatPreferencesActivity screen = open();
            tab(screen, 1);
            ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2);
            File file = MessageUtils.getWallpaperFile(RuntimeEnvironment.getApplication(), "wallpaper_sand.jpg");
            for (int i = 0; i < 200 && !file.exists(); i++) {
                Thread.sleep(50);
                idle();
            }
            screen.findViewById(R.id.button_apply).performClick();
            idle();
            assertEquals(file.getAbsolutePath(), saved("common").getUri());
            assertEquals(List.of(), undelivered);
        } finally {
            RxJavaPlugins.reset();
            server.close();
            System.clearProperty("app.host");
        }
    }

    @Test
    public void galleryImageAndBackgroundColourAreApplied() throws Exception {
        ChatPreferencesActivity screen = open();
        tab(screen, 1);
        View gallery = ((RecyclerView) screen.findViewById(R.id.preferences_list)).findViewHolderForAdapterPosition(0).itemView;
        gallery.findViewById(R.id.color_picker).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        tap(sheet.findViewById(R.id.color_recycler_view), 1);
        assertEquals(RED, screen.presenter.getBackgroundColorValue());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        gallery.findViewById(R.id.image_picker).performClick();
        idle();
        File image = wallpaperOnDisk("picked.jpg");
        ArrayList<GalleryData> media = new ArrayList<>();
        media.add(new GalleryData(image.getAbsolutePath()));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("MEDIA", media));
        screen.findViewById(R.id.button_apply).performClick();
        idle();
        assertEquals(image.getAbsolutePath(), saved("common").getUri());
    }

    @Test
    public void backAfterPickingOnlyABackgroundColourAsksToSaveIt() {
        ChatPreferencesActivity screen = open();
        tab(screen, 1);
        View gallery = ((RecyclerView) screen.findViewById(R.id.preferences_list)).findViewHolderForAdapterPosition(0).itemView;
        gallery.findViewById(R.id.color_picker).performClick();
        idle();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.color_recycler_view), 1);
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(RED, Color.parseColor(saved("common").getUri()));
    }

    @Test
    public void resetThenApplyStoresNoWallpaper() throws Exception {
        ChatPreference common = new ChatPreference();
        common.setUri(wallpaperOnDisk("picked.jpg").getAbsolutePath());
        common.setLocal(true);
        ChatPreferences.getInstance(RuntimeEnvironment.getApplication()).saveChatPreference(new Gson(), "common", common);
        ChatPreferencesActivity screen = open();
        tab(screen, 1);
        screen.findViewById(R.id.button_reset).performClick();
        screen.findViewById(R.id.button_apply).performClick();
        idle();
        assertNull(saved("common"));
    }

    @Test
    public void bubbleColoursAreApplied() {
        ChatPreferencesActivity screen = open();
        tab(screen, 2);
        tap(screen.findViewById(R.id.sentRecyclerView), 2);
        tap(screen.findViewById(R.id.received_recycler_view), 3);
        screen.findViewById(R.id.button_apply).performClick();
        idle();
        assertEquals(RED, Color.parseColor(saved("common").getSentBubbleColor()));
        assertEquals(0xFFE91E63, Color.parseColor(saved("common").getReceivedBubbleColor()));
    }

    @Test
    public void applyingToAllChatsCanResetTheChatsWithTheirOwn() {
        ChatPreference own = new ChatPreference();
        own.setUri("#000000");
        own.setName("Ada");
        ChatPreferences.getInstance(RuntimeEnvironment.getApplication()).saveChatPreference(new Gson(), "7", own);
        ChatPreferencesActivity screen = open();
        tap(screen.findViewById(R.id.primary_color_recycler_view), 2);
        screen.findViewById(R.id.button_apply).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(saved("7"));
        assertEquals(RED, Color.parseColor(saved("common").getThemeColor()));
    }

    @Test
    public void resetAllAsksThenClearsTheSavedAppearance() {
        ChatPreference common = new ChatPreference();
        common.setUri("#000000");
        ChatPreferences.getInstance(RuntimeEnvironment.getApplication()).saveChatPreference(new Gson(), "common", common);
        ChatPreferencesActivity screen = open();
        shadowOf(screen).clickMenuItem(R.id.action_reset_all);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(saved("common"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backWithUnsavedChangesAsksToSaveOrDiscard() {
        ChatPreferencesActivity screen = open();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        screen = open();
        tap(screen.findViewById(R.id.primary_color_recycler_view), 2);
        screen.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertNull(saved("common"));

        screen = open();
        tap(screen.findViewById(R.id.primary_color_recycler_view), 2);
        screen.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(RED, Color.parseColor(saved("common").getThemeColor()));
    }
}
