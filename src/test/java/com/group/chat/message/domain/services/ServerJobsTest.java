package com.group.chat.message.domain.services;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.group.chat.message.FreshAppState;
import com.group.chat.message.R;
import com.group.chat.message.common.RichCommunicationDatabase;
import com.group.chat.message.domain.receivers.NetworkChangeReceiver;
import com.group.chat.message.domain.receivers.TimeChangeReceiver;
import com.group.chat.message.presentation.verify.VerifyActivity;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.stub.MessagingServer;
import com.group.chat.message.usecase.sync.ConnectionHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephony;

/** The status, time-change and verification jobs through the app's services and receivers, against stubs/' server. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private static final String A = "+12025550101";
    private static final String B = "+12025550102";

    private Application app;
    private MessagingServer server;
    private RichCommunicationDatabase db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new MessagingServer();
        System.setProperty("app.host", server.getUrl());
        RichCommunicationDatabase.instance = null;
        db = RichCommunicationDatabase.getInstance(app);
        ChatPreferences.getInstance(app).setReadReceipts(true);
        ChatPreferences.getInstance(app).acceptPrivacyPolicy(app);
    }

    @After
    public void tearDown() throws IOException {
        FreshAppState.closeScreens();
        server.close();
        System.clearProperty("app.host");
    }

    private void setOwnNumber(String number) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(number);
    }

    private boolean pending(int jobId) {
        return app.getSystemService(JobScheduler.class).getPendingJob(jobId) != null;
    }

    /** The status push (and pull below), run as the system runs the work the app queued. */
    public static void push() {
        Robolectric.buildService(PushStatusService.class).create().get().onHandleWork(new Intent());
    }

    public static void pull() {
        Robolectric.buildService(PullStatusService.class).create().get().onHandleWork(new Intent());
    }

    @Test
    public void timeChangeReschedulesAFailedPush() throws IOException {
        server.close();
        db.saveReceivedDoc(A, 2000, 1500, "2");
        Robolectric.buildService(PushStatusService.class).create().get().onHandleWork(new Intent());
        new TimeChangeReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        assertTrue(pending(2008));

        Robolectric.buildService(TimeChangeService.class).create().get().onHandleWork(new Intent());
        ShadowLooper.idleMainLooper(ConnectionHelper.retryDelay, TimeUnit.SECONDS);
        assertTrue(pending(2002));
    }

    @Test
    public void networkComingBackResendsAndListens() throws Exception {
        setOwnNumber(A);
        server.close();
        db.saveReceivedDoc(B, 2000, 1500, "2");
        Robolectric.buildService(PushStatusService.class).create().get().onHandleWork(new Intent());
        server = new MessagingServer();
        System.setProperty("app.host", server.getUrl());
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        new NetworkChangeReceiver().onReceive(app, connected);
        assertTrue(pending(2002));
        for (int i = 0; i < 100 && !server.isListening(A); i++) {
            Thread.sleep(50);
        }
        assertTrue(server.isListening(A));
    }

    /** Keeps the work JobIntentService enqueues, which Robolectric's scheduler drops. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class ShadowWorkScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final Map<Integer, Intent> work = new HashMap<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.put(job.getId(), item.getIntent());
            return super.enqueue(job, item);
        }
    }

    private Activity enterOnVerifyScreen(int button, String code) {
        Activity screen = Robolectric.buildActivity(VerifyActivity.class, VerifyActivity.createIntent(app).putExtra("phone", A)).setup().get();
        ((EditText) screen.findViewById(R.id.verify_code)).setText(code);
        screen.findViewById(button).performClick();
        return screen;
    }

    @Test
    @Config(shadows = ShadowWorkScheduler.class)
    public void phoneIsVerifiedOnItsScreenWithTheIssuedCodeAndAWrongCodeIsRefused() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimSerialNumber("8901");
        ShadowWorkScheduler.work.clear();
        enterOnVerifyScreen(R.id.verify_send, "");
        assertTrue(VerifyService.verifying);
        Robolectric.buildService(VerifyService.class).create().get().onHandleWork(ShadowWorkScheduler.work.get(2011));
        String code = server.codeFor(A);
        assertNotNull(code);

        assertTrue(enterOnVerifyScreen(R.id.verify_check, "123456".equals(code) ? "654321" : "123456").isFinishing());
        Robolectric.buildService(ValidateService.class).create().get().onHandleWork(ShadowWorkScheduler.work.get(2012));
        assertNull(db.getSimCredentials("8901")[1]);
        enterOnVerifyScreen(R.id.verify_check, code);
        Robolectric.buildService(ValidateService.class).create().get().onHandleWork(ShadowWorkScheduler.work.get(2012));
        assertNotNull(db.getSimCredentials("8901")[1]);
    }
}
