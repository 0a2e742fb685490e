package com.group.chat.message.usecase.ringtone;

import com.group.chat.message.domain.entities.Ringtone;
import com.group.chat.message.settings.Session;
import com.group.chat.message.usecase.UseCase;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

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

    /** conversation: the tones of threadId's own setting; otherwise the one for all (common). */
    public void setThread(long threadId, boolean conversation) {
        this.threadId = threadId;
        this.conversation = conversation;
    }

    /** Saves the pick for the thread set by setThread, or for all; emits whether it was stored. */
    @SuppressWarnings("unchecked")
    public void saveRingtone(Ringtone ringtone, Observer<Boolean> observer) {
        session.saveRingtone(threadId, !conversation, false, ringtone)
                .subscribeOn(Schedulers.io()).observeOn(observeScheduler).subscribe(observer);
    }
}
