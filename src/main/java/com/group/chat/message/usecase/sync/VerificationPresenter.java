package com.group.chat.message.usecase.sync;

import android.content.Context;

import com.google.gson.JsonObject;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.settings.TimeSyncClient;
import com.group.chat.message.usecase.UseCase;

import io.reactivex.Observable;
import io.reactivex.Observer;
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

    /** While a request runs the app awaits the code. */
    public void setVerifying(boolean verifying) {
        ChatPreferences.getInstance(client.getContext()).setAwaitingValidation(verifying);
    }

    /**
     * The server sends the code by SMS (isTwilio: by its other sender) and answers whether it
     * awaits it; the reply reaches observer on the calling thread.
     */
    public void requestVerification(String phone, boolean isTwilio, Observer<JsonObject> observer) {
        JsonObject body = new JsonObject();
        body.addProperty("phone", phone);
        body.addProperty("isTwilio", isTwilio);
        Observable.fromCallable(() -> client.post("verify", body)).subscribe(observer);
    }

    /** Keeps the number under the SIM's serial until its code is validated. */
    public void storePendingVerification(Context context, String phone, String simSerial) {
        ChatPreferences preferences = ChatPreferences.getInstance(context);
        preferences.setPhoneOrValue(simSerial, phone);
        preferences.setAwaitingValidation(true);
    }
}
