package com.group.chat.message.usecase.messenger;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.settings.MessageThreads;
import com.group.chat.message.usecase.UseCase;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The main screen's thread list over MessageThreads. Loads run on the io scheduler and report on
 * the scheduler given here; pin and archive state lives in ChatPreferences through MessageThreads.
 */
public class MessengerUseCase extends UseCase {

    public enum MessengerAction {
        READ_CONTACT,
        UNPACK_STICKERS
    }

    private final MessageThreads threads;
    private final List<ContactModel> fastContacts = new ArrayList<>();
    private final CompositeDisposable checks = new CompositeDisposable();
    private MessengerAction action;
    private ArrayList<ContactModel> contacts;
    private boolean syncing;
    private boolean loading;

    public MessengerUseCase(Scheduler observeScheduler, MessageThreads threads) {
        super(observeScheduler);
        this.threads = threads;
    }

    @Override
    protected Observable createObservable() {
        if (action == MessengerAction.READ_CONTACT) {
            return threads.lookupContacts(contacts);
        }
        return threads.unpackStickers();
    }

    private void run(Observable source, Observer observer) {
        source.subscribeOn(Schedulers.io()).observeOn(observeScheduler).subscribe(observer);
    }

    private <T> void check(Single<T> source, Consumer<T> callback) {
        checks.add(source.subscribeOn(Schedulers.io()).observeOn(observeScheduler).subscribe(callback, error -> { }));
    }

    public void subscribeThreads(Observer<ThreadModel> observer) {
        run(threads.emptyThreads(false), observer);
    }

    public void subscribeNewThreads(Observer<ThreadModel> observer) {
        run(threads.getNewThreads(), observer);
    }

    public void loadOtherThreads(Observer<ThreadModel> observer) {
        run(threads.loadThreads(), observer);
    }

    /** Clears the notifications of the listed threads that have nothing unread. */
    public void loadMoreThreads(List<ThreadModel> shown) {
        threads.dismissNotifications(new ArrayList<>(shown));
    }

    public void syncThread(ThreadModel thread, Observer<ThreadModel> observer) {
        run(threads.loadRcsContacts(thread), observer);
    }

    public void loadLatestSnippet(long threadId, Observer<ThreadModel> observer) {
        run(threads.loadThreadById(threadId), observer);
    }

    public void searchThreads(String query, Observer<ThreadModel> observer) {
        run(threads.searchThreads(query), observer);
    }

    public void searchThreadsByPhone(String query, Observer<ThreadModel> observer) {
        run(threads.searchContacts(query), observer);
    }

    public void loadContacts(ArrayList<ContactModel> contacts, MessengerAction action, Observer<ContactModel> observer) {
        this.contacts = contacts;
        this.action = action;
        execute2(observer);
    }

    public void subscribeStickers(MessengerAction action, Observer<Boolean> observer) {
        this.action = action;
        execute2(observer);
    }

    public void subscribeSmsFailure(Observer<String> observer) {
        run(threads.observeCarrierNetwork(), observer);
    }

    public void checkReadReceipts(List<ThreadModel> list, Observer<ThreadModel> observer) {
        run(Observable.fromIterable(new ArrayList<>(list)).flatMap(t -> Observable.<ThreadModel>create(emitter -> {
            threads.updateReadReceipts(t, () -> emitter.onNext(t));
            emitter.onComplete();
        })), observer);
    }

    public void lookupThreadId(Set<String> numbers, Consumer<Long> callback) {
        check(threads.getThreadIdForNumbers(numbers), callback);
    }

    public void checkDefaultSmsHandler(Consumer<Boolean> callback) {
        check(threads.isDefaultSmsApp(), callback);
    }

    public void checkPinned(Consumer<Boolean> callback) {
        check(threads.isDefaultSmsReady(), callback);
    }

    public void checkUnread(Consumer<Boolean> callback) {
        check(Single.fromCallable(threads::isSmsEnabled), callback);
    }

    public void checkConnected(Consumer<Boolean> callback) {
        check(threads.isMmsAvailable(), callback);
    }

    /** Pins the thread. */
    public void applyId(long threadId) {
        threads.deleteThread(threadId);
    }

    /** Unpins the thread. */
    public void revertId(long threadId) {
        threads.setActiveThread(threadId);
    }

    /** Archives the comma-separated thread ids. */
    public void moveThreads(String threadIds) {
        threads.saveAddress(threadIds);
    }

    public void unarchiveThread(String threadId) {
        threads.removeThread(threadId);
    }

    /** The archived thread ids, or null when none is archived. */
    public String[] getBlockedNumbers() {
        return threads.getStoredNumbers();
    }

    public void markRead(String number) {
        threads.markThreadRead(number);
    }

    public List<ContactModel> getFastContacts() {
        return fastContacts;
    }

    /** Stores the list in the order shown, in the form ThreadModel(JsonObject) reads back. */
    public void persistThreadOrder(List<ThreadModel> list) {
        JsonArray saved = new JsonArray();
        for (ThreadModel t : new ArrayList<>(list)) {
            JsonObject json = new JsonObject();
            json.addProperty(ThreadModel.KEY_THREAD_ID, t.getThreadId());
            json.addProperty(ThreadModel.KEY_ADDRESS, t.getAddress());
            json.addProperty(ThreadModel.KEY_PHONE, t.getPhoneNumber());
            json.addProperty(ThreadModel.KEY_DATE, t.getDate());
            json.addProperty(ThreadModel.KEY_UNREAD, t.getUnreadCounter());
            json.addProperty(ThreadModel.KEY_SNIPPET, t.getSnippet());
            json.addProperty(ThreadModel.KEY_SNIPPET_TYPE, t.getSnippetType());
            json.addProperty(ThreadModel.KEY_MESSAGES_COUNT, t.getMessageCount());
            json.addProperty(ThreadModel.KEY_CONTACT_ID, t.getContactId());
            json.addProperty(ThreadModel.KEY_CONTACT_URI, t.getContactUri());
            json.addProperty(ThreadModel.KEY_LOOKUP_KEY, t.getLookupKey());
            json.addProperty(ThreadModel.KEY_LAST_DELIVERED, t.getLastDelivered());
            json.addProperty(ThreadModel.KEY_LAST_READ, t.getLastRead());
            json.addProperty(ThreadModel.KEY_LAST_THREAD_OPEN, t.getLastThreadOpen());
            JsonArray contactsJson = new JsonArray();
            for (ContactModel c : t.getContacts()) {
                JsonObject contact = new JsonObject();
                contact.addProperty(ContactModel.KEY_ID, c.getId());
                contact.addProperty(ContactModel.KEY_DISPLAY_NAME, c.getDisplayName());
                contact.addProperty(ContactModel.KEY_PHONE, c.getPhoneNumber());
                contact.addProperty(ContactModel.KEY_LOOKUP_KEY, c.getLookupKey());
                contact.addProperty(ContactModel.KEY_CONTACT_URI, c.getContactUri());
                contactsJson.add(contact);
            }
            json.add(ThreadModel.KEY_CONTACTS, contactsJson);
            saved.add(json);
        }
        threads.saveConfig(saved);
    }

    public void startSyncing() {
        syncing = true;
    }

    public void stopMessageSync() {
        syncing = false;
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void cancelSync() {
        syncing = false;
        checks.clear();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** A new load starts: pending checks of the previous one are dropped. */
    public void resetState() {
        checks.clear();
        loading = true;
    }

    /** The screen is paused: answers still pending would reach a hidden view, so they are dropped. */
    public void pauseMessages() {
        checks.clear();
    }

    /** Back on screen: contact access may have changed meanwhile. */
    public void resumeMessages() {
        threads.refreshContactCache();
    }

    public void stopTyping() {
        checks.clear();
    }
}
