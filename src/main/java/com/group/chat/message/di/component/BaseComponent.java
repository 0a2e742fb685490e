package com.group.chat.message.di.component;

import android.content.Context;

import com.group.chat.message.data.persistance.AdEntryDao;
import com.group.chat.message.data.persistance.DatabaseHelper;
import com.group.chat.message.domain.entities.LocationModel;
import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.settings.AppConfig;
import com.group.chat.message.settings.TimeSyncClient;
import com.group.chat.message.usecase.sync.ConnectionHelper;

import io.reactivex.Scheduler;

import retrofit2.Retrofit;

/**
 * The app-wide objects that the activity and service components read on every injection.
 */
public interface BaseComponent {
    Scheduler getScheduler();

    AppConfig getAppConfig();

    Context getContext();

    DatabaseHelper getDatabaseHelper();

    AdEntryDao getAdEntryDao();

    TimeSyncClient getTimeSyncClient();

    LocationModel getLocation();

    ConnectionHelper getConnectionHelper();

    MessagesDataSource getMessagesDataSource();

    Retrofit getFilterApi();
}
