package com.group.chat.message.domain.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Telephony;

import com.group.chat.message.domain.services.NotificationService;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.stub.TelephonyProvider;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** An SMS handed to the default SMS app. */
@RunWith(RobolectricTestRunner.class)
public class IncomingSmsTest {

    DeliveryReportsTest.Events events = new DeliveryReportsTest.Events();

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        RxJavaPlugins.reset();
    }

    public static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    @Test
    public void smsIsStoredPostedAndNotifiedWithTheContactsName() {
        Robolectric.buildContentProvider(TelephonyProvider.class).create(TelephonyProvider.AUTHORITIES);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS);
        EventBus.getDefault().register(events);
        ContentValues ann = new ContentValues();
        ann.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Ann");
        ann.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+12025550101");
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ann);

        // An SMS-DELIVER from +12025550101, "Hi" in the GSM 7-bit alphabet.
        byte[] pdu = hex("00040B912120550501F1000042216180000000" + "02C834");
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION).setClass(app, SMSReceiver.class)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Hi", DeliveryReportsTest.value(app.getContentResolver(), Uri.parse("content://sms/inbox"), "body"));
        assertTrue(events.types.contains(BusEvent.EventType.MESSAGE));
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Ann", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hi", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The suggestion path's replies are offered in the reply field.
        assertEquals("[Sounds good, Really?, I'm not sure]",
                Arrays.toString(shown.actions[0].getRemoteInputs()[0].getChoices()));
    }
}
