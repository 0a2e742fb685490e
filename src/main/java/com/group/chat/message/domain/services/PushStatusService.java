/*
 * Pushes locally queued read-receipt statuses to the server and removes the pushed entries from
 * the local queue. onCreate injects syncRepository before onHandleWork uses it. onHandleWork
 * checks preferences and the static pushing flag, reads the queue from RichCommunicationDatabase,
 * and takes a copy of SettingsManager's status object. It then sends the queue as a PUSH through
 * ConnectionHelper. On a response, the Observer compares that copy with the current status object,
 * so that only entries unchanged during the request leave the queue. The pushing flag and the
 * disposable field are shared between onHandleWork, the callbacks and onDestroy.
 */
package com.group.chat.message.domain.services;

import android.content.Intent;

import androidx.core.app.SafeJobIntentService;

import com.google.gson.JsonObject;
import com.group.chat.message.AndroidApplication;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.common.RichCommunicationDatabase;
import com.group.chat.message.usecase.sync.ConnectionHelper;
import com.group.chat.message.di.component.ServiceComponent;
import com.group.chat.message.di.factory.InteractorModule;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.settings.SettingsManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.ArrayList;
import java.util.Set;

import javax.inject.Inject;

public class PushStatusService extends SafeJobIntentService {
    private ServiceComponent presenter;

    /**
     * Starts as an empty Disposable rather than null, and later holds the running request's
     * subscription so that it can be cancelled.
     */
    private Disposable disposable = Disposables.empty();

    /**
     * Static, so it is shared by all instances. It is set on subscribe and cleared on a response,
     * an error or onDestroy, and while it is set onHandleWork skips the push.
     */
    public static boolean pushing = false;

    @Inject
    ConnectionHelper syncRepository;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context must be an AndroidApplication for this cast. Injection here must
        // come before onHandleWork reads syncRepository.
        presenter = ServiceComponent.ServiceComponentFactory.create(((AndroidApplication) getApplicationContext()).getAppComponent(), new InteractorModule(this));
        presenter.injectPushStatusService(this);
    }

    @Override
    public void onDestroy() {
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
        pushing = false;
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            ChatPreferences manager = ChatPreferences.getInstance(this);
            MessageUtils.log(this, "Push Service", "Service started");
            // The push is skipped while another is running, when preferences are missing, or when
            // read receipts or the privacy policy are not both on.
            if (pushing || manager == null || !manager.isReadReceiptsEnabled() || !manager.isPrivacyPolicyAccepted()) {
                MessageUtils.log(this, "Push Service", "Returned explicitly, already pushing? " + (pushing ? "true" : "false") + " manager == null? " +
                        ((manager == null) ? "true" : "false") + " manager.getReadReceiptsEnabled()? " + ((manager != null && manager.isReadReceiptsEnabled()) ? "true" : "false")
                        + " manager.privacyPolicyAccepted()? " + ((manager != null && manager.isPrivacyPolicyAccepted()) ? "true" : "false"));
                return;
            }
            final RichCommunicationDatabase database = RichCommunicationDatabase.getInstance(PushStatusService.this);
            final JsonObject pushStatus = database.getPushStatus();
            JsonObject local = null;

            try {
                // deepCopy gives a snapshot, so later changes to the object getStatus returns do
                // not show in it. If it fails, local stays null and the comparison in onNext is
                // skipped.
                local = SettingsManager.getInstance().getStatus().deepCopy();
            } catch (Exception e) {
                MessageUtils.log(PushStatusService.this, "Push Service", "Error: " + e.getLocalizedMessage());
                e.printStackTrace();
            }

            // With nothing queued the service ends without a request.
            if (pushStatus == null) {
                MessageUtils.log(this, "Push Service", "Object is empty");
                return;
            }

            // Cancels a subscription still open from an earlier run before the new one takes its
            // place.
            if (disposable != null && !disposable.isDisposed())
                disposable.dispose();

            // A final copy of local, because the anonymous Observer can only capture effectively
            // final variables.
            final JsonObject finalLocal = local;
            syncRepository.sendRequest(ConnectionHelper.RequestType.PUSH, pushStatus, new Observer<JsonObject>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposable = d;
                    pushing = true;
                }

                @Override
                public void onNext(final JsonObject response) {
                    MessageUtils.log(PushStatusService.this, "Push Service", "Success, request body: " + pushStatus.toString() + " response: " +
                            ((response != null) ? response.toString() : "response is null"));
                    // The body's "r" keys are the ids that were sent, and by default all of them
                    // are removed from the queue. For example, keys A and B are sent with snapshot
                    // A=5, B=7, and the status is now A=5, B=9. Only A is removed, and B stays
                    // queued for the next push.
                    Set<String> jsonIds = pushStatus.getAsJsonObject("r").keySet();
                    ArrayList<String> idsToRemove = new ArrayList<>(jsonIds);

                    JsonObject object2 = SettingsManager.getInstance().getStatus();

                    // Entries whose status changed while the request was running stay queued
                    if (finalLocal != null && object2 != null) {
                        for (String key : jsonIds) {
                            // A key absent from either object is removed without comparison. A
                            // value that is not a number makes getAsLong throw, and that key is
                            // only logged, so it stays in the removal list.
                            if (object2.has(key) && finalLocal.has(key)) {
                                try {
                                    if (object2.get(key).getAsLong() != finalLocal.get(key).getAsLong())
                                        idsToRemove.remove(key);
                                } catch (Exception e) {
                                    MessageUtils.log(PushStatusService.this, "Push Service", "Error: " + e.getLocalizedMessage());
                                }
                            }
                        }
                    }

                    String[] phones = idsToRemove.toArray(new String[idsToRemove.size()]);
                    // The queue is changed only after a response arrives, so after an error every
                    // entry stays queued and is pushed again next time.
                    database.removePushStatus(phones);
                    pushing = false;
                    MessageUtils.log(PushStatusService.this, "Push Service", "Completed");
                }

                @Override
                public void onError(Throwable e) {
                    MessageUtils.log(PushStatusService.this, "Push Service", "Error: " + e.getLocalizedMessage());
                    pushing = false;
                    // Only an error or completion stops the service. onNext leaves it running
                    // until onComplete.
                    PushStatusService.this.stopSelf();
                }

                @Override
                public void onComplete() {
                    PushStatusService.this.stopSelf();
                }
            });
        } catch (Exception e) {
            // Any exception while preparing or subscribing is logged and ends the service without
            // changing the flag.
            MessageUtils.log(PushStatusService.this, "Push Service", "Error: " + e.getLocalizedMessage());
            e.printStackTrace();
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
