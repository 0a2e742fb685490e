package com.group.chat.message.usecase.ringtone;

import com.group.chat.message.settings.Session;
import com.group.chat.message.usecase.UseCase;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * The notification tones to pick from, for one conversation or for all, through Session.
 */
public class RingtoneUseCase extends UseCase {
    private final Session session;
    private long threadId = -1;
    private boolean conversation;

    public RingtoneUseCase(Scheduler observeScheduler, Session session) {
        super(observeScheduler);
        this.session = session;
    }

    @Override
    protected Observable createObservable() {
        return session.loadRingtones(threadId, conversation);
    }
}
