package com.group.chat.message.usecase.settings;

import com.group.chat.message.settings.Attachment;
import com.group.chat.message.usecase.UseCase;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * The settings screen's device state, through settings.Attachment.
 */
public class RingtoneRepository extends UseCase {
    private final Attachment attachment;

    public RingtoneRepository(Scheduler observeScheduler, Attachment attachment) {
        super(observeScheduler);
        this.attachment = attachment;
    }

    @Override
    protected Observable createObservable() {
        return Observable.empty();
    }
}
