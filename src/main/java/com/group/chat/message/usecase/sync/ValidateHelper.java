package com.group.chat.message.usecase.sync;

import com.google.gson.JsonObject;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.settings.TimeSyncClient;
import com.group.chat.message.usecase.UseCase;

import io.reactivex.Observable;
import io.reactivex.Observer;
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

    /** The reply holds an "auth_token" when the code is the one issued; it reaches observer on the calling thread. */
    public void verifyCode(String phone, String code, Observer<JsonObject> observer) {
        JsonObject body = new JsonObject();
        body.addProperty("phone", phone);
        body.addProperty("code", code);
        Observable.fromCallable(() -> client.post("validate", body)).subscribe(observer);
    }

    public void setValidating(boolean validating) {
        ChatPreferences.getInstance(client.getContext()).setAwaitingValidation(validating);
    }

    /** A validated number turns on read receipts and the typing indicator. */
    public void setValidated(boolean validated) {
        ChatPreferences.getInstance(client.getContext()).setRcsFeatures(validated);
    }
}
