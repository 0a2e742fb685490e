package com.group.chat.message.presentation.settings;

import dagger.MembersInjector;

/**
 * Injects the presenter into the activity.
 */
public final class SettingsActivityMembersInjector implements MembersInjector<SettingsActivity> {

    /**
     * Writes the field directly, so SettingsActivity.presenter must not be private.
     */
    public static void injectPresenter(SettingsActivity instance, SettingsPresenter presenter) {
        instance.presenter = presenter;
    }
}
