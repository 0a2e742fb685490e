package com.group.chat.message.usecase.messages;

import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.settings.MessageLoader;
import com.group.chat.message.usecase.UseCase;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Incoming messages for the notification service: the conversation a message belongs to and its
 * receipt record.
 */
public class MessageRepository extends UseCase {

    public enum FetchType {
        READ
    }

    private final MessageLoader loader;
    private MessageModel message;

    public MessageRepository(Scheduler observeScheduler, MessageLoader loader) {
        super(observeScheduler);
        this.loader = loader;
    }

    @Override
    protected Observable createObservable() {
        return loader.getConversation(message);
    }

    public void getMessages(FetchType type, MessageModel message, Observer observer) {
        this.message = message;
        execute2(observer);
    }

    public void saveMessage(Consumer<Boolean> callback, MessageModel message) {
        ((Single<Boolean>) loader.saveMessageRecord(message)).subscribeOn(Schedulers.io()).observeOn(observeScheduler)
                .subscribe(callback, error -> callback.accept(false));
    }
}
