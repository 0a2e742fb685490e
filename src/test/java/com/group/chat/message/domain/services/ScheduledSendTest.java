package com.group.chat.message.domain.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Looper;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;
import com.google.gson.JsonObject;
import com.group.chat.message.domain.receivers.AlarmReceiver;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.stub.TelephonyProvider;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;

/** A message scheduled for later goes out when its alarm fires. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledSendTest {

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** The phone's SMS service, which SmsManager asks for the SIM that sends: the first one. */
    public static void installSmsService(Application app) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[]{ISms.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null));
    }

    @Test
    public void alarmSendsTheScheduledMessage() throws Exception {
        Robolectric.buildContentProvider(TelephonyProvider.class).create(TelephonyProvider.AUTHORITIES);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        Application app = RuntimeEnvironment.getApplication();
        installSmsService(app);
        JsonObject scheduled = new JsonObject();
        scheduled.addProperty("smsBody", "See you at six");
        scheduled.addProperty("senderNumber", "+12025550101");
        scheduled.addProperty("threadId", 7);
        ChatPreferences.getInstance(app).saveScheduledMessage(7, 42, scheduled);

        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("th_id", 7L).putExtra("msg_id", 42));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ScheduledService.class, started).create().startCommand(0, 1);

        // The library sends from a thread of its own once it has stored the message.
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        for (int i = 0; i < 100 && sms.getLastSentMultipartTextMessageParams() == null; i++) Thread.sleep(20);
        assertEquals("+12025550101", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("[See you at six]", sms.getLastSentMultipartTextMessageParams().getParts().toString());
        assertNull(ChatPreferences.getInstance(app).takeScheduledMessage(7, 42));
    }
}
