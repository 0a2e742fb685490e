package com.group.chat.message.usecase.chat;

import com.group.chat.message.settings.EmojiPredictor;
import com.group.chat.message.usecase.UseCase;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;

/**
 * Emoji predictions for the text being typed, through the on-device EmojiPredictor.
 */
public class EmojiPredictorUseCase extends UseCase {
    private final EmojiPredictor predictor;
    private String query;

    public EmojiPredictorUseCase(Scheduler observeScheduler, EmojiPredictor predictor) {
        super(observeScheduler);
        this.predictor = predictor;
    }

    @Override
    protected Observable createObservable() {
        return predictor.predictEmojis(query);
    }

    public void predict(String query, Observer observer) {
        this.query = query;
        execute2(observer);
    }
}
