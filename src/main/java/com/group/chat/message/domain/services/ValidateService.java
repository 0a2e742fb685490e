/*
 * Job service that confirms a verification code for a SIM. onHandleWork reads the phone, code, SIM
 * serial and subscription extras, normalizes the phone, stores the code for that SIM in
 * RichCommunicationDatabase, and asks validationPresenter to verify it. On success the returned
 * auth token is stored for the SIM and the presenter is marked validated. EventBus events go out
 * only for the default SMS subscription or an unspecified one. Error or completion stops the
 * service.
 */
package com.group.chat.message.domain.services;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.SafeJobIntentService;

import com.google.gson.JsonObject;
import com.group.chat.message.AndroidApplication;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.common.RichCommunicationDatabase;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.usecase.sync.ValidateHelper;
import com.group.chat.message.di.component.ServiceComponent;
import com.group.chat.message.di.factory.InteractorModule;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ValidateService extends SafeJobIntentService {

    @Override
    public void onCreate() {
        super.onCreate();

        // Injection happens in onCreate, so validationPresenter is set before onHandleWork.
        appComponent = ServiceComponent.ServiceComponentFactory.create(((AndroidApplication) getApplicationContext()).getAppComponent(), new InteractorModule(this));
        appComponent.injectValidateService(this);

    }
    ValidateHelper validationPresenter;
    private ServiceComponent appComponent;
    public static boolean validating;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (intent == null) return;
        String phone = intent.getStringExtra("phone");
        String verification = intent.getStringExtra("verification");
        String simSerial = intent.getStringExtra("sim_serial_number");
        // -1 means no subscription was given; it is treated like the default subscription when
        // deciding whether to post events.
        int subId = intent.getIntExtra("subscription", -1);

        // Work with a null or empty phone, code or SIM serial is dropped before any database
        // access.
        if (phone == null || verification == null || simSerial == null || phone.isEmpty() || verification.isEmpty() || simSerial.isEmpty())
            return;
        RichCommunicationDatabase db = RichCommunicationDatabase.getInstance(this);
        // A phone that cannot be formatted ends the work before anything is written.
        phone = MessageUtils.formatPhoneNumber(this, phone, true);
        if (phone == null) return;
        // A SIM serial with no row first gets one linking it to the formatted phone, so the
        // following update has a row to change.
        if ("no entries".equals(db.getSimAuth(simSerial))) {
            db.insertSimAuth(simSerial, phone);
        }
        // Stores the submitted code now; the token argument is null here and is supplied only on
        // success.
        db.updateSimAuth(simSerial, verification, null);

        validationPresenter.verifyCode(phone, verification, new Observer<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                // A reply without a non-null auth_token changes nothing and posts no event; the
                // service then stops only on completion or error.
                if (jsonObject == null || !jsonObject.has("auth_token") || jsonObject.get("auth_token").isJsonNull())
                    return;

                String auth = jsonObject.get("auth_token").getAsString();
                // Saves the token for the SIM, passing null for the code this time.
                db.updateSimAuth(simSerial, null, auth);

                validationPresenter.setValidating(false);
                validationPresenter.setValidated(true);

                if (subId == -1 || subId == MessageUtils.getDefaultSmsSubscriptionId(getApplicationContext()))
                    try {
                        // Events and analytics are posted from the main thread. An extra event is
                        // logged when VerifyService reported usingTwilio, and the toast post has
                        // its own guard so its failure does not affect the rest.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            EventBus.getDefault().post(new BusEvent<>("Your phone is verified", BusEvent.EventType.VERIFYING));
                            MessageUtils.logEvent(ValidateService.this, "RCF enabled", new JSONObject());
                            if (VerifyService.usingTwilio)
                                MessageUtils.logEvent(ValidateService.this, "twilio verification", new JSONObject());
                            try {
                                EventBus.getDefault().post(new BusEvent<>(getString(R.string.rich_communication_message), BusEvent.EventType.SHOW_TOAST));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

            }

            @Override
            public void onError(Throwable e) {
                // Clears validating but leaves validated unchanged. VERIFYING_FAILED follows the
                // same subscription rule as the success events.
                validationPresenter.setValidating(false);
                if (subId == -1 || subId == MessageUtils.getDefaultSmsSubscriptionId(getApplicationContext()))
                    new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.VERIFYING_FAILED)));
                stopSelf();
            }

            @Override
            public void onComplete() {
                // Completion and error both stop the service.
                stopSelf();
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }
}
