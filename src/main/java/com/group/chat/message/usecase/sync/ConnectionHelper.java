package com.group.chat.message.usecase.sync;

import android.content.Context;

import com.group.chat.message.R;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.settings.TimeSyncClient;
import com.group.chat.message.usecase.UseCase;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Read-receipt and typing sync over the status server, plus the settings the main screen keeps
 * with it. The exchange with the server itself is not wired here.
 */
public class ConnectionHelper extends UseCase {
    private static final int FOREGROUND_DELAY = 30;
    private static final int RETRY_DELAY = 60;

    /** Seconds between two status syncs; the main screen raises it while the app is in the background. */
    public static int backgroundDelay = FOREGROUND_DELAY;
    /** Seconds before a failed status request goes out again. */
    public static int retryDelay = RETRY_DELAY;

    private final TimeSyncClient client;
    private final CompositeDisposable pending = new CompositeDisposable();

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
}
