package com.group.chat.message.domain.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.group.chat.message.AndroidApplication;
import com.group.chat.message.di.component.ServiceComponent;
import com.group.chat.message.di.factory.InteractorModule;
import com.group.chat.message.domain.entities.EmojiModel;
import com.group.chat.message.usecase.chat.EmojiPredictorUseCase;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Runs the emoji prediction model once through the EmojiPredictor use case, so that the model
 * DownloadService has just stored is loaded before a chat asks for predictions. While the model is
 * absent (or still being downloaded) the prediction ends with an error and nothing is loaded.
 */
public class EmojiPredictService extends Service {

    private ServiceComponent component;

    @Inject
    EmojiPredictorUseCase emojiPredictor;

    @Override
    public void onCreate() {
        super.onCreate();
        component = ServiceComponent.ServiceComponentFactory.create(((AndroidApplication) getApplicationContext()).getAppComponent(), new InteractorModule(this));
        component.injectEmojiPredictService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        emojiPredictor.predict("", new Observer<ArrayList<EmojiModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ArrayList<EmojiModel> emojis) {
            }

            @Override
            public void onError(Throwable e) {
                stopSelf(startId);
            }

            @Override
            public void onComplete() {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
