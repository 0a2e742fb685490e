package com.group.chat.message.usecase.chat;

import com.group.chat.message.settings.EmojiPredictor;
import com.group.chat.message.usecase.UseCase;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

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

    /** Emoji whose names match query. */
    public void searchEmojis(String query, Observer<ArrayList<String>> observer) {
        predictor.observeEmojiNames(query).subscribeOn(Schedulers.io()).observeOn(observeScheduler).subscribe(observer);
    }

    /** The phrases of text that have emoji, each with its emoji after it. */
    public void findPhrases(String text, Observer<ArrayList<String[]>> observer) {
        predictor.observePhrases(text).subscribeOn(Schedulers.io()).observeOn(observeScheduler).subscribe(observer);
    }

    public void predict(String query, Observer observer) {
        this.query = query;
        execute2(observer);
    }
}
