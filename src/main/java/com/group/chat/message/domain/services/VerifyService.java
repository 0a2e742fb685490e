/*
 * Job service that requests phone verification for a SIM and publishes progress. onHandleWork
 * proceeds only when this app is the default SMS app and ChatPreferences allow another attempt. It
 * then asks verificationPresenter for a verification request, optionally by SMS. The static
 * verifying, usingTwilio and lastVerifyTime are shared with other classes; ValidateService reads
 * usingTwilio. When the server awaits a code, the reply records the attempt and the SIM row. A
 * daily-limit reply clears the stored phone and shows a notification to verify again.
 */
package com.group.chat.message.domain.services;

import android.content.Intent;
import android.provider.Telephony;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.SafeJobIntentService;

import com.google.gson.JsonObject;
import com.group.chat.message.AndroidApplication;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.common.RichCommunicationDatabase;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.usecase.sync.VerificationPresenter;
import com.group.chat.message.di.component.ServiceComponent;
import com.group.chat.message.di.factory.InteractorModule;
import com.group.chat.message.domain.entities.Sim;
import com.group.chat.message.presentation.verify.VerifyActivity;
import com.group.chat.message.settings.ChatPreferences;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class VerifyService extends SafeJobIntentService {
    @Override
    public void onCreate() {
        super.onCreate();

        appComponent = ServiceComponent.ServiceComponentFactory.create(((AndroidApplication) getApplicationContext()).getAppComponent(), new InteractorModule(this));
        appComponent.injectVerifyService(this);
    }
    private ServiceComponent appComponent;

    public static boolean verifying, usingTwilio;
    public static long lastVerifyTime;

    /**
     * True while verifying is set, or for one minute after lastVerifyTime. For example, 30 s later
     * 30000 < 60000 gives true and 61 s later gives false. Setting lastVerifyTime to 0 leaves only
     * the flag.
     */
    public static boolean isVerificationPending() {
        return verifying || (System.currentTimeMillis() - lastVerifyTime < 1000 * 60);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    VerificationPresenter verificationPresenter;
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Each early exit clears verifying, so isVerificationPending depends only on the time
        // window.
        if (intent == null) {
            verifying = false;
            return;
        }

        if (!getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(getApplicationContext()))) {
            verifying = false;
            return;
        }
        ChatPreferences store = ChatPreferences.getInstance(this);
        String phone = intent.getStringExtra("phone");
        // The isTwilio extra becomes the SMS-request choice passed to the presenter.
        boolean requestSms = intent.getBooleanExtra("isTwilio", false);

        // When another attempt is not allowed, status 1 and a VERIFYING event are still posted, as
        // when a request starts, but no request is made.
        if (!store.canAttemptVerification(phone)) {
            verifying = false;
            store.setVerificationStatus(1);
            EventBus.getDefault().post(new BusEvent<>("verifying...", BusEvent.EventType.VERIFYING));
            return;
        }

        String simSerial = intent.getStringExtra("sim_serial_number");
        // A missing phone or SIM serial clears verifying and ends without a request.
        if (phone == null || phone.isEmpty() || simSerial == null || simSerial.isEmpty())
            verifying = false;
        else {
            String formattedPhone = MessageUtils.formatPhoneNumber(this, phone, true);
            if (formattedPhone == null || formattedPhone.isEmpty()) {
                verifying = false;
                return;
            }
            // Opens the one-minute pending window before the request is sent.
            lastVerifyTime = System.currentTimeMillis();
            verificationPresenter.setVerifying(true);
            RichCommunicationDatabase db = RichCommunicationDatabase.getInstance(this);
            verificationPresenter.requestVerification(formattedPhone, requestSms, new Observer<JsonObject>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Status 1 and VERIFYING are posted when the observer subscribes, that is as
                    // the request starts.
                    store.setVerificationStatus(1);
                    EventBus.getDefault().post(new BusEvent<>("verifying...", BusEvent.EventType.VERIFYING));
                }

                @Override
                public void onNext(JsonObject response) {
                    if (response != null) {
                        // Only a reply with a non-null awaiting_verification is treated as a
                        // request result.
                        if (response.has("awaiting_verification") && !response.get("awaiting_verification").isJsonNull()) {
                            boolean awaitingVerification = response.get("awaiting_verification").getAsBoolean();
                            try {
                                // If isTwilio is absent, the exception is caught, so usingTwilio
                                // keeps its old value and neither the log nor the
                                // pending-verification store runs.
                                usingTwilio = response.get("isTwilio").getAsBoolean();
                                if (!usingTwilio) {
                                    MessageUtils.logEvent(VerifyService.this, "Plivo Requested", new JSONObject());
                                    verificationPresenter.storePendingVerification(VerifyService.this, phone, simSerial);
                                } else
                                    MessageUtils.logEvent(VerifyService.this, "Twilio Requested", new JSONObject());
                            } catch (Exception e) {

                            }
                            // While a code is awaited, the SIM gets a row if it lacks one and the
                            // attempt is counted for the formatted phone. Otherwise the presenter
                            // stops verifying and the pending window closes.
                            if (awaitingVerification) {

                                if ("no entries".equals(db.getSimAuth(simSerial))) {
                                    db.insertSimAuth(simSerial, formattedPhone);
                                }
                                if (store != null) {
                                    store.recordVerificationAttempt(formattedPhone);
                                }
                            } else {
                                verificationPresenter.setVerifying(awaitingVerification);
                                lastVerifyTime = 0;
                            }


                            // VERIFYING_REQUESTED goes out for both outcomes.
                            EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.VERIFYING_REQUESTED));
                        }
                        // A daily-limit reply stops verifying. If a phone is stored under the
                        // current key, it is removed, the status is reset to 0, and notification
                        // id 2337 offers VerifyActivity.
                        if (MessageUtils.hasKey(response, "dailyLimitExceeded") && response.get("dailyLimitExceeded").getAsBoolean()) {
                            boolean manualEntry = false;
                            verificationPresenter.setVerifying(false);
                            String key = MessageUtils.getCurrentPhoneKey(getApplicationContext());
                            String existingPhone = store.getPhoneOrValue(key);
                            if (existingPhone != null && !existingPhone.isEmpty()) {
                                store.removeEntry(key);
                                store.setVerificationStatus(0);
                                Intent intent = VerifyActivity.newIntent(getApplicationContext());
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                MessageUtils.showIntentNotification(getApplicationContext(), intent, 2337, getString(R.string.failed_to_verify), String.format(getString(R.string.could_not_verify), existingPhone), getString(R.string.verify_again));
                                manualEntry = true;
                            }

                            Sim[] sims = MessageUtils.getSims(getApplicationContext());
                            // The log and the error report note whether the device has more than
                            // one SIM and whether a stored phone was found.
                            Log.e("VerifyError", "Dual sim cards: " + (sims.length > 1 ? "Yes" : "No") + ", Phone number entered manually: " + (manualEntry ? "Yes" : "No"));
                            MessageUtils.reportError(new UnsupportedOperationException("Daily limit of SMS verification exceeded, Dual sim cards: " + (sims.length > 1 ? "Yes" : "No") + ", Phone number entered manually: " + (manualEntry ? "Yes" : "No")));

                        }
                    }

                }

                @Override
                public void onError(Throwable e) {
                    // Error clears both verifying flags and the pending window so a new attempt
                    // can start at once, then posts VERIFYING_FAILED.
                    verifying = false;
                    verificationPresenter.setVerifying(false);
                    lastVerifyTime = 0;
                    EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.VERIFYING_FAILED));

                }

                @Override
                public void onComplete() {
                    // Completion clears only the static flag; the presenter's verifying state
                    // stays as the reply left it.
                    verifying = false;
                }
            });
        }
    }
}
