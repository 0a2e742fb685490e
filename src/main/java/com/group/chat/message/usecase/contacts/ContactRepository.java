package com.group.chat.message.usecase.contacts;

import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.settings.ContactSearcher;
import com.group.chat.message.usecase.UseCase;
import com.stfalcon.chatkit.commons.e.c_2;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.List;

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

    // The contacts chooser's forward mode: the text and attachments handed to it, shared by every
    // screen's repository.
    private static String sharedText;
    private static ArrayList<c_2> sharedAttachments;
    private List<ContactModel> chosenContacts = new ArrayList<>();

    public static void setSharedContent(String text, ArrayList<c_2> attachments) {
        sharedText = text;
        sharedAttachments = attachments;
    }

    public String getSharedText() {
        return sharedText;
    }

    public ArrayList<c_2> getSharedAttachments() {
        return sharedAttachments;
    }

    /** The recipients chosen so far. */
    public void saveContacts(List<ContactModel> contacts) {
        chosenContacts = contacts;
    }

    /** Loading follows the contacts permission, which the searcher checks on every search. */
    public void setContactsEnabled(boolean enabled) {
    }
}
