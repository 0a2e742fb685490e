package com.group.chat.message.settings;

import com.group.chat.message.domain.entities.persistance.AdCategory;

import io.reactivex.FlowableSubscriber;
import io.reactivex.Observer;

import java.util.List;

import org.reactivestreams.Subscription;

/**
 * Takes the first list of live categories and looks up the entries under them that have expired,
 * which are the ads to update. The entry list goes on to the outer emitter.
 */
class CategoriesObserver implements FlowableSubscriber<List<AdCategory>> {
    final AdRepository repository;
    final Observer emitter;
    private Subscription subscription;

    CategoriesObserver(AdRepository repository, Observer emitter) {
        this.repository = repository;
        this.emitter = emitter;
    }

    @Override
    public void onSubscribe(Subscription s) {
        subscription = s;
        s.request(1);
    }

    @Override
    public void onNext(List<AdCategory> categories) {
        subscription.cancel();
        String[] ids = new String[categories.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = categories.get(i).mId;
        }
        repository.adEntryDao.getAdsByCategories(ids, System.currentTimeMillis())
                .subscribe(new EntriesObserver(repository, emitter));
    }

    @Override
    public void onError(Throwable e) {
        emitter.onError(e);
    }

    @Override
    public void onComplete() {

    }
}
