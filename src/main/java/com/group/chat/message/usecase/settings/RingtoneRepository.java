package com.group.chat.message.usecase.settings;

import com.group.chat.message.settings.DeviceStatus;
import com.group.chat.message.usecase.UseCase;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * The settings screen's switches and values, kept by DeviceStatus.
 */
public class RingtoneRepository extends UseCase {
    private final DeviceStatus deviceStatus;

    public RingtoneRepository(Scheduler observeScheduler, DeviceStatus deviceStatus) {
        super(observeScheduler);
        this.deviceStatus = deviceStatus;
    }

    @Override
    protected Observable createObservable() {
        return deviceStatus.refreshPreferences();
    }

    /** The settings as last loaded; the settings screen reads and changes them here. */
    public DeviceStatus getSettings() {
        return deviceStatus;
    }
}
