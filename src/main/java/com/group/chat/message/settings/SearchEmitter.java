/*
 * Runs searchEmojiNames synchronously on the subscribing thread after handing the observer an
 * empty disposable, which cannot interrupt the work. It then emits exactly one result and
 * completes.
 */
package com.group.chat.message.settings;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposables;

import java.util.ArrayList;

class SearchEmitter
        implements ObservableSource<ArrayList<String>> {
    final SearchCallable callable;

    SearchEmitter(SearchCallable callable) {
        this.callable = callable;
    }

    @Override
    public void subscribe(final Observer<? super ArrayList<String>> observer) {
        observer.onSubscribe(Disposables.empty());
        observer.onNext(callable.predictor.searchEmojiNames(callable.query));
        observer.onComplete();
    }
}
