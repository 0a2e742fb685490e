package com.group.chat.message.domain.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.stub.MessagingServer;
import com.group.chat.message.stub.TelephonyProvider;
import com.group.chat.message.view.ProviderWebView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** NotificationService's tile path: a received message's tiles, from stubs' tile backend, kept for the message. */
@RunWith(RobolectricTestRunner.class)
public class NotifiedTilesTest {
    private MessagingServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = MessagingServer.start(0);
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(TelephonyProvider.class).create(TelephonyProvider.AUTHORITIES);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION);
        ChatPreferences.getInstance(app).acceptPrivacyPolicy(app);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.1);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void aReceivedMessageWithANumberAndALinkGetsItsTilesAndPreviewSaved() throws Exception {
        MessageModel message = new MessageModel(7);
        message.setMessageId(41);
        message.setDate(1000);
        message.setType(1);
        message.setSenderNumber("+12025550101");
        message.setSmsBody("Call me on 202-555-0101, menu on http://127.0.0.1/menu");
        NotificationService service = Robolectric.buildService(NotificationService.class,
                new Intent().putExtra("message", message).putExtra("default", true)).create().startCommand(0, 1).get();
        for (int i = 0; i < 100 && service.pendingParsers.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.close();
        // The link's page, as the preview script reads its og: tags (no WebView script runs here).
        ProviderWebView page = service.pendingParsers.get(0);
        assertEquals("http://127.0.0.1/menu", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://127.0.0.1/menu");
        ((ProviderWebView.JsBridge) shadowOf(page).getJavascriptInterface("Parser")).linkPreview("http://127.0.0.1/menu", "Menu", "Lunch", "");
        shadowOf(Looper.getMainLooper()).idle();

        List<TileModel> saved = ChatPreferences.getInstance(app).getTileList(new Gson(), message.getId()).getResults();
        assertEquals("2025550101", saved.get(0).getLink());
        assertEquals("Menu", saved.get(saved.size() - 1).getTitle());
    }

    @Test
    public void aMessageFromAnotherThreadKeepsNoTilesOfTheMessageBefore() throws Exception {
        MessageModel first = new MessageModel(7);
        first.setMessageId(41);
        first.setDate(1000);
        first.setType(1);
        first.setSenderNumber("+12025550101");
        first.setSmsBody("Call me on 202-555-0101, menu on http://127.0.0.1/menu");
        ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class,
                new Intent().putExtra("message", first).putExtra("default", true)).create().startCommand(0, 1);
        NotificationService service = controller.get();
        for (int i = 0; i < 100 && service.pendingParsers.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // While the first message's link still loads, a message comes in on another thread.
        MessageModel second = new MessageModel(8);
        second.setMessageId(42);
        second.setDate(2000);
        second.setType(1);
        second.setSenderNumber("+12025550102");
        second.setSmsBody("My address is bob@example.com");
        controller.withIntent(new Intent().putExtra("message", second).putExtra("default", true)).startCommand(0, 2);
        for (int i = 0; i < 100 && ChatPreferences.getInstance(app).getTileList(new Gson(), second.getId()) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.close();

        List<TileModel> saved = ChatPreferences.getInstance(app).getTileList(new Gson(), second.getId()).getResults();
        assertEquals(1, saved.size());
        assertEquals("bob@example.com", saved.get(0).getLink());
    }
}
