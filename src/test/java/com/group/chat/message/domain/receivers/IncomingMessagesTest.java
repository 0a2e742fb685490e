package com.group.chat.message.domain.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;

import com.group.chat.message.domain.services.NotificationService;
import com.group.chat.message.stub.TelephonyProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.mms.pdu_alt.CharacterSets;
import com.google.android.mms.pdu_alt.EncodedStringValue;
import com.google.android.mms.pdu_alt.PduBody;
import com.google.android.mms.pdu_alt.PduComposer;
import com.google.android.mms.pdu_alt.PduHeaders;
import com.google.android.mms.pdu_alt.PduPart;
import com.google.android.mms.pdu_alt.SendReq;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** Messages that come in: SMS and MMS. */
@RunWith(RobolectricTestRunner.class)
public class IncomingMessagesTest {

    Context context;
    ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.buildContentProvider(TelephonyProvider.class).create(TelephonyProvider.AUTHORITIES);
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    /** An m-notification-ind from +12025550101 for an MMS waiting at the given location. */
    static byte[] notificationInd(String location) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String from = "+12025550101/TYPE=PLMN";
        pdu.write(0x8C); pdu.write(0x82);
        pdu.write(0x98); pdu.writeBytes("t1\0".getBytes());
        pdu.write(0x8D); pdu.write(0x92);
        pdu.write(0x89); pdu.write(from.length() + 2); pdu.write(0x80); pdu.writeBytes((from + "\0").getBytes());
        pdu.write(0x8A); pdu.write(0x80);
        pdu.writeBytes(new byte[]{(byte) 0x8E, 2, 0x03, (byte) 0xE8});
        pdu.writeBytes(new byte[]{(byte) 0x88, 5, (byte) 0x81, 3, 0x01, 0x51, (byte) 0x80});
        pdu.write(0x83); pdu.writeBytes((location + "\0").getBytes());
        return pdu.toByteArray();
    }

    @Test
    public void downloadedMmsIsStoredAndNotified() throws Exception {
        // A retrieve-conf as the MMS server sends it: composed as a send-req, then retyped.
        SendReq message = new SendReq();
        message.setFrom(new EncodedStringValue("+12025550101"));
        message.addTo(new EncodedStringValue("+12025550100"));
        message.setDate(1700000000L);
        PduPart text = new PduPart();
        text.setContentType("text/plain".getBytes());
        text.setContentLocation("text.txt".getBytes());
        text.setCharset(CharacterSets.UTF_8);
        text.setData("Hello from MMS".getBytes());
        PduBody body = new PduBody();
        body.addPart(text);
        message.setBody(body);
        byte[] pdu = new PduComposer(context, message).make();
        pdu[1] = (byte) PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF;
        File file = new File(context.getCacheDir(), "m1.pdu");
        Files.write(file.toPath(), pdu);

        context.sendBroadcast(new Intent("com.klinker.android.messaging.MMS_RECEIVED").setPackage(context.getPackageName())
                .putExtra("file_path", file.getPath()).putExtra("location_url", "http://mmsc.example/m1"));
        shadowOf(Looper.getMainLooper()).idle();

        // The library stores it, then hands its uri to MMSReceiver, which has NotificationService tell the user.
        Intent notify = null;
        for (int i = 0; i < 100 && notify == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            notify = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        Robolectric.buildService(NotificationService.class, notify).create().startCommand(0, 1);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        for (int i = 0; i < 100 && shadowOf(manager).size() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("+1 202-555-0101", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello from MMS", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void wapPushStoresTheMmsNotification() throws Exception {
        context.sendBroadcast(new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION)
                .setType("application/vnd.wap.mms-message").setClass(context, PushReceiver.class)
                .putExtra("data", notificationInd("http://mmsc.example/m2")));
        shadowOf(Looper.getMainLooper()).idle();

        String location = null;
        for (int i = 0; i < 100 && location == null; i++) {
            try (Cursor row = resolver.query(Uri.parse("content://mms"), new String[]{"ct_l"}, "m_type = 130", null, null)) {
                location = row.moveToFirst() ? row.getString(0) : null;
            }
            Thread.sleep(20);
        }
        assertEquals("http://mmsc.example/m2", location);
    }
}
