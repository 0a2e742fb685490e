package com.group.chat.message.presentation.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.group.chat.message.R;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.domain.services.ChatHeadService;
import com.group.chat.message.domain.services.ChatHeadTest;
import com.group.chat.message.presentation.messenger.MessengerActivity;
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
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephony;

/** The compact chat screen the chat head's card opens. */
@RunWith(RobolectricTestRunner.class)
public class ChatHeadActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    ContentResolver resolver = app.getContentResolver();
    long thread;
    List<ActivityController<ChatHeadActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        FreshPreferences.reset();
        Robolectric.buildContentProvider(TelephonyProvider.class).create(TelephonyProvider.AUTHORITIES);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        ContentValues values = new ContentValues();
        values.put("address", "+12025550101");
        values.put("body", "Are you coming?");
        Cursor row = resolver.query(resolver.insert(Uri.parse("content://sms/inbox"), values), null, null, null, null);
        row.moveToFirst();
        thread = row.getLong(row.getColumnIndex("thread_id"));
        row.close();
    }

    @After
    public void tearDown() {
        for (ActivityController<ChatHeadActivity> screen : screens) screen.pause().stop().destroy();
        new ChatHeadTest().tearDown();
        RxJavaPlugins.reset();
    }

    /** The card for the thread, from NotificationService's popup, with three fast replies. */
    View card() throws Exception {
        ThreadModel model = ChatHeadTest.thread();
        model.setThreadId(thread);
        Intent start = new Intent(app, ChatHeadService.class).putExtra("thread", model)
                .putExtra("fast_replies", new String[]{"Yes", "No", "Later"}).putExtra("active", true);
        ChatHeadTest.start(start);
        return ChatHeadTest.card();
    }

    ChatHeadActivity open(Intent intent) {
        assertEquals(ChatHeadActivity.class.getName(), intent.getComponent().getClassName());
        screens.add(Robolectric.buildActivity(ChatHeadActivity.class, intent).setup());
        ChatHeadTest.idle(500);
        return screens.get(screens.size() - 1).get();
    }

    @Test
    public void aFastReplyGoesToTheThreadThroughTheConversationTransport() throws Exception {
        card().findViewById(R.id.fast_answer_1).performClick();
        ChatHeadActivity screen = open(shadowOf(app).getNextStartedActivity());
        assertTrue(ChatHeadTest.find(screen.findViewById(R.id.input), "Yes").isShown());
        ChatHeadTest.find(screen.findViewById(R.id.input), "➤").performClick();
        // The conversation screen's transport stores the reply in the thread as it sends it.
        String[] reply = {"Yes", String.valueOf(thread)};
        boolean stored = false;
        for (int i = 0; i < 100 && !stored; i++) {
            Thread.sleep(20);
            ChatHeadTest.idle(20);
            try (Cursor row = resolver.query(Uri.parse("content://sms"), null, "body = ? AND thread_id = ? AND type <> 1", reply, null)) {
                stored = row.moveToFirst();
            }
        }
        assertTrue(stored);
    }

    @Test
    public void expandingShowsTheThreadCollapsingBringsTheCardBackAndSwipingUpOpensTheMainScreen() throws Exception {
        View card = card();
        ChatHeadTest.swipe(card, card.findViewById(R.id.toolbar), -60);
        Intent compact = shadowOf(app).getNextStartedActivity();
        ChatHeadActivity screen = open(new Intent(compact));
        assertTrue(ChatHeadTest.find(screen.findViewById(R.id.messages_list), "Are you coming?").isShown());

        screen.findViewById(R.id.content_view).performClick();
        ChatHeadTest.idle(1000);
        Intent back = shadowOf(app).getNextStartedService();
        assertEquals(ChatHeadService.class.getName(), back.getComponent().getClassName());
        assertEquals(thread, back.<ThreadModel>getParcelableExtra("thread").getThreadId());

        screen = open(compact);
        View content = screen.findViewById(R.id.content_view);
        ChatHeadTest.swipe(content, content, -60);
        // The keyboard the screen opened with goes down.
        screen.chatScreen.onLayoutChanged(2000, 1000);
        screen.chatScreen.onLayoutChanged(2000, 2000);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MessengerActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(thread, main.getLongExtra("th_id", -1));
    }

    @Test
    public void leavingWithHomeHandsTheThreadBackToTheChatHead() throws Exception {
        card().findViewById(R.id.fast_answer_1).performClick();
        open(shadowOf(app).getNextStartedActivity());
        ActivityController<ChatHeadActivity> screen = screens.get(screens.size() - 1);
        screen.userLeaving().pause();
        Intent back = shadowOf(app).getNextStartedService();
        assertEquals(ChatHeadService.class.getName(), back.getComponent().getClassName());
        assertEquals(thread, back.<ThreadModel>getParcelableExtra("thread").getThreadId());
        screen.resume();
    }
}
