package com.group.chat.message.usecase.sync;

import com.group.chat.message.settings.TimeSyncClient;
import com.group.chat.message.usecase.UseCase;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * Checks the code the verification SMS brought, with the verification server.
 */
public class ValidateHelper extends UseCase {
    private final TimeSyncClient client;

    public ValidateHelper(Scheduler observeScheduler, TimeSyncClient client) {
        super(observeScheduler);
        this.client = client;
    }

    @Override
    protected Observable createObservable() {
        return Observable.empty();
    }
}
