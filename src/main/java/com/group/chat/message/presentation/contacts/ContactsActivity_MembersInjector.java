/*
 * Dagger member injector that sets the ContactsActivity presenter field: create wraps a provider,
 * injectMembers takes a value from it and hands it to injectPresenter, which assigns the field
 * directly, so that field must stay non-private for the assignment to compile.
 */
package com.group.chat.message.presentation.contacts;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContactsActivity_MembersInjector implements MembersInjector<ContactsActivity> {
    private final Provider<ContactsPresenterImpl> presenterProvider;

    public ContactsActivity_MembersInjector(Provider<ContactsPresenterImpl> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<ContactsActivity> create(Provider<ContactsPresenterImpl> presenterProvider) {
        return new ContactsActivity_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(ContactsActivity instance) {
        injectPresenter(instance, presenterProvider.get());
    }


    public static void injectPresenter(ContactsActivity instance, ContactsPresenterImpl presenter) {
        instance.presenter = presenter;
    }

}
