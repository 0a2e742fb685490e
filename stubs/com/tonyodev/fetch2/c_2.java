// Stand-in for the Fetch downloader: downloads each request over HttpURLConnection on a background thread and tells the listeners on the main thread.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class c_2 {
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<j_2> listeners = new CopyOnWriteArrayList<>();

    private c_2(d_2 configuration) {
        executor = Executors.newFixedThreadPool(configuration.concurrentLimit);
    }

    /** Enqueues a download. The stand-in's queue takes every request, so onError is not called. */
    public void a(Request request, Func<Request> onEnqueued, Func<b_2> onError) {
        Download download = new Download(request);
        mainHandler.post(() -> {
            onEnqueued.call(request);
            for (j_2 listener : listeners) {
                listener.a(download);
                listener.a(download, false);
            }
        });
        executor.execute(() -> run(download));
    }

    /** Adds a listener for every download. */
    public void b(j_2 listener) {
        listeners.add(listener);
    }

    /** Removes a listener added with b. */
    public void removeListener(j_2 listener) {
        listeners.remove(listener);
    }

    /** Called once the default instance is set up; the stand-in keeps no downloads across runs, so there is nothing to restore. */
    public void Q() {
    }

    private void run(Download download) {
        post(listener -> listener.a(download, Collections.emptyList(), 1));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(download.request.url).openConnection();
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                IOException failure = new IOException("HTTP " + code + " for " + download.request.url);
                post(listener -> listener.a(download, b_2.REQUEST_NOT_SUCCESSFUL, failure));
                return;
            }
            download.total = connection.getContentLengthLong();
            File file = new File(download.request.file);
            File folder = file.getParentFile();
            if (folder != null) {
                folder.mkdirs();
            }
            long start = System.nanoTime();
            long lastReport = start;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    download.downloaded += read;
                    long now = System.nanoTime();
                    if (now - lastReport >= 500_000_000L) {
                        lastReport = now;
                        long bytesPerSecond = download.downloaded * 1_000_000_000L / Math.max(1, now - start);
                        long eta = download.total > 0 && bytesPerSecond > 0
                                ? (download.total - download.downloaded) * 1000 / bytesPerSecond : -1;
                        post(listener -> listener.a(download, eta, bytesPerSecond));
                    }
                }
            }
            post(listener -> listener.g(download));
        } catch (IOException e) {
            post(listener -> listener.a(download, b_2.UNKNOWN_IO_ERROR, e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void post(Func<j_2> event) {
        mainHandler.post(() -> {
            for (j_2 listener : listeners) {
                event.call(listener);
            }
        });
    }

    /** The default instance. */
    public static class a {
        private static d_2 defaultConfiguration;
        private static c_2 defaultInstance;

        /** The default configuration, or null if none is set. */
        public static synchronized d_2 a() {
            return defaultConfiguration;
        }

        /** Sets the default configuration. */
        public static synchronized void a(d_2 configuration) {
            defaultConfiguration = configuration;
        }

        /** The default instance, made from the default configuration on first use. */
        public static synchronized c_2 b() {
            if (defaultInstance == null) {
                if (defaultConfiguration == null) {
                    throw new IllegalStateException("No default Fetch configuration set");
                }
                defaultInstance = new c_2(defaultConfiguration);
            }
            return defaultInstance;
        }
    }
}
