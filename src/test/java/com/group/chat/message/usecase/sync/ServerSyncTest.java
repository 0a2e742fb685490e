package com.group.chat.message.usecase.sync;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.telephony.TelephonyManager;


import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.group.chat.message.settings.TimeSyncClient;
import com.group.chat.message.stub.MessagingServer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.TestObserver;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Read receipts, the listening socket and phone verification against the server replacement in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {
    private static final String A = "+12025550101";
    private static final String B = "+12025550102";

    private Context context;
    private MessagingServer server;
    private TimeSyncClient client;
    private ConnectionHelper helper;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new MessagingServer();
        System.setProperty("app.host", server.getUrl());
        client = new TimeSyncClient(new Gson(), context, null, new OkHttpClient());
        helper = new ConnectionHelper(AndroidSchedulers.mainThread(), client);
    }

    @After
    public void tearDown() throws IOException {
        server.close();
        System.clearProperty("app.host");
    }

    private void setOwnNumber(String number) {
        shadowOf(context.getSystemService(TelephonyManager.class)).setLine1Number(number);
    }

    private JobScheduler jobs() {
        return context.getSystemService(JobScheduler.class);
    }

    @Test
    public void timeChangeReschedulesTheFailedPush() throws IOException {
        server.close();
        TestObserver<JsonObject> failed = new TestObserver<>();
        helper.sendRequest(ConnectionHelper.RequestType.PUSH, new JsonObject(), failed);
        failed.assertError(IOException.class);

        helper.clearPending();
        ShadowLooper.idleMainLooper(ConnectionHelper.retryDelay, TimeUnit.SECONDS);
        assertNull(jobs().getPendingJob(2002));
        helper.reschedule();
        ShadowLooper.idleMainLooper(ConnectionHelper.retryDelay, TimeUnit.SECONDS);
        assertNotNull(jobs().getPendingJob(2002));
    }

    @Test
    public void listeningDeviceIsAskedToPullWhenAReceiptForItArrives() throws Exception {
        setOwnNumber(A);
        for (int i = 0; i < 100 && !server.isListening(A); i++) {
            helper.startListening();
            Thread.sleep(50);
        }
        assertTrue(server.isListening(A));

        // A receipt for A's message makes the server ask A to pull.
        setOwnNumber(B);
        JsonObject push = new JsonObject();
        push.add("r", new JsonObject());
        push.getAsJsonObject("r").add(A, new JsonObject());
        helper.sendRequest(ConnectionHelper.RequestType.PUSH, push, new TestObserver<>());
        for (int i = 0; i < 100 && jobs().getPendingJob(2003) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(jobs().getPendingJob(2003));
    }
}
