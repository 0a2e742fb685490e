package com.group.chat.message.usecase.contacts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.MmsModel;
import com.group.chat.message.domain.services.MmsAttachment;
import com.group.chat.message.settings.ContactSearcher;
import com.group.chat.message.settings.SettingsManager;
import com.group.chat.message.usecase.UseCase;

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
    private ArrayList<ContactModel> contacts = new ArrayList<>();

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

    /** The contacts last listed. */
    public void saveContacts(List<ContactModel> loaded) {
        contacts = new ArrayList<>(loaded);
    }

    /** Contact access was switched on or off: the readable flag is taken up again. */
    public void setContactsEnabled(boolean enabled) {
        SettingsManager.getInstance().refreshContacts(searcher.getActivity());
    }

    /** Text shared into the chooser (the intent's EXTRA_TEXT), or null. */
    public String getSharedText() {
        return searcher.getActivity().getIntent().getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Files shared into the chooser (the intent's EXTRA_STREAM, one uri or several), each with its type. */
    public ArrayList<com.stfalcon.chatkit.commons.e.c_2> getSharedAttachments() {
        Activity activity = searcher.getActivity();
        Intent intent = activity.getIntent();
        ArrayList<Uri> uris = new ArrayList<>();
        if (intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM) != null) {
            uris.addAll(intent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        } else if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            uris.add(intent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        ArrayList<com.stfalcon.chatkit.commons.e.c_2> attachments = new ArrayList<>();
        for (Uri uri : uris) {
            MmsModel part = new MmsModel();
            part.setContentUri(uri.toString());
            String type = activity.getContentResolver().getType(uri);
            part.setMimeType(type != null ? type : intent.getType());
            attachments.add(new MmsAttachment(activity, part));
        }
        return attachments;
    }
}
