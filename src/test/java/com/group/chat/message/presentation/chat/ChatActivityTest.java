package com.group.chat.message.presentation.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.group.chat.message.AndroidApplication;
import com.group.chat.message.ChatNavigator;
import com.group.chat.message.R;
import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.presentation.chatpreference.ChatPreferencesActivity;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.settings.FreshPreferences;
import com.group.chat.message.settings.MessageThreads;
import com.group.chat.message.stub.TelephonyProvider;
import com.stfalcon.chatkit.messages.MessageInput;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

/** The conversation screen, opened as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    static final String ANN = "+12025550101";
    Application app = RuntimeEnvironment.getApplication();
    ContentResolver resolver = app.getContentResolver();

    @Before
    public void setUp() throws Exception {
        FreshPreferences.reset();
        Robolectric.buildContentProvider(TelephonyProvider.class).create(TelephonyProvider.AUTHORITIES);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        MessagesDataSource.sThreadId = -1;
    }

    long sms(String box, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", ANN);
        values.put("body", body);
        values.put("date", date);
        Cursor row = resolver.query(resolver.insert(Uri.parse("content://sms/" + box), values), null, null, null, null);
        row.moveToFirst();
        return row.getLong(row.getColumnIndex("thread_id"));
    }

    void contact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /** The message texts the list shows, bottom first. */
    static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && view.getId() == R.id.messageText) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    ChatActivity open(long thread) {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // the main screen's list, which the screen takes its thread from
        ((AndroidApplication) app).getAppComponent().messagesDataSource().getMessages(false)
                .addAll(new MessageThreads(launcher).emptyThreads(false).toList().blockingGet());
        new ChatNavigator().openChat(launcher, thread, -1, false, false, false, null, false, false);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    @Test
    public void opensThreadWithItsMessagesInOrder() {
        contact("Ann", ANN);
        long thread = sms("inbox", "Hello", 1000);
        sms("sent", "Hi Ann", 2000);
        ChatActivity screen = open(thread);
        assertEquals("Ann", screen.getSupportActionBar().getTitle().toString());
        assertEquals(List.of("Hi Ann", "Hello"), texts(screen.findViewById(R.id.messages_list)));
    }

    String column(String uri, String column) {
        Cursor row = resolver.query(Uri.parse(uri), new String[]{column}, null, null, "_id DESC");
        return row.moveToFirst() ? row.getString(0) : null;
    }

    @Test
    public void typedTextGoesOutAsSmsAndShowsSentOnceTheRadioAnswers() throws Exception {
        long thread = sms("inbox", "Hello", 1000);
        // the phone's SMS service, which SmsManager asks for the SIM that sends
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[]{ISms.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null));
        ChatActivity screen = open(thread);
        ((MessageInput) screen.findViewById(R.id.input)).a(true, "On my way");
        idle();

        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        for (int i = 0; i < 100 && radio.getLastSentMultipartTextMessageParams() == null; i++) Thread.sleep(20);
        ShadowSmsManager.TextMultipartParams out = radio.getLastSentMultipartTextMessageParams();
        assertEquals(ANN, out.getDestinationAddress());
        assertEquals("[On my way]", out.getParts().toString());
        assertEquals("On my way", column("content://sms", "body"));
        out.getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
        for (int i = 0; i < 100 && !"2".equals(column("content://sms", "type")); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("2", column("content://sms", "type"));
        assertEquals(List.of("On my way", "Hello"), texts(screen.findViewById(R.id.messages_list)));
    }

    @Test
    public void unsentTextIsKeptAsDraftOnLeaving() {
        ChatActivity screen = open(sms("inbox", "Hello", 1000));
        ((MessageInput) screen.findViewById(R.id.input)).getInputEditText().setText("Half a thought");
        idle();
        screen.onBackPressed();
        idle();
        assertEquals("Half a thought", ChatPreferences.getInstance(app).getDraft(screen.presenter2.getThread().getThreadId()));
    }

    @Test
    public void newMessageWithoutRecipientIsRefused() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        new ChatNavigator().composeMessage(launcher, null, null);
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        idle();
        MessageInput input = screen.findViewById(R.id.input);
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        input.a(true, "Hi");
        idle();
        assertEquals(app.getString(R.string.no_recipients_message), ShadowToast.getTextOfLatestToast());

        assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
    }

    @Test
    public void lookAppliedToThisChatShowsWhenItOpensAgain() {
        long thread = sms("sent", "Hi Ann", 2000);
        ChatActivity chat = open(thread);
        chat.onCustomMenuItemSelected(R.id.action_chat_preference);
        ChatPreferencesActivity look = Robolectric.buildActivity(ChatPreferencesActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        idle();
        ((ViewGroup) look.findViewById(R.id.bottom_navigation)).getChildAt(2).performClick();
        idle();
        ((RecyclerView) look.findViewById(R.id.sentRecyclerView)).findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        look.findViewById(R.id.button_apply).performClick();
        idle();

        View text = open(thread).findViewById(R.id.messages_list).findViewById(R.id.messageText);
        assertEquals(0xFFF44336, ((GradientDrawable) ((View) text.getParent()).getBackground()).getColor().getDefaultColor());
    }
}
