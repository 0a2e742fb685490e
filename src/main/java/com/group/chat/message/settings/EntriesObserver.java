package com.group.chat.message.settings;

import com.group.chat.message.domain.entities.persistance.AdEntry;

import io.reactivex.FlowableSubscriber;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscription;

/**
 * Takes the first list of ad entries the Room query yields, stops listening for table changes,
 * and hands the list to the outer emitter, then completes it.
 */
class EntriesObserver implements FlowableSubscriber<List<AdEntry>> {
    final AdRepository repository;
    final Observer emitter;
    private Subscription subscription;

    EntriesObserver(AdRepository repository, Observer emitter) {
        this.repository = repository;
        this.emitter = emitter;
    }

    @Override
    public void onSubscribe(Subscription s) {
        subscription = s;
        s.request(1);
    }

    @Override
    public void onNext(List<AdEntry> entries) {
        subscription.cancel();
        emitter.onNext(new ArrayList<>(entries));
        emitter.onComplete();
    }

    @Override
    public void onError(Throwable e) {
        emitter.onError(e);
    }

    @Override
    public void onComplete() {

    }
}
