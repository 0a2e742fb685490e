package com.group.chat.message.usecase.sync;

import com.group.chat.message.settings.TimeSyncClient;
import com.group.chat.message.usecase.UseCase;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * Asks the verification server to send a code to the phone number.
 */
public class VerificationPresenter extends UseCase {
    private final TimeSyncClient client;

    public VerificationPresenter(Scheduler observeScheduler, TimeSyncClient client) {
        super(observeScheduler);
        this.client = client;
    }

    @Override
    protected Observable createObservable() {
        return Observable.empty();
    }
}
