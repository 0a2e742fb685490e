package com.group.chat.message.presentation.settings;

import d.b_2;

/**
 * Injects the presenter into the activity.
 */
public final class SettingsActivityMembersInjector implements b_2<SettingsActivity> {

    /**
     * Writes the field directly, so SettingsActivity.presenter must not be private.
     */
    public static void injectPresenter(SettingsActivity instance, SettingsPresenter presenter) {
        instance.presenter = presenter;
    }
}
