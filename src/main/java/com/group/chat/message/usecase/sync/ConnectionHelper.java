package com.group.chat.message.usecase.sync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.common.RichCommunicationDatabase;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.settings.TimeSyncClient;
import com.group.chat.message.usecase.UseCase;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Read-receipt sync over the status server: pushes and pulls, a socket on which the server asks for
 * a pull, and the jobs of failed requests run again later. Also the settings the main screen keeps
 * with it.
 */
public class ConnectionHelper extends UseCase {
    private static final int FOREGROUND_DELAY = 30;
    private static final int RETRY_DELAY = 60;

    /** Seconds between two status syncs; the main screen raises it while the app is in the background. */
    public static int backgroundDelay = FOREGROUND_DELAY;
    /** Seconds before a failed status request goes out again. */
    public static int retryDelay = RETRY_DELAY;

    /** The server paths, and the job that sends each request again once it failed. */
    public enum RequestType {
        PUSH("push", "PushStatusService", 2002),
        PULL("pull", "PullStatusService", 2003);

        final String path;
        final String service;
        final int jobId;

        RequestType(String path, String service, int jobId) {
            this.path = path;
            this.service = service;
            this.jobId = jobId;
        }
    }

    private final TimeSyncClient client;
    private final CompositeDisposable pending = new CompositeDisposable();
    private final CompositeDisposable retries = new CompositeDisposable();
    private final Set<RequestType> pendingRequests = EnumSet.noneOf(RequestType.class);
    private WebSocket socket;

    public ConnectionHelper(Scheduler observeScheduler, TimeSyncClient client) {
        super(observeScheduler);
        this.client = client;
    }

    /** Writes the bundled search queries and page scraper over the copies in the Helpers folder. */
    @Override
    protected Observable createObservable() {
        return Observable.fromCallable(() -> {
            Context context = client.getContext();
            File helpers = context.getDir("Helpers", Context.MODE_PRIVATE);
            try (InputStream queries = context.getResources().openRawResource(R.raw.queries);
                 InputStream scraper = context.getAssets().open("js/scrap_script.js")) {
                Files.copy(queries, new File(helpers, "queries.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
                Files.copy(scraper, new File(helpers, "scrap_script.js").toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        });
    }

    public void updateQueriesAndScraper() {
        pending.add(createObservable().subscribeOn(Schedulers.io()).observeOn(observeScheduler).subscribe(done -> { }, error -> { }));
    }

    public void cancelAll() {
        pending.clear();
    }

    /** Back on the main list: the foreground sync pace applies again. */
    public void reloadSettings() {
        backgroundDelay = FOREGROUND_DELAY;
        retryDelay = RETRY_DELAY;
    }

    public int getNightMode() {
        return ChatPreferences.getInstance(client.getContext()).getNewMessageCount();
    }

    public void setNightModeSetting(int nightMode) {
        ChatPreferences.getInstance(client.getContext()).setNewMessageCount(nightMode);
    }

    /**
     * Sends body, with the own number and its SIM auth under "a", and hands the reply to observer
     * on the calling thread, so a job's work ends with it. A failed request's job runs again after
     * retryDelay seconds.
     */
    public void sendRequest(RequestType type, JsonObject body, Observer<JsonObject> observer) {
        body.add("a", identity());
        Observable.fromCallable(() -> client.post(type.path, body))
                .doOnError(error -> addPending(type))
                .subscribe(observer);
    }

    /** Drops the scheduled retries; the failed requests stay pending for reschedule. */
    public void clearPending() {
        retries.clear();
    }

    public void reschedule() {
        synchronized (pendingRequests) {
            if (!pendingRequests.isEmpty()) {
                retries.add(Observable.timer(retryDelay, TimeUnit.SECONDS, observeScheduler).subscribe(tick -> runPending()));
            }
        }
    }

    /** The failed requests go out again at once. */
    public void onNetworkConnected() {
        clearPending();
        runPending();
    }

    /**
     * Opens the socket on which the server says "pull" when receipts for this device's messages
     * came in, unless one is open.
     */
    public synchronized void startListening() {
        if (socket != null) {
            return;
        }
        socket = client.openSocket("listen", new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                JsonObject hello = new JsonObject();
                hello.add("a", identity());
                webSocket.send(hello.toString());
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                if ("pull".equals(text)) {
                    enqueue(RequestType.PULL);
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                closed(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable failure, Response response) {
                closed(webSocket);
            }
        });
    }

    private synchronized void closed(WebSocket webSocket) {
        if (socket == webSocket) {
            socket = null;
        }
    }

    private JsonArray identity() {
        Context context = client.getContext();
        String ownNumber = MessageUtils.getOwnPhoneNumber(context);
        JsonArray identity = new JsonArray();
        identity.add(ownNumber);
        identity.add(ownNumber == null ? null : RichCommunicationDatabase.getInstance(context).getSimAuthByPhone(ownNumber));
        return identity;
    }

    private void addPending(RequestType type) {
        synchronized (pendingRequests) {
            pendingRequests.add(type);
        }
        reschedule();
    }

    private void runPending() {
        ArrayList<RequestType> types;
        synchronized (pendingRequests) {
            types = new ArrayList<>(pendingRequests);
            pendingRequests.clear();
        }
        for (RequestType type : types) {
            enqueue(type);
        }
    }

    private void enqueue(RequestType type) {
        Context context = client.getContext();
        JobIntentService.enqueueWork(context, new ComponentName(context,
                "com.group.chat.message.domain.services." + type.service), type.jobId, new Intent());
    }
}
