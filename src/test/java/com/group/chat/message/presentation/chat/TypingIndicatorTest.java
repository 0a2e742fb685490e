package com.group.chat.message.presentation.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.group.chat.message.AndroidApplication;
import com.group.chat.message.ChatNavigator;
import com.group.chat.message.FreshAppState;
import com.group.chat.message.domain.receivers.IncomingSmsTest;
import com.group.chat.message.domain.receivers.SMSReceiver;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.settings.FreshPreferences;
import com.group.chat.message.settings.MessageThreads;
import com.group.chat.message.stub.MessagingServer;
import com.group.chat.message.stub.TelephonyProvider;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephony;

/** The other side's typing, relayed by stubs' server over the typing socket, shows on the open conversation until her message comes in. */
@RunWith(RobolectricTestRunner.class)
public class TypingIndicatorTest {
    private static final String ANN = "+12025550101", ME = "+12025550102";
    private MessagingServer server;

    @After
    public void tearDown() throws Exception {
        FreshAppState.closeScreens();
        RxJavaPlugins.reset();
        server.close();
    }

    @Test
    public void theOtherSidesTypingShowsTheIndicatorUntilHerMessageComesIn() throws Exception {
        server = new MessagingServer(8765);
        Application app = RuntimeEnvironment.getApplication();
        FreshPreferences.reset();
        ChatPreferences.getInstance(app).setTypingIndicator(true);
        Robolectric.buildContentProvider(TelephonyProvider.class).create(TelephonyProvider.AUTHORITIES);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(ME);
        ContentValues values = new ContentValues();
        values.put("address", ANN);
        values.put("body", "Hello");
        values.put("date", 1000L);
        Cursor row = app.getContentResolver().query(app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values), null, null, null, null);
        row.moveToFirst();
        long thread = row.getLong(row.getColumnIndex("thread_id"));

        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ((AndroidApplication) app).getAppComponent().messagesDataSource().getMessages(false)
                .addAll(new MessageThreads(launcher).emptyThreads(false).toList().blockingGet());
        new ChatNavigator().openChat(launcher, thread, -1, false, false, false, null, false, false);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebSocket ann = new OkHttpClient().newWebSocket(new Request.Builder().url("ws://127.0.0.1:8765").build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, String text) {
                if ("0".equals(text)) socket.send("{\"t\":\"" + ANN + ME + "\",\"a\":[\"" + ANN + "\",\"x\"]}");
            }
        });
        MessagesListAdapter<?> list = (MessagesListAdapter<?>) ((MessagesList) screen.findViewById(com.group.chat.message.R.id.messages_list)).getAdapter();
        for (int i = 0; i < 100 && list.f("typing_indicator.gif") < 0; i++) {
            ann.send("1");
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(list.f("typing_indicator.gif") >= 0);
        ann.close(1000, null);

        // Her message comes in ("Hi", as the radio delivers it): it takes the indicator's place.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION).setClass(app, SMSReceiver.class)
                .putExtra("pdus", new Object[]{IncomingSmsTest.hex("00040B912120550501F1000042216180000000" + "02C834")}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.f("typing_indicator.gif") < 0);
        assertEquals(List.of("Hi", "Hello"), ChatActivityTest.texts(screen.findViewById(com.group.chat.message.R.id.messages_list)));
    }
}
