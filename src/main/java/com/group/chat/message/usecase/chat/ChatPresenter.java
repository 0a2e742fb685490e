package com.group.chat.message.usecase.chat;

import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.settings.ContactSearcher;
import com.group.chat.message.settings.MessageRepository;
import com.group.chat.message.usecase.UseCase;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;

/**
 * A conversation's contacts: searched by name or number for the recipient field.
 */
public class ChatPresenter extends UseCase {
    private final MessageRepository repository;
    private final ContactSearcher searcher;
    private String filter;

    public ChatPresenter(Scheduler observeScheduler, MessageRepository repository, ContactSearcher searcher) {
        super(observeScheduler);
        this.repository = repository;
        this.searcher = searcher;
    }

    /** One contact at a time, each matching row of the search once. */
    @Override
    protected Observable createObservable() {
        return searcher.searchContacts(filter).flatMapIterable(found -> found);
    }

    public void searchContacts(String filter, Observer<ContactModel> observer) {
        this.filter = filter;
        execute2(observer);
    }
}
