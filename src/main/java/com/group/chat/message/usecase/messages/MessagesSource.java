package com.group.chat.message.usecase.messages;

import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.settings.TimeHelper;
import com.group.chat.message.usecase.UseCase;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Replies and read statuses sent from a notification, through TimeHelper.
 */
public class MessagesSource extends UseCase {
    private final TimeHelper timeHelper;
    private String message;
    private ContactModel[] recipients;

    public MessagesSource(Scheduler observeScheduler, TimeHelper timeHelper) {
        super(observeScheduler);
        this.timeHelper = timeHelper;
    }

    @Override
    protected Observable createObservable() {
        return timeHelper.sendMessage(message, recipients);
    }

    public void sendMessage(String message, ContactModel[] recipients, Observer<MessageModel> observer) {
        this.message = message;
        this.recipients = recipients;
        execute2(observer);
    }

    /** Marks the conversation with these contacts read up to the given time. */
    public void sendReadStatus(long time, ArrayList<ContactModel> contacts, Consumer<Boolean> callback) {
        timeHelper.updateStatusAsync(time, contacts).subscribeOn(Schedulers.io()).observeOn(observeScheduler)
                .subscribe(callback, error -> callback.accept(false));
    }

    public void markThreadAsRead(String identity) {
        timeHelper.markThreadRead(identity);
    }
}
