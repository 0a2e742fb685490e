/*
 * Dagger factory that builds a DeviceStatus from an Activity. get() asks the activity provider
 * each time and returns a new instance, and provideAttachment does the same for an activity it is
 * given.
 */
package com.group.chat.message.settings;

import android.app.Activity;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AttachmentProvider implements Factory<DeviceStatus> {
    private final Provider<Activity> activityProvider;

    public AttachmentProvider(Provider<Activity> activityProvider) {
        this.activityProvider = activityProvider;
    }

    public static AttachmentProvider create(Provider<Activity> activityProvider) {
        return new AttachmentProvider(activityProvider);
    }

    public static DeviceStatus provideAttachment(Activity activity) {
        return new DeviceStatus(activity);
    }

    @Override // javax.inject.Provider
    public DeviceStatus get() {
        return provideAttachment(activityProvider.get());
    }
}
