package com.group.chat.message.domain.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;

import androidx.core.app.RemoteInput;

import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.domain.services.ScheduledSendTest;
import com.group.chat.message.settings.ThreadDataSource;
import com.group.chat.message.stub.TelephonyProvider;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/** Conversation notifications: shown, answered and dismissed. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    static ThreadModel thread(long id, String name, String number) {
        ThreadModel thread = new ThreadModel(id);
        ContactModel contact = new ContactModel();
        contact.setDisplayName(name);
        contact.setPhoneNumber(number);
        thread.addContacts(contact);
        return thread;
    }

    static void received(Application app, ThreadModel thread, String text) {
        MessageModel message = new MessageModel(thread.getThreadId());
        message.setType(1);
        MessageUtils.showMessageNotification(app, thread, message, null, text, new String[0], false, false, true);
    }

    @Test
    public void dismissingTheLastButOneConversationTakesTheSummaryAway() throws Exception {
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        received(app, thread(3, "Ann", "+12025550101"), "Hi");
        received(app, thread(4, "Bob", "+12025550102"), "Yo");
        MessageUtils.refreshNotifications(app, false);
        assertEquals(3, shadowOf(manager).getAllNotifications().size());

        PendingIntent dismissed = shadowOf(manager).getNotification(4).deleteIntent;
        manager.cancel(4);
        dismissed.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("Ann", shadowOf(manager).getNotification(3).extras.getCharSequence("android.title").toString());
    }

    @Test
    public void replyFromTheNotificationSendsItAndReadsTheThread() throws Exception {
        Robolectric.buildContentProvider(TelephonyProvider.class).create(TelephonyProvider.AUTHORITIES);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        ScheduledSendTest.installSmsService(app);
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
        ContentValues values = new ContentValues();
        values.put("address", "+12025550101");
        values.put("body", "Hi");
        Uri hi = app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
        ThreadModel ann = thread(ThreadDataSource.getThreadId(app, "+12025550101"), "Ann", "+12025550101");
        received(app, ann, "Hi");

        replyFromTheNotification("On my way");

        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        for (int i = 0; i < 100 && sms.getLastSentMultipartTextMessageParams() == null; i++) Thread.sleep(20);
        assertEquals("+12025550101", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("[On my way]", sms.getLastSentMultipartTextMessageParams().getParts().toString());
        assertEquals("1", DeliveryReportsTest.value(app.getContentResolver(), hi, "read"));
    }

    @Test
    public void aBlankReplyFromTheNotificationSendsNothing() throws Exception {
        Robolectric.buildContentProvider(TelephonyProvider.class).create(TelephonyProvider.AUTHORITIES);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        ScheduledSendTest.installSmsService(app);
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
        String number = "+12025550177";
        received(app, thread(ThreadDataSource.getThreadId(app, number), "Cy", number), "Hi");

        replyFromTheNotification("  ");

        // Sends of earlier tests may still land here, so only one to this number counts.
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        for (int i = 0; i < 50 && (sms.getLastSentMultipartTextMessageParams() == null
                || !number.equals(sms.getLastSentMultipartTextMessageParams().getDestinationAddress())); i++) Thread.sleep(20);
        assertTrue(sms.getLastSentMultipartTextMessageParams() == null
                || !number.equals(sms.getLastSentMultipartTextMessageParams().getDestinationAddress()));
    }

    /** Types text into the notification's reply action and sends it, as the user does. */
    private void replyFromTheNotification(String text) throws Exception {
        Bundle typed = new Bundle();
        typed.putCharSequence("message", text);
        Intent typedIn = new Intent();
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("message").build()}, typedIn, typed);
        app.getSystemService(NotificationManager.class).getActiveNotifications()[0].getNotification()
                .actions[0].actionIntent.send(app, 0, typedIn);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
