package com.group.chat.message.di.component;

import android.content.Context;

import com.google.gson.Gson;
import com.group.chat.message.AndroidApplication;
import com.group.chat.message.ChatNavigator;
import com.group.chat.message.MessageEventBus;
import com.group.chat.message.data.persistance.AdEntryDao;
import com.group.chat.message.data.persistance.DatabaseHelper;
import com.group.chat.message.domain.entities.LocationModel;
import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.presentation.core.BaseActivity;
import com.group.chat.message.presentation.messenger.NativeAdManager;
import com.group.chat.message.settings.AppConfig;
import com.group.chat.message.settings.MessageRepository;
import com.group.chat.message.usecase.sync.ConnectionHelper;

import io.reactivex.Scheduler;

/**
 * Application-wide graph: one instance of each object for the whole process. Screens and services
 * build their own components on top of it.
 */
public interface AppComponent extends BaseComponent {
    Scheduler scheduler();

    Context context();

    Gson gson();

    AppConfig appConfig();

    DatabaseHelper databaseHelper();

    AdEntryDao adEntryDao();

    MessageRepository messageRepository();

    ChatNavigator chatNavigator();

    NativeAdManager nativeAdManager();

    LocationModel locationModel();

    ConnectionHelper connectionHelper();

    MessagesDataSource messagesDataSource();

    MessageEventBus messageEventBus();

    void inject(AndroidApplication application);

    void inject(BaseActivity activity);
}
