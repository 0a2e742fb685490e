/*
 * Captures the predictor and query for predictEmojis. Observable.defer calls call on every
 * subscription, and each call returns a fresh PredictEmitter, so prediction starts only when
 * someone subscribes.
 */
package com.group.chat.message.settings;

import com.group.chat.message.domain.entities.EmojiModel;

import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.concurrent.Callable;

class PredictCallable
        implements Callable<ObservableSource<? extends ArrayList<EmojiModel>>> {
    final EmojiPredictor predictor;
    final String query;

    PredictCallable(EmojiPredictor predictor, String query) {
        this.predictor = predictor;
        this.query = query;
    }

    @Override
    public ObservableSource<? extends ArrayList<EmojiModel>> call() {
        return new PredictEmitter(this);
    }
}
