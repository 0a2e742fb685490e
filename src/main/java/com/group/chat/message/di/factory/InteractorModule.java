/*
 * Builds use-case and presenter objects, each from an RxJava Scheduler and one settings-layer
 * collaborator passed in by the caller. The constructor takes a Context but keeps nothing, so
 * every method depends only on its arguments, and each call returns a new instance. Factory
 * classes such as ModuleDetailFactory resolve the scheduler and collaborator from their providers
 * and hand them here.
 */
package com.group.chat.message.di.factory;

import android.content.Context;
import com.group.chat.message.settings.AdRepository;
import com.group.chat.message.settings.AppConfig;
import com.group.chat.message.settings.ChatMediaService;
import com.group.chat.message.settings.EmojiPredictor;
import com.group.chat.message.settings.MessageLoader;
import com.group.chat.message.settings.TimeHelper;
import com.group.chat.message.settings.TimeSyncClient;
import com.group.chat.message.usecase.ads.AdUseCase;
import com.group.chat.message.usecase.chat.ChatHeadPresenter;
import com.group.chat.message.usecase.chat.EmojiPredictorUseCase;
import com.group.chat.message.usecase.chat.MmsSessionHelper;
import com.group.chat.message.usecase.messages.MessageRepository;
import com.group.chat.message.usecase.messages.MessagesSource;
import com.group.chat.message.usecase.sync.ValidateHelper;
import com.group.chat.message.usecase.sync.VerificationPresenter;
import io.reactivex.Scheduler;

public class InteractorModule {

    /**
     * The Context argument is ignored, so passing null here has no effect on any of the methods
     * below.
     */
    public InteractorModule(Context context) {

    }

    ChatHeadPresenter provideRoomRepository(Scheduler scheduler, AppConfig appConfig) {

        return new ChatHeadPresenter(scheduler, appConfig);
    }

    /**
     * VerificationPresenter here and ValidateHelper below take the same pair of argument types, so
     * one scheduler and one TimeSyncClient can feed both.
     */
    VerificationPresenter provideThreadDataSource(Scheduler scheduler, TimeSyncClient interactor) {

        return new VerificationPresenter(scheduler, interactor);
    }

    ValidateHelper provideMessageDataSource(Scheduler scheduler, TimeSyncClient interactor) {

        return new ValidateHelper(scheduler, interactor);
    }

    MessageRepository provideChatInteractor(Scheduler scheduler, MessageLoader chat) {

        return new MessageRepository(scheduler, chat);
    }

    EmojiPredictorUseCase provideRoomInteractor(Scheduler scheduler, EmojiPredictor emojiPredictor) {

        return new EmojiPredictorUseCase(scheduler, emojiPredictor);
    }

    MessagesSource provideDetailInteractor(Scheduler scheduler, TimeHelper timeHelper) {

        return new MessagesSource(scheduler, timeHelper);
    }

    MmsSessionHelper provideInteractor(Scheduler scheduler, ChatMediaService interactor) {

        return new MmsSessionHelper(scheduler, interactor);
    }

    AdUseCase provideNavigationInteractor(Scheduler scheduler, AdRepository repository) {

        return new AdUseCase(scheduler, repository);
    }
}
