package com.group.chat.message.domain.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.group.chat.message.event.BusEvent;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.b_2;
import com.tonyodev.fetch2.c_2;
import com.tonyodev.fetch2.d_2;
import com.tonyodev.fetch2.j_2;
import com.tonyodev.fetch2core.DownloadBlock;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the emoji prediction model. The server keeps it in parts (..._part.aa, ..._part.ab,
 * ...); they are fetched one after another until the server has no next part, then joined into the
 * model file in the private "model" directory. The url's host is replaced by the "app.host"
 * setting, this machine unless set.
 */
public class DownloadService extends Service {
    private static final String MODEL_FILE = "royeqjwdjzudgxpno.pb";
    private static final String EXTRA_URL = "url";

    /**
     * True from the start of a download until the model is stored or the download fails.
     */
    public static volatile boolean downloading;

    private final ArrayList<File> parts = new ArrayList<>();
    private c_2 fetch;
    private File folder;
    private String partUrl;
    private int currentId;

    public static Intent createIntent(Context context, String url) {
        return new Intent(context, DownloadService.class).putExtra(EXTRA_URL, url);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (downloading || intent == null || intent.getStringExtra(EXTRA_URL) == null) {
            return START_NOT_STICKY;
        }
        downloading = true;
        partUrl = System.getProperty("app.host", "http://localhost/")
                + Uri.parse(intent.getStringExtra(EXTRA_URL)).getPath().substring(1);
        folder = getDir("model", Context.MODE_PRIVATE);

        if (c_2.a.a() == null) {
            d_2.a_2 fetchConfigBuilder = new d_2.a_2(getApplicationContext());
            fetchConfigBuilder.a(3);
            c_2.a.a(fetchConfigBuilder.a());
        }
        fetch = c_2.a.b();
        fetch.b(listener);
        EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.DOWNLOAD_STARTED));
        downloadPart();
        return START_NOT_STICKY;
    }

    private void downloadPart() {
        File part = new File(folder, partUrl.substring(partUrl.lastIndexOf('/') + 1));
        parts.add(part);
        Request request = new Request(partUrl, part.getPath());
        currentId = request.getId();
        fetch.a(request, enqueued -> {
        }, error -> finish(false));
    }

    /**
     * The suffix after the current one: aa, ab, ..., az, ba, ...
     */
    private static String nextPart(String url) {
        char[] chars = url.toCharArray();
        int last = chars.length - 1;
        if (chars[last] == 'z') {
            chars[last] = 'a';
            chars[last - 1]++;
        } else {
            chars[last]++;
        }
        return new String(chars);
    }

    /**
     * Writes the parts, in order, to a temporary file that then takes the model's name, so the
     * model file never exists half written.
     */
    private boolean joinParts() {
        File joined = new File(folder, MODEL_FILE + ".tmp");
        try (OutputStream out = new FileOutputStream(joined)) {
            byte[] buffer = new byte[8192];
            for (File part : parts) {
                try (InputStream in = new FileInputStream(part)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            joined.delete();
            return false;
        }
        return joined.renameTo(new File(folder, MODEL_FILE));
    }

    private void finish(boolean stored) {
        currentId = 0;
        for (File part : parts) {
            part.delete();
        }
        parts.clear();
        downloading = false;
        EventBus.getDefault().post(new BusEvent<>(null, stored
                ? BusEvent.EventType.DOWNLOAD_COMPLETED : BusEvent.EventType.DOWNLOAD_FAILED));
        if (stored) {
            // Named, not referenced: EmojiPredictService builds on the app graph.
            startService(new Intent().setClassName(this, "com.group.chat.message.domain.services.EmojiPredictService"));
        }
        stopSelf();
    }

    private final j_2 listener = new j_2() {
        @Override
        public void g(Download download) {
            if (download.getId() == currentId) {
                partUrl = nextPart(partUrl);
                downloadPart();
            }
        }

        @Override
        public void a(Download download, b_2 error, Throwable throwable) {
            if (download.getId() != currentId) {
                return;
            }
            // The server not having the next part ends the model; any other failure fails it.
            if (error == b_2.REQUEST_NOT_SUCCESSFUL && parts.size() > 1) {
                parts.remove(parts.size() - 1).delete();
                finish(joinParts());
            } else {
                finish(false);
            }
        }

        @Override
        public void a(Download download) {
        }

        @Override
        public void a(Download download, boolean waitingOnNetwork) {
        }

        @Override
        public void a(Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {
        }

        @Override
        public void a(Download download, long etaInMillis, long bytesPerSecond) {
        }

        @Override
        public void a(Download download, DownloadBlock downloadBlock, int totalBlocks) {
        }

        @Override
        public void b(Download download) {
        }

        @Override
        public void c(Download download) {
        }

        @Override
        public void d(Download download) {
        }

        @Override
        public void e(Download download) {
        }

        @Override
        public void f(Download download) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
