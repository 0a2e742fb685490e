/*
 * Relays each posted Change to every current subscriber of events() through a PublishSubject;
 * nothing is replayed to later subscribers.
 */
package com.group.chat.message;

import com.group.chat.message.event.Change;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class MessageEventBus {
    private PublishSubject<Change> subject = PublishSubject.create();

    public void post(Change change) {
        subject.onNext(change);
    }

    public Observable<Change> events() {
        return subject;
    }
}
