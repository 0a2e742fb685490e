package com.group.chat.message.domain.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.group.chat.message.event.BusEvent;
import com.group.chat.message.stub.TelephonyProvider;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reports on messages going out. */
@RunWith(RobolectricTestRunner.class)
public class OutgoingMessagesTest {

    DeliveryReportsTest.Events events = new DeliveryReportsTest.Events();

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void failedSmsIsMarkedFailedAndNotified() throws Exception {
        Robolectric.buildContentProvider(TelephonyProvider.class).create(TelephonyProvider.AUTHORITIES);
        Application app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(events);
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("address", "+12025550101");
        values.put("body", "Running late");
        Uri sms = resolver.insert(Uri.parse("content://sms/outbox"), values);

        app.sendOrderedBroadcast(new Intent(app.getPackageName() + ".SMS_SENT").setPackage(app.getPackageName())
                        .putExtra("message_uri", sms.toString()).putExtra("threadId", 1L).putExtra("message_body", "Running late"),
                null, null, null, SmsManager.RESULT_ERROR_NO_SERVICE, null, null);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (int i = 0; i < 100 && !("5".equals(DeliveryReportsTest.value(resolver, sms, "type"))
                && shadowOf(manager).size() == 1); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("5", DeliveryReportsTest.value(resolver, sms, "type"));
        Notification failed = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Message not sent", failed.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Running late", failed.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(events.types.contains(BusEvent.EventType.SMS_OR_MMS_FAILED));
        assertTrue(events.types.contains(BusEvent.EventType.UPDATE_MESSAGE));
    }

    @Test
    public void failedMmsGoesToTheFailedBoxAndIsNotified() throws Exception {
        Robolectric.buildContentProvider(TelephonyProvider.class).create(TelephonyProvider.AUTHORITIES);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Carrier");
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("msg_box", 4);
        Uri mms = resolver.insert(Uri.parse("content://mms"), values);

        // Code 2: the carrier's MMS server could not be reached with the APN set.
        app.sendOrderedBroadcast(new Intent("com.klinker.android.messaging.MMS_SENT").setPackage(app.getPackageName())
                .putExtra("content_uri", mms.toString()).putExtra("thread_id", 1L), null, null, null, 2, null, null);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (int i = 0; i < 100 && !("5".equals(DeliveryReportsTest.value(resolver, mms, "msg_box"))
                && shadowOf(manager).size() == 1); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("5", DeliveryReportsTest.value(resolver, mms, "msg_box"));
        assertEquals("The MMS settings (APN) for Carrier are not valid",
                shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
