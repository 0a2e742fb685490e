/*
 * Dagger member injector that sets SettingsActivity's presenter field. injectMembers takes a fresh
 * presenter from the provider on each call and assigns it through the static injectPresenter.
 */
package com.group.chat.message.presentation.settings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsActivityMembersInjector implements MembersInjector<SettingsActivity> {
    private final Provider<SettingsPresenter> presenterProvider;

    public SettingsActivityMembersInjector(Provider<SettingsPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<SettingsActivity> create(Provider<SettingsPresenter> presenterProvider) {
        return new SettingsActivityMembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(SettingsActivity instance) {
        injectPresenter(instance, presenterProvider.get());
    }


    public static void injectPresenter(SettingsActivity instance, SettingsPresenter presenter) {
        // Writes the field directly, so SettingsActivity must keep presenter non-private.
        instance.presenter = presenter;
    }
}
