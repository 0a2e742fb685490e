package com.group.chat.message;

import com.group.chat.message.event.Change;

import h.a.g0.b_2;
import h.a.o;

public class MessageEventBus {
    /**
     * The same subject both receives each posted change and serves it through events().
     */
    private b_2<Change> subject = b_2.k();

    public void post(Change change) {
        subject.onNext(change);
    }

    public o<Change> events() {
        return subject;
    }
}
