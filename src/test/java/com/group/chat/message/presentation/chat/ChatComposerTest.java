package com.group.chat.message.presentation.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.group.chat.message.ChatNavigator;
import com.group.chat.message.FreshAppState;
import com.group.chat.message.R;
import com.group.chat.message.settings.FreshPreferences;
import com.group.chat.message.stub.MessagingServer;
import com.group.chat.message.stub.TelephonyProvider;
import com.stfalcon.chatkit.messages.MessageInput;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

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

/** The composer's content parts in a conversation: emoji panel and search, stickers, GIFs, emoji for typed words. */
@RunWith(RobolectricTestRunner.class)
public class ChatComposerTest {
    private MessagingServer server;
    private String host;
    private ActivityController<ChatActivity> chat;

    @Before
    public void setUp() throws Exception {
        FreshPreferences.reset();
        Robolectric.buildContentProvider(TelephonyProvider.class).create(TelephonyProvider.AUTHORITIES);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS);
        // The GIF and sticker API answers from stubs' placeholder GIFs: cat_kitty, dog_puppy, heart_love, pizza_food.
        server = MessagingServer.start(0);
        host = System.getProperty("app.host");
    }

    @After
    public void tearDown() throws Exception {
        chat.pause().stop().destroy();
        FreshAppState.closeScreens();
        server.close();
        System.clearProperty("app.host");
    }

    private ChatActivity open() {
        ContentValues values = new ContentValues();
        values.put("address", "+15550001");
        values.put("body", "Lunch at noon?");
        values.put("date", 1000L);
        Uri sms = RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(sms, null, null, null, null);
        row.moveToFirst();
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        new ChatNavigator().openChat(launcher, row.getLong(row.getColumnIndex("thread_id")), -1, false, false, false, null, false, false);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().visible();
        ChatActivity screen = chat.get();
        idle();
        return screen;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Opens the emoji panel with the input's smiley button and picks one of its tabs. */
    private static View panel(ChatActivity screen, String tab) {
        withText(screen.findViewById(R.id.input), "☺").performClick();
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        if (tab != null) withText(panel, tab).performClick();
        idle();
        return panel;
    }

    private static void tapItem(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    private static String typed(ChatActivity screen) {
        return ((MessageInput) screen.findViewById(R.id.input)).getInputEditText().getText().toString();
    }

    private static String attached(ChatActivity screen) {
        return ((MessageInput) screen.findViewById(R.id.input)).getAttachments().get(0).getContent();
    }

    @Test
    public void emojiPanelTypesThePickedEmoji() {
        ChatActivity screen = open();
        GridView emojis = (GridView) ((ViewGroup) ((ViewGroup) panel(screen, null)).getChildAt(1)).getChildAt(0);
        emojis.performItemClick(null, 2, 2);
        assertEquals("😍", typed(screen));
    }

    @Test
    public void emojiSearchTabFindsAndTypesAnEmoji() throws Exception {
        ChatActivity screen = open();
        panel(screen, "☺");
        ((EditText) screen.findViewById(R.id.emoji_search_edit_text)).setText("heart");
        RecyclerView results = screen.findViewById(R.id.search_recycler_view);
        await(() -> results.getAdapter().getItemCount() == 1);
        tapItem(results, 0);
        assertEquals("❤️", typed(screen));
    }

    @Test
    public void stickerTabListsSearchesAndSendsTheStickerAsMms() throws Exception {
        ChatActivity screen = open();
        panel(screen, "Stickers");
        RecyclerView results = screen.findViewById(R.id.search_recycler_view);
        await(() -> results.getAdapter().getItemCount() == 4);
        ((EditText) screen.findViewById(R.id.emoji_search_edit_text)).setText("kit");
        await(() -> results.getAdapter().getItemCount() == 1);
        tapItem(results, 0);
        assertEquals(host + "media/cat_kitty/200w_d.gif", attached(screen));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        ChatAttachmentsTest.send(screen);
        assertEquals(List.of("application/smil", "image/gif"), ChatAttachmentsTest.sentByRadio(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void gifTabListsTrendingSearchesAndAttachesTheGif() throws Exception {
        ChatActivity screen = open();
        panel(screen, "GIF");
        GridView gifs = (GridView) ((ViewGroup) screen.findViewById(R.id.gif_grid_view_parent)).getChildAt(0);
        await(() -> gifs.getAdapter().getCount() == 4);
        assertEquals(host + "media/cat_kitty/200w_d.gif", ((com.vanniktech.emoji.model.Emoji) gifs.getAdapter().getItem(0)).getUrl());
        ((EditText) screen.findViewById(R.id.emoji_search_edit_text)).setText("pizza");
        await(() -> gifs.getAdapter().getCount() == 1);
        gifs.getAdapter().getView(0, null, gifs).findViewById(com.vanniktech.emoji.R.id.gif_image).performClick();
        assertEquals(host + "media/pizza_food/200w_d.gif", attached(screen));
    }

    @Test
    public void typedPhraseIsMarkedAndSwappedForThePickedEmoji() throws Exception {
        ChatActivity screen = open();
        EditText input = ((MessageInput) screen.findViewById(R.id.input)).getInputEditText();
        input.setText("I want ice cream");
        await(() -> input.getText().getSpans(0, input.length(), ClickableSpan.class).length > 0);
        input.getText().getSpans(0, input.length(), ClickableSpan.class)[0].onClick(input);
        View overlay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        withText(overlay, "🍨").performClick();
        assertEquals("I want 🍨", typed(screen));
    }

    @Test
    public void suggestionBarOffersTheWordsEmojiOnceTheModelIsThere() throws Exception {
        ChatActivity screen = open();
        EditText input = ((MessageInput) screen.findViewById(R.id.input)).getInputEditText();
        TextView first = screen.findViewById(R.id.button1);
        input.setText("I love pizza");
        await(() -> !first.getText().toString().isEmpty());
        assertEquals("", first.getText().toString());

        File model = new File(screen.getDir("model", Context.MODE_PRIVATE), "royeqjwdjzudgxpno.pb");
        assertTrue(model.createNewFile());
        input.setText("I love pizza");
        await(() -> !first.getText().toString().isEmpty());
        input.setSelection(input.length());
        first.performClick();
        assertEquals("I love pizza🍕", typed(screen));
    }
}
