package com.group.chat.message.presentation.launch;

import io.reactivex.Scheduler;

public final class PermissionActivityMembersInjector {

    public static void injectScheduler(PermissionActivity instance, Scheduler scheduler) {
        instance.scheduler = scheduler;
    }
}
