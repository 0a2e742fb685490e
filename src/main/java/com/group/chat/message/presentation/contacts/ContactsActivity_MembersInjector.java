package com.group.chat.message.presentation.contacts;

import dagger.MembersInjector;

public final class ContactsActivity_MembersInjector implements MembersInjector<ContactsActivity> {

    /**
     * Writes the field directly, so the activity's presenter field must not be private.
     */
    public static void injectPresenter(ContactsActivity instance, ContactsPresenterImpl presenter) {
        instance.presenter = presenter;
    }

}
