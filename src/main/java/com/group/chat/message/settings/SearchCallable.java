/*
 * Captures the predictor and query for observeEmojiNames. Observable.defer calls call per
 * subscription, and each call returns a new SearchEmitter, so the search runs at subscription
 * time.
 */
package com.group.chat.message.settings;

import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.concurrent.Callable;

class SearchCallable
        implements Callable<ObservableSource<? extends ArrayList<String>>> {
    final EmojiPredictor predictor;
    final String query;

    SearchCallable(EmojiPredictor predictor, String query) {
        this.predictor = predictor;
        this.query = query;
    }

    @Override
    public ObservableSource<? extends ArrayList<String>> call() throws Exception {
        return new SearchEmitter(this);
    }
}
