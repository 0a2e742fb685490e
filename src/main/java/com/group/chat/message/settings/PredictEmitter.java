/*
 * On subscribe, makes the observer the predictor's shared result target and starts predict only if
 * no run is in progress. Otherwise the running pass delivers to this observer and then re-predicts
 * lastQuery.
 */
package com.group.chat.message.settings;

import com.group.chat.message.domain.entities.EmojiModel;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import java.util.ArrayList;

class PredictEmitter
        implements ObservableSource<ArrayList<EmojiModel>> {
    final PredictCallable callable;

    PredictEmitter(PredictCallable callable) {
        this.callable = callable;
    }

    @Override
    public void subscribe(final Observer<? super ArrayList<EmojiModel>> observer) {
        callable.predictor.subscriber = observer;
        if(!callable.predictor.busy)
            callable.predictor.predict(callable.query);

    }

}
