/*
 * Holds one Context and builds persistence and messaging objects from it: the ads and mixed
 * databases, their DAOs, a location model, an event bus, the main-thread scheduler, a connection
 * helper and a messages data source. The factory classes call these package-private methods and
 * pass in the dependencies they resolve themselves, such as the database a DAO comes from.
 * Database, model and data-source construction use the application context, while getContext and
 * provideMessenger hand out the stored Context directly.
 */
package com.group.chat.message.di.factory;

import android.content.Context;
import com.group.chat.message.data.persistance.AdEntryDao;
import com.group.chat.message.data.persistance.AdsDatabase;
import com.group.chat.message.data.persistance.DatabaseHelper;
import com.group.chat.message.data.persistance.MixedDatabase;
import com.group.chat.message.data.persistance.RcsGroupDao;
import com.group.chat.message.data.persistance.RetryEntryDao;
import com.group.chat.message.domain.entities.LocationModel;
import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.MessageEventBus;
import com.group.chat.message.presentation.messenger.NativeAdManager;
import com.group.chat.message.settings.TimeSyncClient;
import com.group.chat.message.usecase.sync.ConnectionHelper;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class DatabaseModule {

    private final Context context;

    public DatabaseModule(Context context) {
        this.context = context;
    }

    DatabaseHelper provideAdsDao(AdsDatabase database) {

        return database.getDatabaseHelper();
    }

    AdsDatabase provideAdsDatabase() {

        return AdsDatabase.getInstance(context.getApplicationContext());
    }

    Context getContext() {
        return context;
    }

    LocationModel provideLocationModel() {

        return new LocationModel(context.getApplicationContext());
    }

    MixedDatabase provideMixedDatabase() {

        return MixedDatabase.getInstance(context.getApplicationContext());
    }

    MessageEventBus provideMessageEventBus() {

        // Creates a new bus on every call, so whether callers share one bus depends on how they
        // keep the result.
        return new MessageEventBus();
    }

    Scheduler provideMainScheduler() {

        return AndroidSchedulers.mainThread();
    }

    ConnectionHelper provideMessageRepository(Scheduler scheduler, TimeSyncClient client) {

        return new ConnectionHelper(scheduler, client);
    }

    AdEntryDao provideChatDao(AdsDatabase database) {

        return database.getAdEntryDao();
    }

    NativeAdManager provideMessenger() {

        return new NativeAdManager(context);
    }

    RetryEntryDao provideMixedDao(MixedDatabase database) {

        return database.getRetryEntryDao();
    }

    MessagesDataSource provideMessagesDataSource(ConnectionHelper repository, RcsGroupDao mixedDao) {

        // Builds a new data source on each call from the application context, the given
        // ConnectionHelper and the RcsGroupDao taken from the mixed database.
        return new MessagesDataSource(context.getApplicationContext(), repository, mixedDao);
    }

    RcsGroupDao provideMixedMessageDao(MixedDatabase database) {

        return database.getRcsGroupDao();
    }


}
