package com.group.chat.message.settings;

import android.app.Activity;

import d.c.b_2;

import i.a.a_2;

public final class AttachmentProvider implements b_2<Attachment> {
    private final a_2<Activity> activityProvider;

    public AttachmentProvider(a_2<Activity> activityProvider) {
        this.activityProvider = activityProvider;
    }

    public static AttachmentProvider create(a_2<Activity> activityProvider) {
        return new AttachmentProvider(activityProvider);
    }

    public static Attachment provideAttachment(Activity activity) {
        return new Attachment(activity);
    }

    /**
     * Each call builds a new Attachment from the Activity returned at that moment; no instance is
     * cached between calls.
     */
    @Override // i.a.a_2
    public Attachment get() {
        return provideAttachment(activityProvider.get());
    }
}
