/*
 * Responds to a time change by clearing ConnectionHelper's pending work and scheduling it again.
 * onCreate injects syncRepository before onHandleWork uses it. The work is skipped if injection
 * left the field null.
 */
package com.group.chat.message.domain.services;

import android.content.Intent;

import androidx.core.app.SafeJobIntentService;

import com.group.chat.message.AndroidApplication;
import com.group.chat.message.usecase.sync.ConnectionHelper;
import com.group.chat.message.di.component.ServiceComponent;
import com.group.chat.message.di.factory.InteractorModule;

import javax.inject.Inject;

public class TimeChangeService extends SafeJobIntentService {

    private ServiceComponent presenter;

    @Inject
    ConnectionHelper syncRepository;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context must be an AndroidApplication for this cast. syncRepository is
        // filled here, before any work is handled.
        presenter = ServiceComponent.ServiceComponentFactory.create(((AndroidApplication) getApplicationContext()).getAppComponent(), new InteractorModule(this));
        presenter.injectTimeChangeService(this);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            if(syncRepository != null) {
                // Pending work is cleared before rescheduling. Any exception is only printed, and
                // the service does not stop itself.
                syncRepository.clearPending();
                syncRepository.reschedule();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
