package com.group.chat.message.domain.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.group.chat.message.event.BusEvent;
import com.group.chat.message.stub.MessagingServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The prediction model is fetched in its parts from this machine and joined into the model file. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final List<BusEvent.EventType> events = new ArrayList<>();

    @Subscribe
    public void onEvent(BusEvent<?> event) {
        events.add(event.getType());
    }

    private void download(String url) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(DownloadService.class, DownloadService.createIntent(app, url)).create().startCommand(0, 1);
        for (int i = 0; i < 100 && DownloadService.downloading; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void modelPartsAreJoinedThenLoaded() throws Exception {
        MessagingServer server = MessagingServer.start(0);
        EventBus.getDefault().register(this);
        Application app = RuntimeEnvironment.getApplication();
        File model = new File(app.getDir("model", Context.MODE_PRIVATE), "royeqjwdjzudgxpno.pb");
        try {
            download("https://downloads.app.example/gone/gone_part.aa");
            assertFalse(model.exists());
            download("https://downloads.app.example/zkidvu8evnyv2nivsrxfpw/royeqjwdjzudgxpno_part.aa");
        } finally {
            EventBus.getDefault().unregister(this);
            server.close();
            System.clearProperty("app.host");
        }
        assertEquals(List.of(BusEvent.EventType.DOWNLOAD_STARTED, BusEvent.EventType.DOWNLOAD_FAILED,
                BusEvent.EventType.DOWNLOAD_STARTED, BusEvent.EventType.DOWNLOAD_COMPLETED), events);
        // stubs' placeholder model, served in two parts
        assertArrayEquals(Files.readAllBytes(new File("stubs/com/group/chat/message/stub/files/royeqjwdjzudgxpno.pb").toPath()),
                Files.readAllBytes(model.toPath()));
        assertEquals(1, app.getDir("model", Context.MODE_PRIVATE).list().length);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.group.chat.message.domain.services.EmojiPredictService", started.getComponent().getClassName());
    }
}
