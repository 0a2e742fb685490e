package com.group.chat.message.domain.services;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.group.chat.message.AndroidApplication;
import com.group.chat.message.common.messagesfilterer.IntentFilterer;
import com.group.chat.message.di.component.ServiceComponent;
import com.group.chat.message.di.factory.InteractorModule;
import com.group.chat.message.settings.SettingsManager;

import retrofit2.Retrofit;

/**
 * Queued by LaunchActivity (job 2010): sets up the intent filterer that decides which messages
 * carry an intent worth a tile request.
 */
public class MessagesFiltererService extends JobIntentService {

    Retrofit filterApi;

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceComponent.ServiceComponentFactory.create(((AndroidApplication) getApplicationContext()).getAppComponent(),
                new InteractorModule(this)).injectMessagesFiltererService(this);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        SettingsManager.getInstance().setIntentFilterer(new IntentFilterer());
    }
}
