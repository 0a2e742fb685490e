/*
 * Pulls pending read-receipt statuses from the server and merges the answer into the local
 * database. onCreate injects syncRepository first, and onHandleWork needs it. onHandleWork checks
 * the preferences and the static pulling flag, then takes the awaiting request from
 * RichCommunicationDatabase. It sends that request as a PULL through ConnectionHelper and handles
 * the reply in an anonymous Observer. A non-empty reply is merged with the saved "ref" part, and a
 * READ_RECEIPT BusEvent is then posted on the main thread. The static pulling flag and the
 * disposable field are shared state between onHandleWork, the Observer callbacks and onDestroy.
 */
package com.group.chat.message.domain.services;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.SafeJobIntentService;

import com.google.gson.JsonObject;
import com.group.chat.message.AndroidApplication;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.common.RichCommunicationDatabase;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.usecase.sync.ConnectionHelper;
import com.group.chat.message.di.component.ServiceComponent;
import com.group.chat.message.di.factory.InteractorModule;
import com.group.chat.message.settings.ChatPreferences;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

public class PullStatusService extends SafeJobIntentService {

    private ServiceComponent presenter;

    /**
     * Static, so it is shared by every instance. It is set when the request is subscribed and
     * cleared on a response, an error or onDestroy. While it is set, onHandleWork returns at once,
     * which keeps a second pull from starting.
     */
    public static boolean pulling = false;
    /**
     * The running request's subscription, kept so that a later onHandleWork or onDestroy can
     * cancel it.
     */
    private Disposable disposable;

    @Inject
    ConnectionHelper syncRepository;

    @Override
    public void onCreate() {
        super.onCreate();
        // The component is built from the application's app component, so the application context
        // must be an AndroidApplication or the cast throws. Injection has to happen here, before
        // onHandleWork reads syncRepository.
        presenter = ServiceComponent.ServiceComponentFactory.create(((AndroidApplication) getApplicationContext()).getAppComponent(), new InteractorModule(this));
        presenter.injectPullStatusService(this);
    }

    @Override
    public void onDestroy() {
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
        pulling = false;
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            ChatPreferences manager = ChatPreferences.getInstance(this);
            MessageUtils.log(this, "Pull Service", "Service started");
            // Nothing is sent while a pull is running, when preferences are unavailable, or when
            // read receipts or the privacy policy are not both on. The log line records which of
            // these conditions held.
            if (pulling || manager == null || !manager.isReadReceiptsEnabled() || !manager.isPrivacyPolicyAccepted()) {
                MessageUtils.log(this, "Pull Service", "Returned explicitly, already pulling? " + (pulling ? "true" : "false") + " manager == null? " +
                        ((manager == null) ? "true" : "false") + " manager.getReadReceiptsEnabled()? " + ((manager != null && manager.isReadReceiptsEnabled()) ? "true" : "false")
                        + " manager.privacyPolicyAccepted()? " + ((manager != null && manager.isPrivacyPolicyAccepted()) ? "true" : "false"));
                return;
            }
            RichCommunicationDatabase database = RichCommunicationDatabase.getInstance(PullStatusService.this);
            // A null result means no request is waiting, so the service ends without contacting
            // the server.
            JsonObject request = database.getAwaitingRequests();
            if (request == null) {
                MessageUtils.log(this, "Pull Service", "Object is empty");
                return;
            }
            // "ref" is taken out of the body so that it is not sent, and it is kept for
            // mergeStatus once the response arrives.
            final JsonObject ref = request.getAsJsonObject("ref");
            request.remove("ref");

            // When the own number is known and "r" is an empty object, there is nothing to ask for
            // and the pull is skipped. If the own number is null, this check is not made.
            if (MessageUtils.getOwnNumber(this) != null && request.has("r") && request.get("r").isJsonObject()) {
                if (request.getAsJsonObject("r").keySet().size() == 0) {
                    MessageUtils.log(this, "Pull Service", "key size zero");
                    return;
                }
            }

            // Any earlier subscription still open is cancelled before the new one replaces it in
            // the disposable field.
            if (disposable != null && !disposable.isDisposed())
                disposable.dispose();

            syncRepository.sendRequest(ConnectionHelper.RequestType.PULL, request, new Observer<JsonObject>() {
                boolean handled = false;

                @Override
                public void onSubscribe(Disposable d) {
                    disposable = d;
                    pulling = true;
                }

                @Override
                public void onNext(final JsonObject response) {
                    // The flag is cleared on every response, including an empty one, so the next
                    // onHandleWork can pull again.
                    pulling = false;
                    // A null or key-less response is only logged, so nothing is merged and no
                    // event is posted.
                    if (response == null || response.keySet() == null || response.keySet().size() == 0) {
                        MessageUtils.log(PullStatusService.this, "Pull Service", "Error: request body: " + request.toString() + " response: " +
                                ((response != null) ? response.toString() : "null"));
                        return;
                    }
                    MessageUtils.log(PullStatusService.this, "Pull Service", "Successfully updated, request body: " + request.toString() + " response: " + response.toString());
                    handled = true;
                    database.mergeStatus(response, ref);
                    if (handled) {
                        // The event is posted through a main-looper Handler, so it is sent from
                        // the main thread whatever thread onNext runs on.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.READ_RECEIPT));
                            MessageUtils.log(PullStatusService.this, "Pull Service", "Event to update read receipts called");
                        });
                    }
                }

                @Override
                public void onError(Throwable e) {
                    MessageUtils.log(PullStatusService.this, "Pull Service", "Error: " + e.getLocalizedMessage());
                    pulling = false;
                    // On error and on completion the service stops itself. Only the error path
                    // clears the flag here, because onNext has already cleared it on success.
                    PullStatusService.this.stopSelf();
                }

                @Override
                public void onComplete() {
                    PullStatusService.this.stopSelf();
                }
            });
        } catch (Exception e) {
            // An exception before or during subscription is logged and the service stops. The flag
            // is left as it was.
            MessageUtils.log(this, "Pull Service", "Error: " + e.getLocalizedMessage());
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
