package com.group.chat.message.domain.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;


import com.group.chat.message.common.RichCommunicationDatabase;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.stub.TelephonyProvider;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Delivery reports for sent SMS and MMS. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryReportsTest {

    public static class Events {
        public final List<BusEvent.EventType> types = new ArrayList<>();

        @Subscribe
        public void on(BusEvent<?> event) {
            types.add(event.getType());
        }
    }

    static final String ANN = "+12025550101";

    Context context;
    ContentResolver resolver;
    Events events = new Events();

    @Before
    public void setUp() {
        Robolectric.buildContentProvider(TelephonyProvider.class).create(TelephonyProvider.AUTHORITIES);
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        RxJavaPlugins.reset();
    }

    static String value(ContentResolver resolver, Uri uri, String column) {
        try (Cursor row = resolver.query(uri, new String[]{column}, null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    @Test
    public void smsDeliveryReportMarksTheMessageDelivered() throws Exception {
        ContentValues values = new ContentValues();
        values.put("address", ANN);
        values.put("body", "hi");
        values.put("status", 32);
        Uri sms = resolver.insert(Uri.parse("content://sms/sent"), values);

        context.sendOrderedBroadcast(new Intent(context.getPackageName() + ".SMS_DELIVERED")
                .setPackage(context.getPackageName()).putExtra("message_uri", sms.toString()),
                null, null, null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();

        for (int i = 0; i < 100 && !(events.types.contains(BusEvent.EventType.UPDATE_MESSAGE)
                && "0".equals(value(resolver, sms, "status"))); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("0", value(resolver, sms, "status"));
        assertTrue(events.types.contains(BusEvent.EventType.UPDATE_MESSAGE));
    }

    @Test
    public void mmsDeliveryStampsTheRecipientAndTheMessage() {
        ContentValues pdu = new ContentValues();
        pdu.put("date", 1000L);
        pdu.put("msg_box", 2);
        Uri mms = resolver.insert(Uri.parse("content://mms"), pdu);
        ContentValues addr = new ContentValues();
        addr.put("address", ANN);
        addr.put("type", 151);
        resolver.insert(Uri.withAppendedPath(mms, "addr"), addr);
        RichCommunicationDatabase database = RichCommunicationDatabase.getInstance(context);
        database.markMessageSent(ANN, 900000);

        ArrayList<String> recipients = new ArrayList<>();
        recipients.add(ANN);
        new MmsDeliveredReceiver().onReceive(context, new Intent()
                .putStringArrayListExtra("recipients", recipients).putExtra("ct_l", mms).putExtra("d_tm", 900L));

        assertEquals("1000100", value(resolver, mms, "d_tm"));
        assertEquals(1000100, database.getOutgoingStatus(ANN).getAsJsonObject("0").get("1").getAsLong());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.types.contains(BusEvent.EventType.READ_RECEIPT));
    }
}
