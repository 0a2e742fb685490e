package com.group.chat.message.usecase.contacts;

import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.settings.ContactSearcher;
import com.group.chat.message.usecase.UseCase;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;

import java.util.ArrayList;

/**
 * The device contacts for the contact picker, all of them or those matching a name or number.
 */
public class ContactRepository extends UseCase {
    private final ContactSearcher searcher;
    private String filter;

    public ContactRepository(Scheduler observeScheduler, ContactSearcher searcher) {
        super(observeScheduler);
        this.searcher = searcher;
    }

    @Override
    protected Observable createObservable() {
        return searcher.searchContacts(filter);
    }

    public void getContacts(Observer<ArrayList<ContactModel>> observer) {
        searchContacts(null, observer);
    }

    public void searchContacts(String filter, Observer<ArrayList<ContactModel>> observer) {
        this.filter = filter;
        execute2(observer);
    }
}
