/*
 * Reads, sends, schedules, marks and deletes SMS and MMS through the device's telephony content
 * providers, and exposes most of that work as deferred RxJava observables whose inner
 * ObservableSource classes do the work only when subscribed. Each sending path follows the same
 * steps. It builds MessageModel bubbles for the UI, hands a send_message Message to the inherited
 * send method, and then records the send time in RichCommunicationDatabase, shifted by the stored
 * online-time offset. A schedule date in the future stores the message as JSON in ChatPreferences
 * and arms an exact alarm instead. A separate OkHttp web socket carries typing and read signals;
 * it shares the webSocket, closed and typingPending fields between the start, restart, update and
 * close methods.
 */
package com.group.chat.message.settings;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.group.chat.message.ChatGlide;
import com.group.chat.message.R;
import com.group.chat.message.common.ContactConflictException;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.common.RichCommunicationDatabase;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.DataListBean;
import com.group.chat.message.domain.entities.LocationModel;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.MessageToRetry;
import com.group.chat.message.domain.entities.MmsModel;
import com.group.chat.message.domain.entities.ScheduleModel;
import com.group.chat.message.domain.entities.Sim;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.domain.receivers.AlarmReceiver;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.presentation.chat.ChatScreen;
import com.instabug.crash.CrashReporting;
import com.stfalcon.chatkit.commons.e.b_2;
import com.stfalcon.chatkit.commons.e.c_2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.greenrobot.eventbus.EventBus;

/**
 * Extends ThreadDataSource, which supplies the static getThreadId and getContactDetails lookups
 * and the unqualified send, getLastMessageForThread and updateStatus calls used below. getContext
 * is overridden so that those inherited calls work on the same Context this repository was built
 * with.
 */
public class MessageRepository extends ThreadDataSource {

    /**
     * Columns requested from the combined mms-sms conversation uri. MESSAGE_PROJECTION_ALT lists
     * the same fifteen columns with one more status entry at the end. MessageLoader tries the ALT
     * list first and falls back to this one only when the provider throws.
     */
    static final String[] MESSAGE_PROJECTION;
    static final String[] MESSAGE_PROJECTION_ALT;
    /**
     * Columns read from ContactsContract.Contacts by ContactLoader; the phone number itself comes
     * from a second query per contact.
     */
    static final String[] CONTACT_PROJECTION;

    /**
     * The current typing-indicator socket. startTypingIndicator replaces it and closeTypingSocket
     * sets it back to null, so each use checks it for null first.
     */
    private WebSocket webSocket;

    /**
     * Set by cancelLoading from any thread and read on every cursor row in MessageLoader; volatile
     * makes that write visible to the loading thread. MessageLoader resets it to false before each
     * query, so a cancel only stops a load that is already running.
     */
    private volatile boolean loadCancelled;

    /**
     * Set true by onFailure unless the failure message is "Socket closed"; every other socket
     * callback clears it. startTypingIfNeeded opens a new socket only while it is true.
     */
    private boolean typingPending;
    /**
     * Set by closeTypingSocket and cleared by startTypingIndicator. restartTypingIndicator
     * reconnects only while it is true, and updateTypingState sends only while it is false.
     */
    private boolean closed;

    /**
     * Holds only a suffix until the constructor prepends the package name. For a package p the
     * result is p.SMS_SENT, and likewise p.SMS_DELIVERED below, so read these fields only after
     * construction.
     */
    public String sentAction = ".SMS_SENT";
    public String deliveredAction = ".SMS_DELIVERED";

    /**
     * Used by hasMagicCard to read the tile list stored in ChatPreferences.
     */
    com.google.gson.Gson gson;

    Context context;
    /**
     * Passed to MessageUtils.compressGif when GIF attachments are shrunk to their size share.
     */
    com.bumptech.glide.RequestManager glide;

    /**
     * Serves only the typing socket. shutdownHttpClient sets it to null; the later calls that use
     * it sit inside try blocks that catch the resulting exception.
     */
    private OkHttpClient httpClient;

    /**
     * Handed to TileModel.getFilteredTiles when hasMagicCard filters a stored tile list.
     */
    private LocationModel location;

    static {
        String[] mmsColumns = {"mmsc", "mmsproxy", "mmsport"};
        MESSAGE_PROJECTION = new String[]{"_id", "thread_id", "address", "body", "date", "date_sent", "type", "read",
                "seen", "status", "reply_path_present", "transport_type", "ct_cls", "msg_box", "d_tm"};
        MESSAGE_PROJECTION_ALT = new String[]{"_id", "thread_id", "address", "body", "date", "date_sent", "type",
                "read", "seen", "status", "reply_path_present", "transport_type", "ct_cls", "msg_box", "d_tm",
                "status"};
        CONTACT_PROJECTION = new String[]{"_id", "display_name", "has_phone_number", "last_time_contacted",
                "times_contacted"};
    }

    /**
     * Builds the OkHttp client with 60-second read and connect timeouts and a Stetho network
     * interceptor, stores the location used for tile filtering, and turns the two action suffixes
     * into full action strings. The suffix step concatenates onto the current field values, so it
     * works only because the fields start as bare suffixes.
     */
    public MessageRepository(com.google.gson.Gson gson, Context context, LocationModel location) {
        this.gson = gson;
        this.context = context;

        this.glide = ChatGlide.with(context);
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        httpBuilder.readTimeout(60L, TimeUnit.SECONDS);
        httpBuilder.connectTimeout(60L, TimeUnit.SECONDS);
        httpBuilder.addNetworkInterceptor(new StethoInterceptor());
        httpClient = httpBuilder.build();
        this.location = location;
        sentAction = this.context.getPackageName() + sentAction;
        deliveredAction = this.context.getPackageName() + deliveredAction;
    }

    @Override
    protected Context getContext() {
        return context;
    }

    /**
     * Sets closed first, so restartTypingIndicator will reconnect and updateTypingState stops
     * sending. It then asks for a normal close with code 1000, evicts pooled connections and
     * cancels the socket. Any Throwable is swallowed, because the socket listener itself calls
     * this from its callbacks.
     */
    public void closeTypingSocket() {
        closed = true;
        try {
            if (webSocket != null) {
                // close only starts the closing handshake; the cancel below releases the socket at
                // once, even if the peer never answers.
                webSocket.close(1000, "Chat closed");
                try {
                    httpClient.connectionPool().evictAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (webSocket != null) {
                    webSocket.cancel();
                }
                webSocket = null;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The value comes straight from ChatPreferences.isTutorialShown; no receipt setting is read
     * here.
     */
    public boolean isSendReceiptsEnabled() {
        return ChatPreferences.getInstance(context).isTutorialShown();
    }

    /**
     * Backed by ChatPreferences' tutorial position; setMessageLimit writes it through the matching
     * setter.
     */
    public int getMessageLimit() {
        return ChatPreferences.getInstance(context).getTutorialPosition();
    }

    /**
     * Only raises the flag. A load already past its last row is unaffected, and the next
     * MessageLoader subscription clears the flag again.
     */
    public void cancelLoading() {
        loadCancelled = true;
    }

    /**
     * Writes through setTutorialPosition, the value getMessageLimit reads back.
     */
    public void setMessageLimit(int newLimit) {
        ChatPreferences.getInstance(context).setTutorialPosition(newLimit);
    }

    private MessageModel getMmsParts(long threadId, int messageId) {
        MessageModel message = new MessageModel(threadId);

        String selection = Telephony.Mms.Part.MSG_ID + "=?";
        String[] selectionArgs = new String[] {"" + messageId};

        Uri uri = Uri.parse("content://mms/part");

        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(Telephony.Mms.Part._ID));
                    String type = cursor.getString(cursor.getColumnIndex(Telephony.Mms.Part.CONTENT_TYPE));
                    String cid = cursor.getString(cursor.getColumnIndex(Telephony.Mms.Part.CONTENT_ID));

                    // A continue inside a do-while still evaluates moveToNext, so a row without an
                    // id or content type is skipped instead of ending the loop.
                    if (id == null || type == null) {
                        continue;
                    }

                    MmsModel mms = new MmsModel();
                    mms.setContentId(cid);
                    mms.setContentUri("content://mms/part/" + id);
                    mms.setMimeType(type);

                    if (type.equals("text/plain")) {
                        if (cursor.getString(cursor.getColumnIndex("_data")) != null) {
                            mms.setContentText(context);
                        }

                        if (mms.getContentText() == null || mms.getContentText().isEmpty()) {
                            mms.setContentText(cursor.getString(cursor.getColumnIndex("text")));
                        }
                    }

                    // Matching is by substring, so a type such as text/x-vCard is kept, while smil
                    // or other application types are dropped.
                    if (type.contains("image") || type.contains("video") || type.contains("text") || type.contains("audio")) {
                        message.getMmsParts().add(0, mms);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed even if a column lookup throws; that exception then propagates
            // to MessageLoader.
            if (cursor != null) cursor.close();
        }

        return message;
    }

    /**
     * On subscription, resolves the thread id for the set of the contacts' numbers and returns a
     * ThreadModel carrying all the given contacts. Duplicate numbers collapse in the HashSet, but
     * the contact list itself is added unchanged.
     */
    public Observable createThreadForContacts(ArrayList<ContactModel> contacts) {
        return Observable.fromCallable(new Callable<ThreadModel>() {
            public ThreadModel call() throws Exception {
                Set<String> recipients = new HashSet<String>();
                for (int i = 0; i < contacts.size(); i++) {
                    recipients.add(contacts.get(i).getPhoneNumber());
                }

                long threadId = ThreadDataSource.getThreadId(context, recipients);
                ThreadModel thread = new ThreadModel(threadId);
                thread.getContacts().addAll(contacts);
                return thread;
            }
        });
    }

    /**
     * Normalises a typed number and resolves its thread. Before that it checks whether the number
     * formats differently when a plus is prefixed. When the plain and plus-prefixed forms format
     * to two different numbers, a ContactConflictException carries both formatted numbers. It also
     * carries both ContactLookup matches, but only when both numbers matched; otherwise the
     * matches are null. A negative thread id becomes an IllegalArgumentException. With
     * READ_CONTACTS granted, the contact's name, photo uri and lookup key fill in the thread and
     * contact.
     */
    public Observable createThreadForNumber(String phoneNumber) {
        return Observable.fromCallable(new Callable<ThreadModel>() {
            public ThreadModel call() throws Exception {
                String cleaned = MessageUtils.cleanPhoneNumber(phoneNumber);
                String number;
                // The formatted number is used only if cleaning and formatting both produce
                // non-empty text; otherwise the raw input is used untouched and no conflict check
                // runs.
                if (cleaned != null && !cleaned.isEmpty()
                        && (number = MessageUtils.formatPhoneNumber(context, cleaned, false)) != null
                        && !number.isEmpty()) {
                    // No conflict is possible when formatting returns the input itself or the
                    // input with a plus. For example, input 123 that formats to +123 goes straight
                    // to the thread lookup.
                    if (!number.equals(phoneNumber) && !number.equals("+" + phoneNumber)) {
                        String prefixed = "+" + phoneNumber;
                        String prefixedNumber = MessageUtils.formatPhoneNumber(context, prefixed, false);
                        if (prefixedNumber != null && !prefixedNumber.isEmpty() && !prefixedNumber.equals(number)) {
                            String[] numbers = {number, prefixedNumber};
                            String first = ContactLookup.getInstance().find(MessageUtils.normalizeForLookup(number));
                            String second = ContactLookup.getInstance()
                                    .find(MessageUtils.normalizeForLookup(prefixedNumber));
                            String[] matches = first != null && second != null ? new String[]{first, second} : null;
                            throw new ContactConflictException(numbers, matches);
                        }
                    }
                } else {
                    number = phoneNumber;
                }

                // The thread is resolved by the formatted number, while the contact details below
                // are looked up by the raw input.
                long threadId = ThreadDataSource.getThreadId(context, number);
                if (threadId < 0L) {
                    throw new IllegalArgumentException("Can not create thread");
                }
                ThreadModel thread = new ThreadModel(threadId);
                thread.setPhoneNumber(number);
                ContactModel contact = new ContactModel();
                contact.setPhoneNumber(number);
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED) {
                    // name, photo uri and, when present, lookup key
                    String[] contactDetails = ThreadDataSource.getContactDetails(context, phoneNumber);
                    // A details array shorter than two entries is ignored entirely, which leaves
                    // the thread without an address. With a null name, the formatted number
                    // becomes the address.
                    if (contactDetails.length >= 2) {
                        if (contactDetails[0] != null) {
                            contact.setDisplayName(contactDetails[0]);
                            thread.setAddress(contactDetails[0]);
                        } else {
                            thread.setAddress(number);
                        }
                        if (contactDetails[1] != null) {
                            contact.setContactUri(contactDetails[1]);
                            thread.setContactUri(contactDetails[1]);
                        }
                        if (contactDetails.length > 2 && contactDetails[2] != null) {
                            contact.setLookupKey(contactDetails[2]);
                        }
                    }
                }
                thread.addContacts(contact);
                return thread;
            }
        });
    }

    /**
     * Returns null on devices with one SIM or none. Otherwise it prefers the SIM whose
     * subscription matches the default SMS subscription, then the one matching the send_message
     * library's default subscription, and returns null if neither id is present.
     */
    public Sim getSelectedSim() {
        Sim[] sims = MessageUtils.getSims(context.getApplicationContext());
        if (sims.length > 1) {
            Sim sim = findSimById(sims, MessageUtils.getDefaultSmsSubscriptionId(context.getApplicationContext()));
            if (sim == null) {
                return findSimById(sims, com.klinker.android.send_message.Utils.getDefaultSubscriptionId());
            }
            return sim;
        }

        return null;
    }

    /**
     * Reads ChatPreferences.isTmsShown; no delivery-report setting is consulted.
     */
    public boolean isDeliveryReportEnabled() {
        return ChatPreferences.getInstance(context).isTmsShown();
    }

    /**
     * Touches only ChatPreferences, through markTutorialShown; no database is read or changed.
     */
    public void resetDatabaseState() {
        ChatPreferences.getInstance(context).markTutorialShown();
    }

    /** The thread list's font size index (0..3). */
    public int getMessageCountFromDb() {
        return ChatPreferences.getInstance(context).getFontSize();
    }

    /**
     * Reads the per-thread flag through isGroupSettingEnabled. setThreadPinned writes it through
     * setGroupSettingEnabled, and markThreadRead clears it through removeGroupSetting.
     */
    public boolean isThreadMuted(long threadId) {
        return ChatPreferences.getInstance(context).isGroupSettingEnabled(threadId);
    }

    /**
     * Returns ChatPreferences.isGroupMessagingEnabled as it is.
     */
    public boolean isAutoSaveEnabled() {
        return ChatPreferences.getInstance(context).isGroupMessagingEnabled();
    }

    /**
     * Only removes the thread's group setting in ChatPreferences. No read flag is written to the
     * SMS provider here; MessageMarker does that.
     */
    public void markThreadRead(long threadId) {
        ChatPreferences.getInstance(context)
                .removeGroupSetting(threadId);
    }

    class MessageDeleter implements ObservableSource<String> {
        private String [] paths;
        private final long threadId;

        public MessageDeleter(long threadId, String [] paths, boolean isRcsAvailable) {
            this.paths = paths;
            this.threadId = threadId;
        }

        @Override
        public void subscribe(Observer<? super String> emitter) {
            ChatPreferences prefs = ChatPreferences.getInstance(context);
            int deletedCount = 0;
            for (int i = 0; i < paths.length; i++) {
                String path = paths[i];
                // A scheduled entry counts as deleted only when ChatPreferences is available; with
                // null prefs it is skipped and later counts toward the error.
                if (path.startsWith("-")) {
                    if (prefs != null) {
                        prefs.removeScheduledMessage(threadId, path);
                        emitter.onNext(path);
                        deletedCount++;
                    }
                    continue;
                }
                Uri deleteUri = Uri.parse("content://" + path);
                try {
                    context.getContentResolver().delete(deleteUri, null, null);
                    path = path.replace("sms/", "");
                    path = path.replace("mms/", "");
                    emitter.onNext(path);
                    deletedCount++;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("DeleteError 1", path);
                    // The sms and mms retries are tested independently. After the sms prefix is
                    // stripped, the mms check can only match a path that held mms/ to begin with.
                    if (path.contains("sms/")) {
                        path = path.replace("sms/", "");
                        try {
                            context.getContentResolver().delete(Telephony.Sms.CONTENT_URI,
                                    Telephony.Sms._ID + "=?", new String[]{path});
                            emitter.onNext(path);
                            deletedCount++;
                        } catch (Exception error) {
                            Log.e("DeleteError 2", path);
                            error.printStackTrace();
                        }
                    }

                    if (path.contains("mms/")) {
                        String id = path.replace("mms/", "");
                        try {
                            context.getContentResolver().delete(Telephony.Mms.CONTENT_URI,
                                    Telephony.Mms._ID + "=?", new String[]{id});
                            emitter.onNext(id);
                            deletedCount++;
                        } catch (Exception error) {
                            Log.e("DeleteError 3", id);
                            error.printStackTrace();
                        }
                    }
                }
            }

            // The outcome depends on counts alone. For three paths with one failure, the ids
            // already emitted stay delivered and the observer then gets onError with the message
            // "1".
            if (deletedCount >= paths.length) {
                emitter.onComplete();
            } else {
                emitter.onError(new Throwable("" + (paths.length - deletedCount)));
            }

            // The shortfall is also logged and reported as a non-crash error, after the observer
            // has already been told.
            if (deletedCount != paths.length) {
                Log.e("Delete Error", "undeleted: " + (paths.length - deletedCount));
                MessageUtils.reportError(new Throwable("Not crash: Message deletion error"));
            }
        }
    }

    class ThreadDeleter implements ObservableSource<ThreadModel> {
        private ArrayList<ThreadModel> threads;

        public ThreadDeleter(ArrayList<ThreadModel> threads) {
            this.threads = threads;
        }

        @Override
        public void subscribe(Observer<? super ThreadModel> emitter) {

            // Looked up once for the whole batch; a null instance only skips the removal of
            // scheduled messages.
            final ChatPreferences prefs = ChatPreferences.getInstance(context);
            for (int i = 0; i < threads.size(); i++) {
                ThreadModel thread = threads.get(i);
                Uri uri = null;
                try {
                    uri = Uri.parse("content://mms-sms/conversations/"
                            + thread.getThreadId());
                    context.getContentResolver().delete(
                            uri, null, null);
                    if (prefs != null) {
                        prefs.removeScheduledMessages("" + thread.getThreadId());
                    }
                    emitter.onNext(thread);
                } catch (Exception e) {
                    try {
                        uri = Telephony.MmsSms.CONTENT_CONVERSATIONS_URI;
                        context.getContentResolver().delete(uri,
                                "thread_id=?",
                                new String[] {"" + thread.getThreadId()});
                    } catch (Exception e2) {
                        e.printStackTrace();
                        Log.e("Delete Error", "Thread id: " + thread.getThreadId());
                        MessageUtils.reportError(new Throwable(
                                "Not crash: Thread is not deleted"));
                    }
                    emitter.onNext(thread);
                    e.printStackTrace();
                }
            }

            emitter.onComplete();

        }
    }

    /**
     * Returns ChatPreferences' stored unread count; the provider is not queried.
     */
    public int getUnreadCount() {
        return ChatPreferences.getInstance(context).getUnreadMessageCount();
    }

    /**
     * No provider rows are removed. It cancels the notification of each non-null message by its
     * id, then refreshes notifications once. MessageLoader calls it on a thread's current list
     * before reloading.
     */
    public void deleteMessages(ArrayList<MessageModel> messages) {
        for (int i = 0; i < messages.size(); i++) {
            MessageModel item = messages.get(i);
            if (item != null) {
                MessageUtils.cancelNotification(context, (long) item.getMessageId());
            }
        }
        MessageUtils.updateNotifications(context, false);
    }

    /**
     * On subscription, sets read to true on each given content path. It emits the bare id of every
     * path whose update changed at least one row, for example mms/7 becomes 7. It errors at once
     * unless this app is the default SMS app, because Android lets only the default SMS app write
     * to the SMS provider.
     */
    class MessageMarker implements ObservableSource<String> {
        private String [] uris;

        public MessageMarker(String [] uris) {
            this.uris = uris;
        }

        @Override
        public void subscribe(Observer<? super String> emitter) {
            try {
                if (!context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context))) {
                    emitter.onError(new Throwable("Not default sms handler"));
                    return;
                }

                for (String path : uris) {
                    try {
                        // A path with a leading minus is emitted as it is and still goes on to the
                        // update below. An update failure is caught per path, so one bad uri never
                        // stops the batch.
                        if (path != null && path.startsWith("-")) {
                            emitter.onNext(path);
                        }
                        Uri uri = Uri.parse("content://" + path);
                        ContentValues values = new ContentValues();
                        values.put("read", true);
                        int rows = context.getContentResolver().update(uri, values, null, null);

                        if (rows > 0) {
                            emitter.onNext(path.replace("sms/", "").replace("mms/", ""));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Completion does not depend on how many updates succeeded; only the default-app
                // check or an unexpected outer exception produces an error.
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        }
    }

    /**
     * Deferred, so the default-app check and the updates run at subscription time on whatever
     * scheduler the caller subscribes on, and each subscription repeats them.
     */
    public Observable markMessagesRead(String[] uris) {
        return Observable.defer((Callable) new Callable<ObservableSource>() {
            @Override
            public ObservableSource call() {
                return new MessageMarker(uris);
            }
        });
    }

    /**
     * Reads ChatPreferences' new-message count; setMessageState writes the same value through
     * setNewMessageCount.
     */
    public int getMessageState() {
        return ChatPreferences.getInstance(context).getNewMessageCount();
    }

    public void setMessageState(int stage) {
        ChatPreferences.getInstance(context).setNewMessageCount(stage);
    }

    /**
     * Removes the chat preference stored under the thread id as text, for example "42", and emits
     * true. An exception from ChatPreferences reaches the subscriber as an error instead.
     */
    public Single<Boolean> clearThreadPreferences(long threadId) {
        return Single.fromCallable(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                ChatPreferences.getInstance(getContext()).removeChatPreference("" + threadId);
                return true;
            }
        });
    }

    /**
     * shutdownNow stops OkHttp's dispatcher threads and interrupts running calls, and the client
     * is then dropped. The typing listener calls this together with closeTypingSocket once the
     * chat screen reference is gone.
     */
    public void shutdownHttpClient() {
        try {
            httpClient.dispatcher().executorService().shutdownNow();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        httpClient = null;
    }

    /**
     * On subscription, sends one text to several contacts. With asGroup or sendAsMms, it builds
     * one combined thread and message for every contact except the own number, and turns the
     * message into a single text-part MMS bubble when asGroup is set. Otherwise each contact gets
     * its own thread and SMS, with one ThreadModel emitted per contact. In both branches, a
     * schedule date in the future stores the message in ChatPreferences and sets an alarm instead
     * of sending.
     */
    class ContactsSmsSender implements ObservableSource<ThreadModel> {
        private ContactModel[] contacts;
        private boolean asGroup;
        private boolean sendAsMms;
        private String text;
        private long threadId;
        ScheduleModel schedule;

        public ContactsSmsSender(long threadId, boolean asGroup, boolean sendAsMms, ScheduleModel schedule, ContactModel[] contacts, String text) {
            this.contacts = contacts;
            this.schedule = schedule;
            this.asGroup = asGroup;
            this.sendAsMms = sendAsMms;
            this.text = text;
            this.threadId = threadId;
        }

        @Override
        public void subscribe(Observer<? super ThreadModel> emitter) {
            // Without SEND_SMS nothing is built, stored or sent; the subscriber gets a
            // SecurityException.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                emitter.onError(new SecurityException("App is not default SMS app"));
                return;
            }

            if ((asGroup || sendAsMms) && contacts != null && contacts.length > 0) {

                // the own number is left out of the recipients
                String fromNumber = MessageUtils.getOwnPhoneNumber(context);
                String addresses = "";
                ArrayList<ContactModel> validatedContacts = new ArrayList<>();
                Set<String> recipients = new HashSet<String>();
                String displayName = "";
                // Numbers are cleaned and joined with spaces. Only index 0 seeds the display name,
                // as the name plus the count of other contacts, so three contacts led by A give "A
                // + 2". If contact 0 is the own number, no display name is set.
                for (int i = 0; i < contacts.length; i++) {

                    if (fromNumber != null && fromNumber.equals(contacts[i].getPhoneNumber())) {
                        continue;
                    } else {
                        if (i != 0) {
                            addresses += " ";
                        } else {
                            displayName += contacts[i].getDisplayName() + " + " + (contacts.length - 1);
                        }
                        addresses += MessageUtils.cleanPhoneNumber(contacts[i].getPhoneNumber());
                        validatedContacts.add(contacts[i]);
                        recipients.add(contacts[i].getPhoneNumber());
                    }
                }

                // A value of -1 means the caller has no thread yet; the id is then resolved from
                // the set of numbers that were kept.
                long tempThreadId = threadId;
                if (tempThreadId == -1) {
                    tempThreadId = ThreadDataSource.getThreadId(context, recipients);
                }

                ThreadModel thread = new ThreadModel(tempThreadId);
                thread.getContacts().addAll(validatedContacts);
                thread.setAddress(displayName);
                // The thread's phone number, contact id and photo come from contacts[0], even when
                // that contact was left out as the own number.
                ContactModel threadContact = contacts[0];
                thread.setPhoneNumber(MessageUtils.cleanPhoneNumber(threadContact.getPhoneNumber()));
                thread.setContactId(threadContact.getId());
                thread.setContactUri(threadContact.getContactUri());

                MessageModel message = new MessageModel(tempThreadId);
                message.setSmsBody(text);
                // The person name is set only when the thread title differs from its phone number.
                if (!thread.getTitle().equals(thread.getPhoneNumber()))
                    message.setPersonName(thread.getTitle());
                message.setSenderNumber(thread.getPhoneNumber());
                message.setSentToGroup(asGroup);
                message.setType(Telephony.Sms.MESSAGE_TYPE_OUTBOX);
                message.setThreadId(thread.getThreadId());
                message.setDate(new Date().getTime());
                thread.setDate(message.getDate());

                com.klinker.android.send_message.Message messageToSend =
                        new com.klinker.android.send_message.Message(text, addresses);

                // Delivery reports default to on and follow isCbdrEnabled when preferences are
                // available.
                boolean delivery = true;
                ChatPreferences prefs = ChatPreferences.getInstance(context);

                if (prefs != null) {
                    delivery = prefs.isCbdrEnabled();
                }

                if (asGroup) {
                    // a group message has only one part
                    message.setMms(true);
                    MmsModel mms = new MmsModel();
                    mms.setMimeType("text/plain");
                    mms.setContentText(text);
                    mms.setContentUri("text://" + System.currentTimeMillis());
                    MessageModel extraPart = new MessageModel(message, mms);
                    extraPart.hideDate(false);
                    extraPart.setIndex(0);

                    // The outgoing message is replaced by a copy tied to the text part, so the id,
                    // date and receipt set below apply to that copy.
                    message = new MessageModel(message, mms);
                }

                // Sends at once when there is no schedule or when its date is now or in the past;
                // compareTo <= 0 means "not later than now".
                if (schedule == null || schedule.getScheduledDate().compareTo(new Date()) <= 0) {

                    try {
                        // Passes -1 as the subscription argument, and the returned value becomes
                        // the message id. A failure here ends the stream with onError before any
                        // receipt is recorded.
                        int newMessId = send(messageToSend, delivery, fromNumber, asGroup, -1, tempThreadId);
                        message.setMessageId(newMessId);
                        // The main list matches the receipt below against the date the store gave the message.
                        MessageModel stored = getLastMessageForThread(tempThreadId);
                        if (stored != null) {
                            message.setDate(stored.getDate());
                        }
                    } catch (Exception e) {
                        emitter.onError(e);
                        return;
                    }

                    // Save outgoing message in receipt database
                    RichCommunicationDatabase database = RichCommunicationDatabase.getInstance(context);

                    // A group send records one receipt entry, keyed by the thread identifier built
                    // from the thread's formatted number. Otherwise each kept contact gets its own
                    // entry, keyed by its formatted number. Entries without an identifier are
                    // skipped, and the message date is stored here without the online-time offset.
                    if (asGroup) {
                        String group = MessageUtils.formatPhoneNumber(context, thread.getPhoneNumber(), true);
                        String id = thread.getThreadIdentifier(context, group);

                        if (id != null) {
                            database.markMessageSent(id, message.getDate());
                        }
                    } else {
                        for (ContactModel contact : thread.getContacts()) {

                            String number = MessageUtils.formatPhoneNumber(context,
                                    contact.getPhoneNumber(), true);
                            if (number != null) {
                                database.markMessageSent(number, message.getDate());
                            }
                        }
                    }
                } else {
                    // Scheduled path. The id comes from ChatPreferences' notification counter and
                    // also serves as the alarm's request code. The date becomes the scheduled
                    // time, and the setup time records when the message was set up; emitMessages
                    // later compares that setup time against loaded rows.
                    int scheduledId = prefs.getNextNotificationId();
                    message.setMessageId(scheduledId);
                    message.setDate(schedule.getScheduledDate().getTime());
                    message.setScheduled(true);
                    message.setSetupTime(new Date().getTime());
                    JsonObject scheduledMessage = message.getJsonObject(asGroup, contacts);
                    prefs.saveScheduledMessage(message.getThreadId(), message.getMessageId(), scheduledMessage);
                    scheduleSend(message.getThreadId(), message.getMessageId(), schedule.getScheduledDate());
                }

                // The single bubble is attached to the thread before the one emission, so the
                // observer receives the thread with its message already in place.
                thread.getMessages().add(message);
                emitter.onNext(thread);

                emitter.onComplete();
                return;
            } else {

                // each contact gets a separate SMS in its own thread
                for (int i = 0; i < contacts.length; i++) {
                    ContactModel contact = contacts[i];
                    // A failed lookup of -1 still produces an emitted thread with its bubble, but
                    // nothing is sent, stored or scheduled for that contact.
                    long threadId = ThreadDataSource.getThreadId(context, contact.getPhoneNumber());
                    ThreadModel thread = new ThreadModel(threadId);
                    if (contact.getDisplayName() != null) {
                        thread.setAddress(contact.getDisplayName());
                    } else {
                        thread.setAddress(contact.getPhoneNumber());
                    }
                    thread.setPhoneNumber(MessageUtils.cleanPhoneNumber(contact.getPhoneNumber()));
                    thread.setContactId(contact.getId());
                    thread.setContactUri(contact.getContactUri());
                    thread.getContacts().clear();
                    thread.getContacts().add(contact);

                    // insert the message into the database
                    MessageModel message = new MessageModel(threadId);
                    message.setSmsBody(text);
                    if (!thread.getTitle().equals(thread.getPhoneNumber()))
                        message.setPersonName(thread.getTitle());
                    message.setSenderNumber(thread.getPhoneNumber());
                    message.setType(Telephony.Sms.MESSAGE_TYPE_OUTBOX);
                    message.setThreadId(thread.getThreadId());
                    message.setDate(new Date().getTime());
                    thread.setDate(message.getDate());

                    // The message keeps the thread id it was built with; the branch below only
                    // runs for a resolved thread.
                    if (threadId != -1) {
                        message.setThreadId(threadId);

                        ChatPreferences prefs = ChatPreferences.getInstance(context);

                        if (schedule == null || schedule.getScheduledDate().compareTo(new Date()) <= 0) {
                            com.klinker.android.send_message.Message messageToSend =
                                    new com.klinker.android.send_message.Message(
                                            text, thread.getPhoneNumber());

                            boolean delivery = true;

                            if (prefs != null) {
                                delivery = prefs.isCbdrEnabled();
                            }

                            // The own number is passed as the sender argument of send for each
                            // contact separately.
                            String fromNumber = MessageUtils.getOwnPhoneNumber(context);

                            message.setMessageId(send(messageToSend, delivery, fromNumber, false, -1, threadId));

                            // Save outgoing message in receipt database
                            RichCommunicationDatabase database = RichCommunicationDatabase.getInstance(context);
                            String number = MessageUtils.formatPhoneNumber(context,
                                    thread.getPhoneNumber(), true);

                            String id = thread.getThreadIdentifier(context, number);
                            long time = message.getDate();

                            if (time <= 0) {
                                time = message.getDate();
                            }

                            if (id != null) {
                                // A stored value of -1 is treated as zero. Otherwise the offset
                                // shifts the recorded time, so date 1000 with offset 250 is stored
                                // as 1250.
                                long offset = ChatPreferences.getInstance(context).getOnlineTime();

                                if (offset == -1) {
                                    offset = 0;
                                }
                                database.markMessageSent(id, time + offset);
                            }

                        } else {
                            // Each scheduled contact gets its own counter id, and so its own
                            // alarm, because the loop repeats this per contact.
                            int scheduledId = prefs.getNextNotificationId();
                            message.setMessageId(scheduledId);
                            message.setDate(schedule.getScheduledDate().getTime());
                            message.setScheduled(true);
                            message.setSetupTime(new Date().getTime());
                            JsonObject scheduledMessage = message.getJsonObject(false, null);
                            prefs.saveScheduledMessage(message.getThreadId(), message.getMessageId(), scheduledMessage);
                            scheduleSend(message.getThreadId(), message.getMessageId(), schedule.getScheduledDate());
                        }

                    }

                    thread.addMessage(message);
                    // Marks each emitted thread as part of a multi-recipient send whenever more
                    // than one contact was given, including threads that failed to resolve.
                    thread.setMultiple(contacts.length != 1);
                    emitter.onNext(thread);
                }

                emitter.onComplete();
            }
        }
    }

    /**
     * Deferred, so a fresh ContactsSmsSender captures the arguments and runs on each subscription.
     */
    public Observable sendToContacts(long threadId, boolean asGroup, boolean sendAsMms, ScheduleModel schedule, ContactModel[] contacts, String text) {
        return Observable.defer((Callable) new Callable<ObservableSource>() {
            @Override
            public ObservableSource call() {
                return new ContactsSmsSender(threadId, asGroup, sendAsMms, schedule, contacts, text);
            }
        });
    }

    /**
     * On subscription, gathers a failed message's bubbles into one MessageToRetry. A text bubble
     * sets the content, and a later non-empty text overwrites an earlier one. An MMS part still in
     * the provider is copied into the app's private mms directory, and the copy's path replaces
     * the part uri when the copy succeeds. Any other attachment is passed on by its current url.
     * Exactly one result is emitted, even when every entry was null.
     */
    class MessageRetrier implements ObservableSource<MessageToRetry> {
        private ArrayList<MessageModel> messages;
        public MessageRetrier(ArrayList<MessageModel> messages) {
            this.messages = messages;
        }

        @Override
        public void subscribe(Observer<? super MessageToRetry> emitter) {

            if (messages == null) {
                emitter.onError(new IllegalArgumentException("messages are null"));
                return;
            }

            MessageToRetry result = new MessageToRetry();

            for (int i = 0; i < messages.size(); i++) {
                final MessageModel message = messages.get(i);
                if (message != null) {
                    if (message.getText() != null && !message.getText().isEmpty()) {
                        result.setContent(message.getText());
                    } else if (message.getImageUrl() != null && message.getMimeType() != null
                            && message.getImageUrl().startsWith("content://mms/part/")) {
                        // copy the MMS part to a private file so it can be sent again
                        String savedMmsUri = message.getImageUrl();
                        // getDir creates the directory when it is missing; the mkdirs call repeats
                        // that guard.
                        File rootStorage = context.getDir("mms", Context.MODE_PRIVATE);
                        if (!rootStorage.exists()) {
                            rootStorage.mkdirs();
                        }

                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        String ext = mime.getExtensionFromMimeType(message.getMimeType());
                        if (ext != null) {
                            String fileToSave = rootStorage.getPath() + File.separator
                                    + message.getImageUrl().replace("content://mms/part/", "") + "-"
                                    + System.currentTimeMillis() + "." + ext;
                            InputStream input = MessageUtils.openInputStream(context, savedMmsUri);
                            if (input != null) {
                                try {
                                    if (MessageUtils.copyToFile(input, new File(fileToSave))) {
                                        savedMmsUri = fileToSave;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Copied to a final local because the anonymous c_2 below reads it later;
                        // message is final for the same reason.
                        final String imagePath = savedMmsUri;
                        result.addMms(new c_2() {
                            @Override
                            public String getContent() {
                                return imagePath;
                            }

                            @Override
                            public String getContentId() {
                                return message.getContentId();
                            }

                            @Override
                            public String getMimeType() {
                                return message.getMimeType();
                            }
                        });
                    } else {
                        result.addMms(new c_2() {
                            @Override
                            public String getContent() {
                                return message.getImageUrl();
                            }

                            @Override
                            public String getContentId() {
                                return message.getContentId();
                            }

                            @Override
                            public String getMimeType() {
                                return message.getMimeType();
                            }
                        });
                    }
                }
            }

            emitter.onNext(result);
            emitter.onComplete();
        }
    }

    public Observable retryMessages(ArrayList<MessageModel> messages) {
        return Observable.defer((Callable) new Callable<ObservableSource>() {
            @Override
            public ObservableSource call() {
                return new MessageRetrier(messages);
            }
        });
    }

    /**
     * Returns true at once when the message's stored status is DEFAULT. Otherwise it loads the
     * tile list stored under the message id and accepts it only if its date is within 100 ms of
     * the message date; a list outside that window is removed from ChatPreferences. An accepted
     * list counts when filtering yields any tile or, if filtering throws, when it holds any result
     * at all.
     */
    public boolean hasMagicCard(MessageModel message) {
        if (message.getMagicCardStatus(context) == b_2.a_2.DEFAULT) {
            return true;
        }

        DataListBean<TileModel> tiles =
                ChatPreferences.getInstance(context).getTileList(gson, message.getId());
        if (tiles != null) {
            // For example, message date 5000 and list date 5080 differ by 80, so the list is kept
            // and marked offline. A difference of 100 or more discards it.
            if (Math.abs(message.getDate() - tiles.getDate()) < 100) {
                tiles.setOffline(true);
                tiles.setMessageId(message.getId());
            } else {
                tiles = null;
                ChatPreferences.getInstance(context).removeKey(message.getId());
            }
        }

        if (tiles != null) {
            try {
                if (TileModel.getFilteredTiles(
                        null, "", false, false, location, tiles.getResults()).size() > 0) {
                    return true;
                }
            } catch (Exception e) {
                if (tiles.getResults().size() > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Runs the inherited updateStatus with the message's sender number and date. A null message is
     * skipped, but the Single still emits true.
     */
    public Single<Boolean> updateMessageStatus(MessageModel message, ArrayList<ContactModel> contacts) {
        return Single.fromCallable(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                if (message != null) {
                    updateStatus(context, message.getSenderNumber(), message.getDate(), contacts);
                }
                return true;
            }
        });
    }

    /**
     * Writes the same per-thread setting that isThreadMuted reads.
     */
    public void setThreadPinned(long threadId, boolean isPin) {
        ChatPreferences.getInstance(context)
                .setGroupSettingEnabled(threadId, isPin);
    }

    /**
     * Deferred, so the deletes start only when subscribed and run again for each subscription.
     */
    public Observable<ThreadModel> deleteThreads(ArrayList<ThreadModel> threads) {
        return Observable.defer(new Callable<ObservableSource<? extends ThreadModel>>() {
            @Override
            public ObservableSource<? extends ThreadModel> call() {
                return new ThreadDeleter(threads);
            }
        });
    }

    /**
     * Only cancels the notification with this id; no message is removed.
     */
    public void deleteMessageById(long id) {
        MessageUtils.cancelNotification(context, id);
    }

    /**
     * Adds the tutorial's follow-up incoming message, but only in the tutorial thread and only
     * when its first message has id -125. The message is stored through appendTutorialMessage, and
     * the id that call returns replaces the placeholder. markTmsShown is then called and a MESSAGE
     * event is posted on EventBus.
     */
    public void sendWelcomeMessage(ThreadModel thread) {
        if (thread.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID && thread.getMessages().size() > 0
                && thread.getMessages().get(0).getMessageId() == -125) {
            MessageModel message = new MessageModel(thread.getThreadId());
            message.setSmsBody("Try more sentences here \u2b07");
            if (!(thread.getTitle() == null || thread.getTitle().equals(thread.getPhoneNumber())))
                message.setPersonName(thread.getTitle());
            message.setSenderNumber(thread.getPhoneNumber());
            message.setType(Telephony.Sms.MESSAGE_TYPE_INBOX);
            message.setDate(new Date().getTime());
            thread.setDate(message.getDate());
            message.setThreadId(thread.getThreadId());
            ChatPreferences prefs = ChatPreferences.getInstance(context);
            message.setMessageId(prefs.appendTutorialMessage(message.getMessageId(),
                    message.getSmsBody(), message.getType(), message.getDate()));
            prefs.markTmsShown();
            EventBus.getDefault()
                    .post(new BusEvent<>(message, BusEvent.EventType.MESSAGE));
        }
    }

    /**
     * Reconnects only after a failure left typingPending set, and only while the socket has not
     * been closed through closeTypingSocket.
     */
    public void startTypingIfNeeded(ThreadModel thread, ChatScreen chatScreen) {
        if (typingPending && !closed) {
            startTypingIndicator(thread, new WeakReference<ChatScreen>(chatScreen));
        }
    }

    /**
     * Reconnects only after closeTypingSocket set closed; an open socket is left alone.
     */
    public void restartTypingIndicator(ThreadModel thread, ChatScreen chatScreen) {
        if (closed) {
            startTypingIndicator(thread, new WeakReference<ChatScreen>(chatScreen));
        }
    }

    /**
     * Checks whether the thread id, as decimal text, appears in the archives array from
     * ChatPreferences. Missing preferences or a null array give false.
     */
    public Single isThreadInDeletedList(long threadId) {
        return Single.fromCallable(new Callable<Boolean>() {
            public Boolean call() {
                ChatPreferences prefManager = ChatPreferences.getInstance(context);
                if (prefManager != null) {
                    String[] data = prefManager.getArchives();
                    if (data != null)
                        return Arrays.asList(data).contains(String.valueOf(threadId));
                }
                return false;
            }

        });
    }

    /**
     * Only removes the tutorial message with this id from ChatPreferences.
     */
    public void setDeliveryPending(int messageId) {
        ChatPreferences prefManager = ChatPreferences.getInstance(context);
        prefManager.removeTutorialMessage(messageId);
    }

    /**
     * Reads the receipt document for an identifier and makes sure the database holds a sent time
     * at least as new as this message. Receipt times under key "2" are shifted back by the
     * online-time offset to find the newest one. The message time is shifted forward by the same
     * offset and written with markMessageSent when it is newer or when no receipt exists. Returns
     * the document as read, or an empty object for a null or empty identifier.
     */
    public JsonObject updateReadReceipts(String identifier, long time) {
        RichCommunicationDatabase database = RichCommunicationDatabase.getInstance(context);
        if (identifier != null && !identifier.isEmpty()) {
            JsonObject receipts = database.getOutgoingStatus(identifier);
            Context appContext = context;
            long offset;
            if (appContext != null) {
                offset = ChatPreferences.getInstance(appContext.getApplicationContext()).getOnlineTime();
            } else {
                offset = 0L;
            }
            if (offset == -1L) {
                offset = 0L;
            }
            long latestReceipt = 0L;
            for (String key : receipts.keySet()) {
                if (receipts.has(key) && receipts.get(key).isJsonObject()) {
                    JsonObject receipt = receipts.get(key).getAsJsonObject();
                    if (receipt.has("2")) {
                        // For example, offset 300 and stored value 10300 give a receipt time of
                        // 10000. A message time of 10500 becomes 10800, which is later, so it is
                        // written.
                        long receiptTime = receipt.get("2").getAsLong() - offset;
                        if (latestReceipt < receiptTime) {
                            MessageUtils.log("Read Receipt", "doc: " + receipts.toString() + "\nreceipt: " + receipt.toString());
                            latestReceipt = receiptTime;
                        }
                    }
                }
            }
            long sentTime = time + offset;
            // Zero means no key-"2" receipt was found, so a sent time is always written in that
            // case.
            if (latestReceipt < sentTime || latestReceipt == 0L) {
                database.markMessageSent(identifier, sentTime);
            }
            return receipts;
        }
        return new JsonObject();
    }

    /**
     * On subscription, streams one thread's messages from the mms-sms provider, newest first, and
     * appends each one to thread.getMessages() as it is emitted. The first load clears that list
     * and fetches scheduled messages; a later load keeps the list and skips the rows already held.
     * emitMessages slots scheduled messages in before each row. An SMS row becomes one bubble and
     * an MMS row becomes one bubble per part, each tagged with a magic-card status.
     */
    class MessageLoader implements ObservableSource<MessageModel> {
        private final ThreadModel thread;

        public MessageLoader(ThreadModel thread) {
            this.thread = thread;
        }

        @Override
        public void subscribe(Observer<? super MessageModel> emitter) {
            if (ContextCompat.checkSelfPermission(
                    context, Manifest.permission.READ_SMS)
                    != PackageManager.PERMISSION_GRANTED) {
                emitter.onError(new UnsupportedOperationException(
                        "SMS permission is not granted"));
                return;
            }

            final ChatPreferences settings = ChatPreferences.getInstance(context);
            // A value of -1 means no thread id yet. resolveThreadId fills it from the contacts or
            // the phone number, and the id stays -1 if that lookup fails.
            if (thread.getThreadId() == -1) {
                resolveThreadId(thread);
            }

            MessageUtils.cancelNotification(context, thread.getThreadId());
            deleteMessages(thread.getMessages());

            ArrayList<MessageModel> scheduledMessages = null;
            // hasReadingStarted is set after the first kept row, so only a fresh load clears the
            // list and loads scheduled messages.
            if (!thread.hasReadingStarted()) {
                thread.getMessages().clear();
                if (settings != null) {
                    scheduledMessages = settings.getScheduledMessages(thread.getThreadId());
                }
            }
            loadCancelled = false;

            // Skips the query when the list already holds all getMessageCount messages and that
            // count is non-zero, for example 40 of 40.
            if (!(thread.getMessagesSize() == thread.getMessageCount() && thread.getMessageCount() != 0)) {
                int skipCount = thread.getMessagesSize();
                Uri message = null;
                Cursor cur;

                // a failed query falls back to the shorter projection, then to the public conversations uri
                try {
                    message = Uri.withAppendedPath(Uri.parse("content://mms-sms/conversations/"), String.valueOf(thread.getThreadId()));
                    // Rows come newest first by normalized_date, the order in which they are
                    // emitted and appended.
                    cur = context.getContentResolver().query(message, MESSAGE_PROJECTION_ALT, null, null, "normalized_date DESC");
                } catch (Exception e) {
                    try {
                        message = Uri.withAppendedPath(Uri.parse("content://mms-sms/conversations/"), String.valueOf(thread.getThreadId()));
                        cur = context.getContentResolver().query(message, MESSAGE_PROJECTION, null, null, "normalized_date DESC");
                    } catch (Exception e2) {
                        try {
                            message = Uri.withAppendedPath(Telephony.MmsSms.CONTENT_CONVERSATIONS_URI, String.valueOf(thread.getThreadId()));
                            cur = context.getContentResolver().query(message, MESSAGE_PROJECTION, null, null, "normalized_date DESC");
                        } catch (SQLiteException error) {
                            emitter.onError(error);
                            return;
                        } catch (NullPointerException error) {
                            emitter.onError(error);
                            return;
                        } catch (IllegalStateException error) {
                            emitter.onError(error);
                            String details = "";
                            try {
                                String title = thread.getTitle();
                                if (title != null) {
                                    details = " title: " + title;
                                }
                                String phoneNumber = thread.getPhoneNumber();
                                if (phoneNumber != null) {
                                    details += " phone: " + phoneNumber;
                                }
                                details += " contacts: " + (thread.getContacts() != null ?
                                        thread.getContacts().size() : 0);
                            } catch (Exception detailsError) {
                                detailsError.printStackTrace();
                            }
                            MessageUtils.reportError(new IllegalStateException("Not crash, For logs: "
                                    + message.toString() + details, error));
                            return;
                        }
                    }
                }

                try {
                    if (cur != null && cur.moveToFirst()) {
                        // move(skipCount) from the first row lands skipCount rows further on, so
                        // 20 held bubbles resume at the 21st row. Moving past the end makes
                        // isAfterLast true, and the loop body never runs.
                        cur.move(skipCount);

                        int smsCount = 0;
                        int valuableCount = 0;

                        while (!cur.isAfterLast()) {
                            if (loadCancelled) {
                                break;
                            }

                            MessageModel messageModel =
                                    new MessageModel(thread.getThreadId());

                            try {
                                // A status of "0" sets delivered; a missing column or an
                                // unreadable value is ignored.
                                if ("0".equals(cur.getString(cur.getColumnIndexOrThrow("status")))) {
                                    messageModel.setDelivered(true);
                                }
                            } catch (Exception e) {
                            }

                            messageModel.setMessageId(cur.getInt(cur.getColumnIndexOrThrow("_id")));

                            messageModel.setMms(cur.getString(cur.getColumnIndexOrThrow("transport_type")).equals("mms"));
                            messageModel.setSmsBody(cur.getString(cur.getColumnIndexOrThrow("body")));
                            long date = cur.getLong(cur.getColumnIndexOrThrow("date"));
                            // The model keeps the normalised date, while emitMessages below
                            // receives the raw column value.
                            messageModel.setDate(MessageUtils.normalizeDate(date));

                            // Before this row is built, emits leading scheduled messages until it
                            // reaches one that was set up before this row's date.
                            emitMessages(scheduledMessages, thread, emitter, date);

                            messageModel.setDateSent(MessageUtils.normalizeDate(cur.getLong(cur.getColumnIndexOrThrow("date_sent"))));

                            // For an MMS, the type comes from msg_box, delivery from d_tm when
                            // that column exists, parts from getMmsParts, and the sender from the
                            // address rows.
                            if (messageModel.isMms()) {
                                messageModel.setType(cur.getInt(cur.getColumnIndexOrThrow("msg_box")));
                                final int deliveredIndex = cur.getColumnIndex("d_tm");
                                if (deliveredIndex != -1) {
                                    messageModel.setLastDelivered(cur.getLong(deliveredIndex));
                                }
                                messageModel.setMmsParts(getMmsParts(thread.getThreadId(), messageModel.getMessageId()).getMmsParts());
                                messageModel.setSenderNumber(thread.getPhoneNumber());
                                resolveAddresses(messageModel, thread);

                                // An MMS that resolveAddresses already flagged, because it had
                                // more than one recipient, keeps the flag. Otherwise any contact
                                // on the thread marks it as sent to a group.
                                if (!messageModel.isSentToGroup()) {
                                    messageModel.setSentToGroup(thread.getContacts().size() > 0);
                                }
                            } else {
                                smsCount++;
                                final int statusIndex = cur.getColumnIndex("status");

                                // STATUS_COMPLETE marks the SMS as delivered at its own date.
                                if (statusIndex != -1 &&
                                        cur.getInt(statusIndex) == Telephony.TextBasedSmsColumns.STATUS_COMPLETE) {
                                    messageModel.setLastDelivered(messageModel.getDate());
                                }

                                messageModel.setSenderNumber(cur.getString(cur.getColumnIndexOrThrow("address")));
                                messageModel.setType(cur.getInt(cur.getColumnIndexOrThrow("type")));
                                messageModel.setContactImage(thread.getContactUri());
                                messageModel.setContactId(thread.getContactId());
                                if (messageModel.getType() == Telephony.Sms.MESSAGE_TYPE_INBOX) {
                                    messageModel.setSentToGroup(thread.getContacts().size() > 1);
                                }
                            }

                            // thread_id is read as a long, with an int read as the fallback if
                            // that throws.
                            try {
                                messageModel.setThreadId(
                                        cur.getLong(cur.getColumnIndexOrThrow("thread_id")));
                            } catch (Exception e) {
                                messageModel.setThreadId(
                                        cur.getInt(cur.getColumnIndexOrThrow("thread_id")));
                            }

                            messageModel.setUnread(cur.getInt(cur.getColumnIndexOrThrow("read")) == 0);
                            // Thread-level delivered, read and open times are copied onto every
                            // row last, so they replace the delivered time from d_tm or status set
                            // above.
                            messageModel.setLastDelivered(thread.getLastDelivered());
                            messageModel.setLastRead(thread.getLastRead());
                            messageModel.setLastThreadOpen(thread.getLastThreadOpen());
                            messageModel.setGroup(thread.getContacts().size() > 1);

                            MessageUtils.cancelNotification(context, (long) messageModel.getMessageId());

                            // Number detection uses the row's sender, or the thread's number when
                            // the sender is empty.
                            String recipient = messageModel.getSenderNumber();
                            if (recipient == null || recipient.isEmpty()) {
                                recipient = thread.getPhoneNumber();
                            }

                            // An MMS row with no kept parts is neither added nor emitted and
                            // leaves the stack weight and reading flag unchanged.
                            if (!messageModel.isMms() || messageModel.getMmsParts().size() > 0) {
                                if (!messageModel.isMms()) {
                                    thread.getMessages().add(messageModel);

                                    // The magic-card check runs first. Tile detection runs only
                                    // for bubbles without an image url; DEFAULT then wins over
                                    // MC_LOCAL, which wins over NO_MC.
                                    boolean hasCustomers = hasMagicCard(messageModel);

                                    boolean hasTiles = false;

                                    if (messageModel.getImageUrl() == null) {
                                        String text = messageModel.getText();

                                        // Numbers are detected only once per model; an existing
                                        // list is reused for the pattern test.
                                        if (messageModel.getDetectedNumbers() == null) {
                                            messageModel.setDetectedNumbers(
                                                    MessageUtils.detectNumbers(text, recipient));
                                        }

                                        if (MessageUtils.hasCardPattern(text)
                                                || messageModel.getDetectedNumbers().size() > 0
                                                || MessageUtils.hasTilePattern(text)) {
                                            hasTiles = true;
                                        }
                                    }

                                    if (hasCustomers) {
                                        messageModel.setMagicCardStatus(b_2.a_2.DEFAULT);
                                    } else if (hasTiles) {
                                        messageModel.setMagicCardStatus(b_2.a_2.MC_LOCAL);
                                    } else {
                                        messageModel.setMagicCardStatus(b_2.a_2.NO_MC);
                                    }

                                    emitter.onNext(messageModel);
                                } else {
                                    for (MmsModel mms : messageModel.getMmsParts()) {
                                        MessageModel extraPart = new MessageModel(messageModel, mms);

                                        String text = mms.getContentText();

                                        // Number detection and magic-card status are set only for
                                        // parts with text, and only while the parent has no
                                        // detected numbers; other parts keep their defaults.
                                        if (text != null && !text.isEmpty()
                                                && messageModel.getDetectedNumbers() == null) {
                                            extraPart.setDetectedNumbers(
                                                    MessageUtils.detectNumbers(
                                                            mms.getContentText(), recipient));

                                            boolean hasTiles = false;

                                            if (MessageUtils.hasCardPattern(text)
                                                    || extraPart.getDetectedNumbers().size() > 0
                                                    || MessageUtils.hasTilePattern(text)) {
                                                hasTiles = true;
                                            }

                                            if (hasMagicCard(messageModel)) {
                                                extraPart.setMagicCardStatus(b_2.a_2.DEFAULT);
                                            } else if (hasTiles) {
                                                extraPart.setMagicCardStatus(b_2.a_2.MC_LOCAL);
                                            } else {
                                                extraPart.setMagicCardStatus(b_2.a_2.NO_MC);
                                            }
                                        }

                                        // Only the first part in the list shows a date. Because
                                        // getMmsParts inserts at index 0, that is the last part
                                        // the provider returned.
                                        extraPart.hideDate(messageModel.getMmsParts().indexOf(mms) != 0);

                                        thread.getMessages().add(extraPart);

                                        if (extraPart.getMimeType() != null
                                                && (extraPart.getMimeType().contains("image")
                                                || extraPart.getMimeType().contains("video"))) {
                                            valuableCount++;
                                        } else {
                                            smsCount++;
                                        }
                                        extraPart.setGroup(thread.getContacts().size() > 1);
                                        emitter.onNext(extraPart);
                                    }
                                }

                                // Images and videos weigh nine times as much as other bubbles; 2
                                // images and 5 other bubbles give 2*9+5 = 23. The counters cover
                                // only this load.
                                thread.setStackWeight(valuableCount * 9 + smsCount);
                                thread.setReadingStarted(true);
                            }

                            cur.moveToNext();
                        }

                        // After the last row, any scheduled messages still left are emitted with
                        // lastDate 0, which every non-negative setup time passes.
                        if (cur != null && cur.isAfterLast() && scheduledMessages.size() > 0) {
                            emitMessages(scheduledMessages, thread, emitter, 0L);
                        }
                    } else {
                        // An empty or null cursor still emits every scheduled message.
                        emitMessages(scheduledMessages, thread, emitter, 0L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }
            }

            // After a fresh load, index 0 holds the first item appended, so its delivered time
            // becomes the thread's.
            if (thread.getMessages().size() > 0) {
                MessageModel lastItem = thread.getMessages().get(0);
                thread.setLastDelivered(lastItem.getLastDelivered());
            }

            MessageUtils.updateNotifications(context, false);
            emitter.onComplete();
        }
    }

    // emits the scheduled messages set up after the given time
    private void emitMessages(ArrayList<MessageModel> scheduledMessages, ThreadModel thread, Observer<? super MessageModel> emitter, long lastDate) {
        // Consumes the list from the front and removes each entry it emits. The first entry set up
        // before lastDate stops the loop and stays for the next row. An MMS entry is split into
        // one bubble per part, with only the first showing a date, and null entries are simply
        // removed.
        if (scheduledMessages != null) {
            while (scheduledMessages.size() > 0) {
                MessageModel scheduledMessage = scheduledMessages.get(0);
                if (scheduledMessage != null) {
                    if (scheduledMessage.getSetupTime() < lastDate) {
                        return;
                    }
                    if (scheduledMessage.getMmsParts() != null
                            && scheduledMessage.getMmsParts().size() > 0) {
                        scheduledMessage.setMms(true);
                        int partCount = 0;
                        for (MmsModel mms : scheduledMessage.getMmsParts()) {
                            MessageModel part = new MessageModel(scheduledMessage, mms);
                            part.hideDate(partCount != 0);
                            emitter.onNext(part);
                            thread.getMessages().add(part);
                            partCount++;
                        }
                    } else {
                        emitter.onNext(scheduledMessage);
                        thread.getMessages().add(scheduledMessage);
                    }
                }
                scheduledMessages.remove(0);
            }
        }
    }

    /**
     * Result of resolveSenderInfo: the thread id and the space-joined destination string passed to
     * the send_message Message.
     */
    class SenderInfo {
        long threadId;
        String phoneNumber;
    }

    /**
     * Works out the address to send to for a thread. With contacts, the cleaned numbers are joined
     * with spaces, and after each addition the joined string is run through formatPhoneNumber,
     * keeping the result when it is non-empty. A single-number thread whose number does not match
     * getPhoneNumber is reported but not changed. If that yields nothing, or there are no
     * contacts, the thread's own cleaned and formatted number is used; null is returned when no
     * address results.
     */
    private SenderInfo resolveSenderInfo(ThreadModel thread) {
        ArrayList<ContactModel> contacts = thread.getContacts();
        SenderInfo info = null;
        if (contacts != null && thread.getContacts().size() > 0) {

            Set<String> recipientSet = new HashSet<>();
            String addresses = "";
            String recipient = null;
            for (ContactModel contact : thread.getContacts()) {
                recipient = contact.getPhoneNumber();
                recipientSet.add(recipient);

                if (!addresses.isEmpty()) {
                    addresses += " ";
                }
                addresses += MessageUtils.cleanPhoneNumber(recipient);

                try {
                    // Formatting is applied to the whole joined string so far, not only to the
                    // number just added.
                    String result = MessageUtils.formatPhoneNumber(context, addresses, false);
                    if (result != null && !result.isEmpty()) {
                        addresses = result;
                    }

                    if (addresses != null) {
                        Log.i("Thread Info", "Contact: " + MessageUtils.maskForLog(addresses));
                        continue;
                    }
                    Log.i("Thread Info", "Contact: null");
                } catch (Exception e) {
                }
            }

            // The comparison runs only when all contacts share one number.
            // PhoneNumberUtils.compare tolerates formatting differences, so only a real mismatch
            // is reported.
            if (recipientSet.size() == 1
                    && recipient != null) {
                try {
                    if (thread.getPhoneNumber() != null &&
                            !PhoneNumberUtils.compare(recipient,
                                    thread.getPhoneNumber())) {
                        Log.e("CompareError", thread.getPhoneNumber() + " " + recipient);
                        CrashReporting.reportException(
                                new Throwable("Not crash, for logs, phone numbers don't match"));
                    }
                } catch (Exception e) {

                }
            }

            // Contacts take priority: any non-empty joined string is returned without looking at
            // the thread's own phone number.
            if (!TextUtils.isEmpty(addresses)) {
                info = new SenderInfo();
                info.threadId = thread.getThreadId();
                info.phoneNumber = addresses;
                return info;
            }

            if (thread.getPhoneNumber() != null) {

                String result = MessageUtils.cleanPhoneNumber(thread.getPhoneNumber());

                try {
                    String temp = MessageUtils.formatPhoneNumber(context, result, false);
                    if (temp != null && !temp.isEmpty()) {
                        result = temp;
                    }

                    if (result != null) {
                        Log.i("Thread Info", "Contact: " + MessageUtils.maskForLog(result));
                    } else {
                        Log.e("Thread Info", "Contact: null");
                    }
                } catch (Exception e) {
                }

                if (!TextUtils.isEmpty(result)) {
                    info = new SenderInfo();
                    info.threadId = thread.getThreadId();
                    info.phoneNumber = result;
                    Log.i("CoreMessage", "From contacts");
                    return info;
                }
            }
        } else if (thread.getPhoneNumber() != null) {

            String result = MessageUtils.cleanPhoneNumber(
                    thread.getPhoneNumber());

            try {
                String temp = MessageUtils.formatPhoneNumber(context, result, false);
                if (temp != null && !temp.isEmpty()) {
                    result = temp;
                }

                if (result != null) {
                    Log.i("Thread Info", "Contact: " + MessageUtils.maskForLog(result));
                } else {
                    Log.i("Thread Info", "Contact: null");
                }
            } catch (Exception e) {
            }

            if (!TextUtils.isEmpty(result)) {
                info = new SenderInfo();
                info.threadId = thread.getThreadId();
                info.phoneNumber = result;
                Log.i("CoreMessage", "From phone number");
            }
        }
        return info;
    }

    /**
     * Fills a missing thread id from the set of contact numbers, or from the phone number when
     * there are no contacts. A lookup exception is printed, and the id stays as it was.
     */
    private void resolveThreadId(ThreadModel thread) {
        try {
            if (thread.getContacts() != null && thread.getContacts().size() > 0) {
                HashSet<String> addresses = new HashSet<String>();
                for (int i = 0; i < thread.getContacts().size(); i++) {
                    addresses.add(thread.getContacts().get(i).getPhoneNumber());
                }
                thread.setThreadId(ThreadDataSource.getThreadId(context, addresses));
            } else if (thread.getPhoneNumber() != null) {
                thread.setThreadId(ThreadDataSource.getThreadId(context, thread.getPhoneNumber()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fresh MessageLoader is made per subscription, so concurrent loads of one thread share only
     * the thread model and the loadCancelled flag.
     */
    public Observable<MessageModel> loadMessages(ThreadModel thread) {
        return Observable.defer(new Callable<ObservableSource<? extends MessageModel>>() {
            @Override
            public ObservableSource<? extends MessageModel> call() {
                return new MessageLoader(thread);
            }
        });
    }

    /**
     * Sends or schedules one SMS in an existing thread and emits its bubble. The tutorial thread
     * never reaches the network: the text is stored through appendTutorialMessage, and a SENT
     * update is posted on EventBus 200 ms later. Other threads resolve their address through
     * resolveSenderInfo. A due message is sent on subId and its receipt recorded; a future one is
     * stored and alarmed, reusing an existing scheduled id below -1.
     */
    public Observable<MessageModel> sendSms(ThreadModel thread, String text, int subId, ScheduleModel schedule) {
        return Observable.defer(new Callable<ObservableSource<? extends MessageModel>>() {
            @Override
            public ObservableSource<? extends MessageModel> call() {
                return new ObservableSource<MessageModel>() {
                    @Override
                    public void subscribe(Observer<? super MessageModel> emitter) {
                        try {
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                                emitter.onError(new Throwable("SEND_SMS permission not granted"));
                                return;
                            }

                            long threadId = thread.getThreadId();

                            String phoneNumber = null;

                            if (threadId != ThreadModel.TUTORIAL_THREAD_ID) {
                                // A null result raises an exception here, which the outer catch
                                // turns into onError.
                                SenderInfo info = resolveSenderInfo(thread);
                                threadId = info.threadId;
                                phoneNumber = info.phoneNumber;

                                if (phoneNumber == null || phoneNumber.isEmpty()) {
                                    emitter.onError(new Throwable("Phone number is empty"));
                                    return;
                                }
                            }

                            // insert the message into the database
                            MessageModel message = new MessageModel(threadId);
                            message.setSmsBody(text);
                            if (!(thread.getTitle() == null || thread.getTitle().equals(thread.getPhoneNumber())))
                                message.setPersonName(thread.getTitle());
                            message.setSenderNumber(thread.getPhoneNumber());
                            message.setType(Telephony.Sms.MESSAGE_TYPE_OUTBOX);
                            message.setThreadId(thread.getThreadId());
                            message.setDate(new Date().getTime());
                            thread.setDate(message.getDate());

                            if (threadId != -1) {
                                message.setThreadId(threadId);

                                ChatPreferences prefs = ChatPreferences.getInstance(context);

                                // The tutorial check reads the thread's own id, which
                                // resolveSenderInfo was skipped for, so threadId still equals it
                                // here.
                                if (thread.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID) {
                                    int newId = prefs
                                            .appendTutorialMessage(-1, message.getSmsBody(),
                                                    Telephony.Sms.MESSAGE_TYPE_SENT, message.getDate());
                                    if (newId != -1) {
                                        message.setMessageId(newId);
                                        // Runs 200 ms later on the main thread, by which time
                                        // onNext and onComplete below have already reached the
                                        // observer.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                message.setType(Telephony.Sms.MESSAGE_TYPE_SENT);
                                                EventBus.getDefault()
                                                        .post(new BusEvent<MessageModel>(message, BusEvent.EventType.UPDATE_MESSAGE));
                                            }
                                        }, 200);
                                        emitter.onNext(message);
                                        emitter.onComplete();
                                    } else {
                                        emitter.onError(new Throwable("Could not add message"));
                                    }
                                    return;
                                }

                                com.klinker.android.send_message.Message messageToSend =
                                        new com.klinker.android.send_message.Message(text, phoneNumber);

                                boolean delivery = true;

                                if (prefs != null) {
                                    delivery = prefs.isCbdrEnabled();
                                }

                                boolean sendNow = true;
                                final String fromNumber = MessageUtils.getOwnPhoneNumber(context);
                                if (schedule != null && schedule.getScheduledDate().compareTo(new Date()) > 0) {
                                    sendNow = false;
                                }

                                if (sendNow) {
                                    // Sending a previously scheduled message early, one with an id
                                    // below -1, first removes its stored copy from
                                    // ChatPreferences.
                                    if (schedule != null &&
                                            schedule.getMessageId() < -1) {
                                        prefs.removeScheduledMessage(threadId, "" + schedule.getMessageId());
                                    }

                                    int msgId = send(messageToSend, delivery, fromNumber, false, subId, threadId);

                                    message.setMessageId(msgId);
                                    MessageModel stored = getLastMessageForThread(threadId);
                                    if (stored != null) {
                                        message.setDate(stored.getDate());
                                    }
                                    // Emitted before the receipt is recorded, so a failure while
                                    // recording reaches the observer as onError after the bubble.
                                    emitter.onNext(message);

                                    // Save outgoing message in receipt database
                                    RichCommunicationDatabase database = RichCommunicationDatabase.getInstance(context);
                                    String number = MessageUtils.formatPhoneNumber(context,
                                            thread.getPhoneNumber(), true);

                                    String id = thread.getThreadIdentifier(context, number);
                                    // The main list matches the receipt against the date the store gave the message.
                                    long time = message.getDate();

                                    if (time <= 0) {
                                        time = message.getDate();
                                    }

                                    if (id != null) {
                                        final long offset = ChatPreferences.getInstance(context)
                                                .getOnlineTime();
                                        database.markMessageSent(id, time + (offset == -1 ? 0 : offset));
                                    }
                                } else {
                                    // Keeping an existing id below -1 reuses its alarm request
                                    // code, so scheduleSend replaces the earlier alarm for that
                                    // message rather than adding one.
                                    if (schedule.getMessageId() < -1) {
                                        message.setMessageId(schedule.getMessageId());
                                    } else {
                                        int scheduledId = prefs.getNextNotificationId();
                                        message.setMessageId(scheduledId);
                                    }
                                    message.setScheduled(true);
                                    message.setDate(schedule.getScheduledDate().getTime());
                                    message.setSetupTime(new Date().getTime());
                                    emitter.onNext(message);
                                    JsonObject scheduledMessage = message.getJsonObject(false, null);
                                    prefs.saveScheduledMessage(message.getThreadId(), message.getMessageId(), scheduledMessage);
                                    scheduleSend(message.getThreadId(), message.getMessageId(), schedule.getScheduledDate());
                                }

                                // Applied after the bubble has been emitted, so observers holding
                                // the emitted object see the flag change on it.
                                message.setSentToGroup(false);
                            }

                            emitter.onComplete();
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }
                };
            }
        });
    }

    /**
     * Linear search by subscription id; returns null when no SIM matches.
     */
    private Sim findSimById(Sim[] sims, int subId) {
        for (Sim sim : sims) {
            if (sim.getSubscriptionId() == subId) {
                return sim;
            }
        }
        return null;
    }

    /**
     * Arms an exact RTC_WAKEUP alarm that broadcasts to AlarmReceiver with th_id and msg_id extras
     * at the scheduled time. The message id is the request code, so with FLAG_UPDATE_CURRENT a
     * second call for the same id replaces the first alarm instead of adding another. From API 23,
     * setExactAndAllowWhileIdle lets the alarm fire while the device is idle.
     */
    private void scheduleSend(long threadId, int messageId, Date scheduledDate) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context.getApplicationContext(),
                AlarmReceiver.class);
        intent.putExtra("th_id", threadId);
        intent.putExtra("msg_id", messageId);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                messageId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, scheduledDate.getTime(), alarmIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, scheduledDate.getTime(), alarmIntent);
        }
    }

    /**
     * Deferred, so the deletes run at subscription time; each subscription builds its own
     * MessageDeleter.
     */
    public Observable<String> deleteMessageUris(long threadId, String[] paths, boolean isRcsAvailable) {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() {
                return new MessageDeleter(threadId, paths, isRcsAvailable);
            }
        });
    }

    private void resolveAddresses(MessageModel msg, ThreadModel thread) {
        String[] projection = new String[]{
                Telephony.Mms.Addr.ADDRESS,
                Telephony.Mms.Addr.TYPE
        };

        Uri.Builder builder = Uri.parse("content://mms").buildUpon();
        builder.appendPath("" + msg.getMessageId()).appendPath("addr");

        Cursor cursor = context.getContentResolver().query(
                builder.build(),
                projection,
                null, null, null);
        int toCount = 0;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int type = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Mms.Addr.TYPE));
                    String number = cursor.getString(cursor.getColumnIndex(Telephony.Mms.Addr.ADDRESS));

                    // 137: sender address, 151: recipient address
                    if (type == 137) {
                        msg.setSenderNumber(number);

                        ContactModel item = new ContactModel();
                        item.setPhoneNumber(number);

                        if (thread.getContacts() != null) {
                            int index = thread.getContacts().indexOf(item);
                            if (index != -1) {
                                msg.setPersonName(
                                        thread.getContacts().get(index).getDisplayName());
                                msg.setContactId(
                                        thread.getContacts().get(index).getId());
                                msg.setContactImage(
                                        thread.getContacts().get(index).getContactUri());
                                msg.setColoResource(
                                        thread.getContacts().get(index).getColorResId());
                            }
                        }
                    } else if (type == 151) {
                        toCount++;
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        msg.setSentToGroup(toCount > 1);
    }

    // typing indicator over a web socket
    public void startTypingIndicator(ThreadModel thread, WeakReference<ChatScreen> chatScreen) {

        // Any previous socket is torn down first, and closed is then cleared so
        // restartTypingIndicator stops reconnecting. Each failed check below overwrites error, so
        // the last one decides the text, and the method returns without opening a socket.
        closeTypingSocket();
        closed = false;

        String error = null;
        if (!ChatPreferences.getInstance(context).isTypingIndicatorEnabled()) {
            error = "Typing indicator is disabled";
        }
        if (thread == null) {
            error = "Thread is null";
        }

        // The identifier is built from the thread's international number; a null result stops the
        // socket from opening.
        String threadId = thread == null ? null : thread.getThreadIdentifier(context,
                thread.getInternationalPhone(context));
        if (threadId == null) {
            error = "Thread phone number is not valid";
        }

        final String ownNumber = MessageUtils.getOwnPhoneNumber(context);
        if (ownNumber != null && ownNumber.equals(threadId)) {
            error = "Texting to self";
        }

        if (error != null) {
            if (webSocket != null) {
                webSocket.close(1000, error);
            }
            return;
        }

        Request.Builder builder = new Request.Builder();
        builder.url(context.getString(R.string.typing_indicator_url));

        Request request = builder.build();
        final ThreadModel threadModel = thread;
        try {
            // Every callback clears typingPending except onFailure, which sets it unless the
            // failure message is "Socket closed", so startTypingIfNeeded retries only after other
            // failures.
            webSocket = httpClient.newWebSocket(request, new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    typingPending = false;
                    super.onOpen(webSocket, response);
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    typingPending = false;
                    super.onClosing(webSocket, code, reason);
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    super.onMessage(webSocket, text);
                    typingPending = false;
                    // Only the texts "0" and "1" are acted on; any other message only clears
                    // typingPending.
                    if ("0".equals(text)) {
                        // register this chat with the own number and the sorted participants
                        final String ownNumber = MessageUtils.getOwnPhoneNumber(context);
                        if (ownNumber != null) {
                            final String auth = RichCommunicationDatabase
                                    .getInstance(context).getSimAuthByPhone(ownNumber);

                            JsonObject mainObject = new JsonObject();
                            JsonArray arrayObject = new JsonArray();
                            arrayObject.add(ownNumber);
                            arrayObject.add(auth);

                            String[] addresses;
                            if (threadModel.getContacts() != null
                                    && threadModel.getContacts().size() > 0) {
                                // Formatted contact numbers come first, with the own number in the
                                // last slot; sorting then makes the joined id independent of
                                // contact order. For example, {"+3","+1","+2"} sorts and joins to
                                // "+1+2+3".
                                addresses = new String[threadModel.getContacts().size() + 1];
                                for (int i = 0; i < threadModel.getContacts().size(); i++) {
                                    ContactModel contact = threadModel.getContacts().get(i);
                                    addresses[i] =
                                            MessageUtils.formatPhoneNumber(
                                                    context, contact.getPhoneNumber(), true);
                                }
                                addresses[addresses.length - 1] = ownNumber;
                            } else {
                                addresses = new String[]{
                                        ownNumber,
                                        MessageUtils.formatPhoneNumber(
                                                context, threadModel.getPhoneNumber(), true),
                                };
                            }

                            Arrays.sort(addresses);
                            String threadId = "";
                            for (String item : addresses) {
                                threadId += item;
                            }

                            // "t" is the sorted, joined id, and "a" holds the own number followed
                            // by the SIM auth looked up for it.
                            mainObject.addProperty("t", threadId);
                            mainObject.add("a", arrayObject);

                            webSocket.send(mainObject.toString());
                        }
                    } else if ("1".equals(text)) {
                        // the other side is active: update read time and mark last thread open

                        if (chatScreen == null
                                || chatScreen.get() == null) {
                            closeTypingSocket();
                            shutdownHttpClient();
                            return;
                        }

                        if (chatScreen != null
                                && chatScreen.get() != null
                                && !chatScreen.get().isClosing()) {

                            long offset = ChatPreferences.getInstance(context)
                                    .getOnlineTime();
                            if (offset == -1) {
                                offset = 0;
                            }

                            RichCommunicationDatabase database =
                                    RichCommunicationDatabase.getInstance(context);
                            long readingTime = System.currentTimeMillis();

                            // Reading time defaults to now, or to 100 ms after the newest held
                            // message when that message has a positive date, so date 5000 gives
                            // 5100. The receipt is stored with the online-time offset added, but
                            // the thread fields get the unshifted value.
                            if (threadModel != null
                                    && threadModel.getPhoneNumber() != null
                                    && threadModel.getContacts().size() > 0) {
                                String group = threadModel.getThreadIdentifier(
                                        context, threadModel.getInternationalPhone(context));

                                if (threadModel.getMessages().size() > 0) {
                                    MessageModel lastMessage =
                                            threadModel.getMessages().get(0);
                                    if (lastMessage.getDate() > 0) {
                                        readingTime = lastMessage.getDate() + 100;
                                    }
                                    database.updateReceiptTime(group, offset + readingTime);
                                }

                                MessageUtils.logEvent(context, "Typing Indicator", "message == 1");

                                threadModel.setLastDelivered(readingTime);
                                threadModel.setLastRead(readingTime);
                                threadModel.setLastThreadOpen(readingTime);

                                // The screen is refreshed and marked seen only while it is not
                                // closing; any exception from it is swallowed.
                                try {
                                    if (chatScreen != null
                                            && chatScreen.get() != null
                                            && !chatScreen.get().isClosing()) {
                                        chatScreen.get().refreshMessages();
                                        chatScreen.get().setSeen(true);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            // A closing screen only closes the socket and logs the received text;
                            // the HTTP client stays usable.
                            closeTypingSocket();
                            if (text == null || text.isEmpty()) {
                                text = "Empty message received";
                            }
                            MessageUtils.logEvent(context, "Typing Indicator", text);
                        }
                    }
                }

                @Override
                public void onMessage(WebSocket webSocket, okio.ByteString bytes) {
                    typingPending = false;
                    super.onMessage(webSocket, bytes);
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    typingPending = false;
                    super.onClosed(webSocket, code, reason);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable failure, Response response) {
                    typingPending = !"Socket closed".equals(failure.getMessage());
                    super.onFailure(webSocket, failure, response);
                }
            });
        } catch (Throwable e2) {
            try {
                Throwable errorLog = new Throwable("Not crash: " + e2.getMessage());
                errorLog.setStackTrace(errorLog.getStackTrace());
                MessageUtils.reportError(errorLog);
            } catch (Throwable e3) {
                MessageUtils.reportError(new Throwable("Not crash: Socket failed"));
            }
        }
    }

    /**
     * While the setting is on, the socket has not been closed and the screen is not closing, sends
     * "1" on the socket. With the setting off, it closes the socket instead. A send exception is
     * only printed.
     */
    public void updateTypingState(ChatScreen chatScreen) {
        if (!ChatPreferences.getInstance(context).isTypingIndicatorEnabled()) {
            if (webSocket != null) {
                webSocket.close(1000, "Typing indicator is disabled");
            }
            return;
        }
        if (!closed
                && chatScreen != null
                && !chatScreen.isClosing()) {
            if (webSocket != null) {
                try {
                    webSocket.send("1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Emits contacts that have a phone number: starred contacts first, then unstarred, each
     * ordered by most recently and then most often contacted. limit is one budget shared by both
     * passes. The starred pass uses it up, and the unstarred pass runs only if some is left.
     */
    class ContactLoader implements ObservableSource<ContactModel> {
        int limit;

        public ContactLoader(int limit) {
            this.limit = limit;
        }

        @Override
        public void subscribe(Observer<? super ContactModel> emitter) {
            loadContactsByStar(true, emitter);
            if (limit > 0) {
                loadContactsByStar(false, emitter);
            }

            emitter.onComplete();
        }

        private void loadContactsByStar(boolean withStar, Observer emitter) {
            // The LIMIT clause rides on the sort order and uses the budget at query time; limit 10
            // with 4 starred contacts leaves 6 for the unstarred pass.
            String orderBy = ContactsContract.Contacts.LAST_TIME_CONTACTED + " DESC,"
                    + ContactsContract.Contacts.TIMES_CONTACTED + " DESC LIMIT " + limit;

            Cursor cursor = null;
            try {

                ContentResolver cr = context.getContentResolver();

                cursor =
                        cr.query(ContactsContract.Contacts.CONTENT_URI,
                                CONTACT_PROJECTION,
                                ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?"
                                        + " AND "
                                        + ContactsContract.Contacts.STARRED + " = ?",
                                new String[]{"1", (withStar ? "1" : "0")},
                                orderBy);

                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cursor.getString(cursor.getColumnIndex(
                                ContactsContract.Contacts.DISPLAY_NAME));

                        if (cursor.getInt(cursor.getColumnIndex(
                                ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                            // Only the first phone row of each contact is used, and a contact
                            // whose number is null is skipped without using the budget.
                            Cursor pCur = cr
                                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                            null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                            new String[]{id},
                                            null);

                            if (pCur != null && pCur.moveToFirst()) {
                                String phone =
                                        pCur.getString(pCur.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Phone.NUMBER));

                                if (phone != null) {
                                    final ContactModel contactEntry = new ContactModel();
                                    contactEntry.setId(id);
                                    contactEntry.setDisplayName(name);
                                    contactEntry.setPhoneNumber(phone);
                                    contactEntry.setStarred(withStar);
                                    emitter.onNext(contactEntry);
                                    limit--;

                                }
                            }
                            if (pCur != null) {
                                pCur.close();
                            }
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Deferred, so each subscription gets a new ContactLoader with the full limit.
     */
    public Observable<ContactModel> loadContacts(int limit) {
        return Observable.defer(new Callable<ObservableSource<? extends ContactModel>>() {
            @Override
            public ObservableSource<? extends ContactModel> call() throws Exception {
                return new ContactLoader(limit);
            }
        });
    }

    /**
     * Sends or schedules one MMS, with optional text, to an existing thread. Each attachment gets
     * an equal share of getMaxMmsSizeKb, less the text's byte length. Images, GIFs and videos not
     * already stored as MMS parts are compressed to that share before being attached. Part bubbles
     * are emitted first, with display indexes that put the text part at 0 and the attachments
     * above it, and are afterwards given the final id, date and schedule.
     */
    class SingleMmsSender implements ObservableSource<MessageModel> {
        private String text;
        private c_2[] attachments;
        private ArrayList<Double> sizes = new ArrayList<>();
        double availableBytes;
        private double totalSize;
        ScheduleModel schedule;
        ThreadModel thread;
        private int sizeIndex;

        public SingleMmsSender(ThreadModel thread,
                               int subscriptionId,
                               ScheduleModel schedule,
                               String text, c_2... attachments) {
            // The subscription id is kept in sizeIndex and passed to send as its subscription
            // argument.
            this.sizeIndex = subscriptionId;
            this.text = text;
            this.attachments = attachments;
            this.schedule = schedule;
            this.thread = thread;
            this.totalSize = 0;

            // For example, a 300 KB limit gives 307200 bytes, and a 1000-byte text leaves 306200.
            // With two attachments weighted 10240 each, each gets 306200 * 10240 / 20480 = 153100
            // bytes.
            this.availableBytes =
                    MessageUtils.getMaxMmsSizeKb(context) * 1024.0F;

            for (c_2 attachment : attachments) {
                double size = 1024 * 10;

                this.totalSize += size;
                this.sizes.add(size);
            }

            if (this.text != null && !this.text.isEmpty()) {
                double size = text.getBytes().length;

                if (size <= 0) {
                    size = 1024 * 10;
                }

                this.availableBytes -= size;
            }
        }

        @Override
        public void subscribe(Observer<? super MessageModel> emitter) {
            SenderInfo senderInfo = resolveSenderInfo(thread);

            // A thread without contacts or phone number yields null here and ends with onError
            // before anything is built.
            if (senderInfo == null) {
                emitter.onError(new Throwable("senderInfo is empty"));
                return;
            }

            long threadId = senderInfo.threadId;
            String phoneNumber = senderInfo.phoneNumber;

            if (phoneNumber == null || phoneNumber.isEmpty()) {
                emitter.onError(new Throwable("Phone number is empty"));
                return;
            }

            // Only a video can fail this check, when MessageUtils.canCompressVideo says it cannot
            // reach its share.
            if (!isFileSizeAllowed(context, attachments, sizes, availableBytes, totalSize)) {
                emitter.onError(new Exception("file_too_large"));
                return;
            }
            MessageModel message = new MessageModel(threadId);
            message.setMms(true);

            if (!(thread.getTitle() == null ||
                    thread.getTitle().equals(thread.getPhoneNumber()))) {
                message.setPersonName(thread.getTitle());
            }
            message.setSenderNumber(thread.getPhoneNumber());
            message.setType(Telephony.Sms.MESSAGE_TYPE_OUTBOX);
            message.setSentToGroup(false);
            message.setThreadId(thread.getThreadId());
            message.setDate(new Date().getTime());
            thread.setDate(message.getDate());
            if (threadId != -1) {
                message.setThreadId(threadId);

                com.klinker.android.send_message.Message messageToSend =
                        new com.klinker.android.send_message.Message(text, senderInfo.phoneNumber);

                ArrayList<MessageModel> mmsParts = new ArrayList<>();

                for (int i = 0; i < attachments.length; i++) {
                    String item = attachments[i].getContent();
                    String mime = MessageUtils.getMimeType(context, item);
                    MmsModel mms = new MmsModel();
                    mms.setMimeType(mime);
                    mms.setContentId(attachments[i].getContentId());
                    // The ts query parameter is replaced by the current time, so each bubble gets
                    // a new uri.
                    mms.setContentUri(MessageUtils.removeQueryParameter(item, "ts") + "?ts=" + System.currentTimeMillis());
                    // With attachments a, b and c and no text, c gets index 0 and shows the date,
                    // while a and b get 2 and 1 with hidden dates. With text, every attachment
                    // moves up by one and hides its date, leaving index 0 and the date to the text
                    // part.
                    boolean hide = attachments.length - 1 != i;
                    int index = attachments.length - 1 - i;
                    if (text != null && !text.isEmpty()) {
                        hide = true;
                        index += 1;
                    }

                    message.addMmsPart(mms);
                    MessageModel extraPart = new MessageModel(message, mms);
                    extraPart.setIndex(index);
                    extraPart.hideDate(hide);
                    mmsParts.add(extraPart);

                    emitter.onNext(extraPart);
                }

                if (text != null && !text.isEmpty()) {
                    MmsModel mms = new MmsModel();
                    mms.setMimeType("text/plain");
                    mms.setContentText(text);
                    mms.setContentUri("text://" + System.currentTimeMillis());
                    message.addMmsPart(mms);
                    MessageModel extraPart = new MessageModel(message, mms);
                    extraPart.hideDate(false);
                    extraPart.setIndex(0);
                    mmsParts.add(extraPart);

                    emitter.onNext(extraPart);
                }

                boolean sendNow = true;
                if (schedule != null && schedule.getScheduledDate().compareTo(new Date()) > 0) {
                    sendNow = false;
                }

                if (sendNow) {
                    for (int i = 0; i < attachments.length; i++) {
                        final String filePath = attachments[i].getContent();
                        // Each attachment's byte budget is its weighted share of availableBytes,
                        // truncated to an int.
                        final int fileSize = (int) (availableBytes * sizes.get(i) / totalSize);
                        byte[] data = null;

                        String uriTs = MessageUtils.removeQueryParameter(filePath, "ts");
                        String mime = MessageUtils.getMimeType(context, uriTs);

                        if (mime != null && (mime.equals("image/jpeg")
                                || mime.equals("image/jpg")
                                || mime.equals("image/png")
                                || mime.equals("image/webp"))) {

                            // Parts already stored as MMS are not recompressed; like a failed
                            // compression, they fall through to readBytes of the original content.
                            if (!uriTs.startsWith("content://mms/part/")) {
                                data = MessageUtils
                                        .compressImage(context,
                                                Uri.parse(uriTs), mime, fileSize);
                            }
                        } else if (mime != null && mime.equals("image/gif")) {
                            if (!uriTs.startsWith("content://mms/part/")) {
                                data = MessageUtils
                                        .compressGif(context,
                                                glide, uriTs, fileSize);
                            }
                        } else if (mime != null && mime.contains("video")) {
                            if (!uriTs.startsWith("content://mms/part/")) {
                                try {
                                    data = MessageUtils
                                            .compressVideo(context,
                                                    uriTs, fileSize);
                                } catch (Exception e) {
                                    // A video compression failure ends the stream with onError
                                    // after the part bubbles were already emitted, and nothing is
                                    // sent.
                                    emitter.onError(e);
                                    return;
                                }
                            }
                        }

                        if (data == null) {
                            data = MessageUtils.readBytes(context,
                                    attachments[i].getContent());
                        }
                        Log.i("MMS Maximum Size", "" + fileSize);
                        if (data != null) {
                            Log.i("MMS File Size", "" + data.length);
                        }
                        if (mime != null) {
                            Log.i("MMS Mime Type", mime);
                        }
                        // Empty or unreadable data is left out of the message, which is then sent
                        // without that attachment.
                        if (data != null && data.length > 0) {
                            messageToSend.addMedia(
                                    data, mime, attachments[i].getContentId());
                        }
                    }

                }

                boolean delivery = true;
                final ChatPreferences prefs = ChatPreferences.getInstance(context);

                if (prefs != null) {
                    delivery = prefs.isCbdrEnabled();
                }

                final String fromNumber = MessageUtils.getOwnPhoneNumber(context);

                if (sendNow) {
                    message.setMessageId(send(messageToSend, delivery, fromNumber, false, sizeIndex, threadId));

                    // Save outgoing message in receipt database
                    RichCommunicationDatabase database = RichCommunicationDatabase.getInstance(context);
                    String number = MessageUtils.formatPhoneNumber(context,
                            thread.getPhoneNumber(), true);

                    String id = thread.getThreadIdentifier(context, number);
                    long time = message.getDate();

                    if (time <= 0) {
                        time = message.getDate();
                    }

                    if (id != null) {
                        long offset = ChatPreferences.getInstance(context).getOnlineTime();
                        database.markMessageSent(id, time + (offset != -1 ? offset : 0));
                    }
                } else {
                    if (schedule.getMessageId() < -1) {
                        message.setMessageId(schedule.getMessageId());
                    } else {
                        int scheduledId = prefs.getNextNotificationId();
                        message.setMessageId(scheduledId);
                    }
                    message.setScheduled(true);
                    message.setDate(schedule.getScheduledDate().getTime());
                    message.setSetupTime(new Date().getTime());
                    JsonObject scheduledMessage = message.getJsonObject(false, null);
                    prefs.saveScheduledMessage(message.getThreadId(), message.getMessageId(), scheduledMessage);

                    scheduleSend(message.getThreadId(), message.getMessageId(), schedule.getScheduledDate());
                }

                // The part bubbles were emitted before the id existed, so they are updated in
                // place, and observers holding them see the final values.
                for (MessageModel messageModel : mmsParts) {
                    messageModel.setMessageId(message.getMessageId());
                    messageModel.setScheduled(message.getScheduled());
                    messageModel.setSetupTime(message.getSetupTime());
                    messageModel.setDate(message.getDate());
                }
            }
            emitter.onComplete();
        }
    }

    /**
     * Deferred, so the size budget is computed when subscribed, with the limit getMaxMmsSizeKb
     * returns at that moment.
     */
    public Observable sendMmsToThread(ThreadModel thread,
                             int subscriptionId,
                             ScheduleModel scheduleModel,
                             final String text,
                             final c_2... attachments) {
        return Observable.defer((Callable) new Callable<ObservableSource>() {
            @Override
            public ObservableSource call() {
                return new SingleMmsSender(thread, subscriptionId, scheduleModel, text, attachments);
            }
        });
    }

    /**
     * MMS counterpart of ContactsSmsSender. With asGroup or sendAsMms, one combined MMS goes to
     * every contact except the own number; otherwise each contact gets its own thread and MMS.
     * Size budgets and display indexes follow SingleMmsSender and are shared through attachFiles
     * and buildMmsParts. The video size check runs before any thread is built.
     */
    class GroupMmsSender implements ObservableSource<ThreadModel> {
        private ArrayList<Double> sizes = new ArrayList<>();
        private long threadId = -1;
        private ContactModel[] contacts;
        private final boolean asGroup;
        private final boolean sendAsMms;
        ScheduleModel schedule;
        private String text;
        private c_2[] attachments;
        private double totalSize;
        double availableBytes;

        public GroupMmsSender(long threadId,
                              boolean asGroup,
                              boolean sendAsMms,
                              ScheduleModel schedule,
                              final ContactModel[] contacts,
                              String text,
                              final c_2... attachments) {
            this.contacts = contacts;
            this.threadId = threadId;
            this.asGroup = asGroup;
            this.sendAsMms = sendAsMms;
            this.schedule = schedule;
            this.text = text;
            this.attachments = attachments;
            this.totalSize = 0;

            this.availableBytes =
                    MessageUtils.getMaxMmsSizeKb(context) * 1024.0F;

            for (c_2 attachment : attachments) {
                double size = 1024 * 10;

                this.totalSize += size;
                this.sizes.add(size);
            }

            if (this.text != null && !this.text.isEmpty()) {
                double size = text.getBytes().length;

                if (size <= 0) {
                    size = 1024 * 10;
                }

                this.availableBytes -= size;
            }
        }

        @Override
        public void subscribe(Observer<? super ThreadModel> emitter) {

            if (!isFileSizeAllowed(context, attachments, sizes, availableBytes, totalSize)) {
                emitter.onError(new Exception("file_too_large"));
                return;
            }

            if ((asGroup || sendAsMms) && contacts != null && contacts.length > 0) {

                // the own number is left out of the recipients
                String fromNumber = MessageUtils.getOwnPhoneNumber(context);
                String addresses = "";
                ArrayList<ContactModel> validatedContacts = new ArrayList<>();
                Set<String> recipients = new HashSet<String>();
                String displayName = "";
                for (int i = 0; i < contacts.length; i++) {

                    if (fromNumber != null && fromNumber.equals(contacts[i].getPhoneNumber())) {
                        continue;
                    } else {
                        if (i != 0) {
                            addresses += " ";
                        } else {
                            // Same recipient and display-name rules as in ContactsSmsSender: the
                            // own number is skipped, and only contact 0 seeds "name + others".
                            displayName += contacts[i].getDisplayName() + " + " + (contacts.length - 1);
                        }
                        addresses += MessageUtils.cleanPhoneNumber(contacts[i].getPhoneNumber());
                        validatedContacts.add(contacts[i]);
                        recipients.add(contacts[i].getPhoneNumber());
                    }
                }

                long tempThreadId = threadId;
                if (tempThreadId == -1) {
                    tempThreadId = ThreadDataSource.getThreadId(context, recipients);
                }

                ThreadModel thread = new ThreadModel(tempThreadId);
                thread.getContacts().addAll(validatedContacts);
                thread.setAddress(displayName);
                ContactModel threadContact = contacts[0];
                thread.setPhoneNumber(MessageUtils.cleanPhoneNumber(threadContact.getPhoneNumber()));
                thread.setContactId(threadContact.getId());
                thread.setContactUri(threadContact.getContactUri());

                // make a new thread and add all the messages
                MessageModel message = new MessageModel(tempThreadId);
                message.setMms(true);
                message.setSentToGroup(asGroup);
                message.setSmsBody(text);
                if (!thread.getTitle().equals(thread.getPhoneNumber()))
                    message.setPersonName(thread.getTitle());
                message.setSenderNumber(thread.getPhoneNumber());
                message.setType(Telephony.Sms.MESSAGE_TYPE_OUTBOX);
                message.setThreadId(thread.getThreadId());
                message.setDate(new Date().getTime());
                thread.setDate(message.getDate());
                boolean sendNow = false;
                if (schedule == null || schedule.getScheduledDate().compareTo(new Date()) <= 0) {
                    sendNow = true;
                }

                ArrayList<MessageModel> mmsParts = buildMmsParts(thread, message);

                // For an immediate send, the thread with its part bubbles is emitted before
                // compressing and sending. A scheduled one is emitted only after it is stored and
                // alarmed.
                if (sendNow) {
                    emitter.onNext(thread);
                }

                com.klinker.android.send_message.Message messageToSend =
                        new com.klinker.android.send_message.Message(text, addresses);

                if (sendNow) {
                    attachFiles(messageToSend);
                }

                boolean delivery = true;
                final ChatPreferences prefs = ChatPreferences.getInstance(context);

                if (prefs != null) {
                    delivery = prefs.isCbdrEnabled();
                }

                if (sendNow) {
                    message.setMessageId(send(messageToSend, delivery, fromNumber, asGroup, -1, tempThreadId));

                    // Save outgoing message in receipt database
                    RichCommunicationDatabase database = RichCommunicationDatabase.getInstance(context);
                    String number = MessageUtils.formatPhoneNumber(context,
                            thread.getPhoneNumber(), true);

                    String id = thread.getThreadIdentifier(context, number);
                    long time = message.getDate();

                    if (time <= 0) {
                        time = message.getDate();
                    }

                    if (id != null) {
                        long offset = ChatPreferences.getInstance(context).getOnlineTime();
                        database.markMessageSent(id, time + (offset == -1 ? 0 : offset));
                    }
                } else {
                    // An existing id below -1 is kept so the alarm request code stays the same;
                    // otherwise the notification counter supplies a new id.
                    if (schedule.getMessageId() < -1) {
                        message.setMessageId(schedule.getMessageId());
                    } else {
                        int scheduledId = prefs.getNextNotificationId();
                        message.setMessageId(scheduledId);
                    }
                    message.setScheduled(true);
                    message.setDate(schedule.getScheduledDate().getTime());
                    message.setSetupTime(new Date().getTime());
                    JsonObject scheduledMessage = message.getJsonObject(asGroup, contacts);
                    prefs.saveScheduledMessage(message.getThreadId(), message.getMessageId(), scheduledMessage);
                    scheduleSend(message.getThreadId(), message.getMessageId(), schedule.getScheduledDate());
                    emitter.onNext(thread);
                }

                for (MessageModel messageModel : mmsParts) {
                    messageModel.setMessageId(message.getMessageId());
                    messageModel.setScheduled(message.getScheduled());
                    messageModel.setSetupTime(message.getSetupTime());
                    messageModel.setDate(message.getDate());
                }
                emitter.onComplete();
            } else {

                // each contact gets a separate MMS in its own thread
                for (int i = 0; i < contacts.length; i++) {
                    ContactModel contact = contacts[i];
                    long threadId = ThreadDataSource.getThreadId(context, contact.getPhoneNumber());
                    ThreadModel thread = new ThreadModel(threadId);
                    if (contact.getDisplayName() != null) {
                        thread.setAddress(contact.getDisplayName());
                    } else {
                        thread.setAddress(contact.getPhoneNumber());
                    }
                    // Unlike the SMS path, the thread stores the contact's number uncleaned; the
                    // cleaned form is used only in the addresses string below.
                    thread.setPhoneNumber(contact.getPhoneNumber());
                    thread.setContactId(contact.getId());
                    thread.setContactUri(contact.getContactUri());
                    thread.getContacts().clear();
                    thread.getContacts().add(contact);

                    MessageModel message = new MessageModel(threadId);
                    message.setMms(true);
                    if (!thread.getTitle().equals(thread.getPhoneNumber()))
                        message.setPersonName(thread.getTitle());
                    message.setSenderNumber(thread.getPhoneNumber());
                    message.setType(Telephony.Sms.MESSAGE_TYPE_OUTBOX);
                    message.setSentToGroup(false);
                    message.setThreadId(thread.getThreadId());
                    message.setDate(new Date().getTime());
                    thread.setDate(message.getDate());
                    ArrayList<MessageModel> mmsParts = new ArrayList<>();

                    // A thread id of -1 skips this contact entirely: nothing is emitted, stored or
                    // sent.
                    if (threadId != -1) {
                        message.setThreadId(threadId);

                        String addresses = "";
                        for (ContactModel threadContact : thread.getContacts()) {
                            if (!addresses.isEmpty()) {
                                addresses += " ";
                            }
                            addresses += MessageUtils.cleanPhoneNumber(threadContact.getPhoneNumber());
                        }

                        if (addresses.isEmpty()) {
                            addresses = MessageUtils.cleanPhoneNumber(thread.getPhoneNumber());
                        }

                        mmsParts = buildMmsParts(thread, message);

                        emitter.onNext(thread);

                        com.klinker.android.send_message.Message messageToSend =
                                new com.klinker.android.send_message.Message(
                                        text, addresses);

                        // A future send is stored and alarmed with a new id per contact, and the
                        // loop moves on to the next contact without compressing anything.
                        if (schedule != null && schedule.getScheduledDate().compareTo(new Date()) > 0) {
                            final ChatPreferences prefs = ChatPreferences.getInstance(context);
                            message.setMessageId(prefs.getNextNotificationId());
                            message.setScheduled(true);
                            message.setDate(schedule.getScheduledDate().getTime());
                            message.setSetupTime(new Date().getTime());
                            JsonObject scheduledMessage = message.getJsonObject(false, null);
                            prefs.saveScheduledMessage(message.getThreadId(), message.getMessageId(), scheduledMessage);
                            scheduleSend(message.getThreadId(), message.getMessageId(), schedule.getScheduledDate());
                            for (MessageModel messageModel : mmsParts) {
                                messageModel.setMessageId(message.getMessageId());
                                messageModel.setScheduled(message.getScheduled());
                                messageModel.setSetupTime(message.getSetupTime());
                                messageModel.setDate(message.getDate());
                            }
                            continue;
                        }

                        attachFiles(
                                messageToSend);

                        boolean delivery = true;
                        final ChatPreferences prefs = ChatPreferences.getInstance(context);

                        if (prefs != null) {
                            delivery = prefs.isCbdrEnabled();
                        }

                        String fromNumber = MessageUtils.getOwnPhoneNumber(context);

                        message.setMessageId(send(messageToSend, delivery, fromNumber, false, -1, threadId));

                        // Save outgoing message in receipt database
                        RichCommunicationDatabase database = RichCommunicationDatabase.getInstance(context);
                        String number = MessageUtils.formatPhoneNumber(context,
                                thread.getPhoneNumber(), true);

                        String id = thread.getThreadIdentifier(context, number);
                        long time = message.getDate();

                        if (time <= 0) {
                            time = message.getDate();
                        }

                        if (id != null) {
                            long offset = ChatPreferences.getInstance(context).getOnlineTime();
                            if (offset == -1) {
                                offset = 0;
                            }
                            database.markMessageSent(id, time + offset);
                        }
                    }

                    for (MessageModel messageModel : mmsParts) {
                        messageModel.setMessageId(message.getMessageId());
                    }
                }

                emitter.onComplete();
            }
        }

        private void attachFiles(com.klinker.android.send_message.Message messageToSend) {
            int counter = 0;
            for (c_2 attachmentToSend : attachments) {
                final String filePath = attachmentToSend.getContent();
                String uriTs = MessageUtils.removeQueryParameter(filePath, "ts");
                String mime = MessageUtils.getMimeType(context, uriTs);
                byte[] data = null;
                final int fileSize = (int)
                        (availableBytes * sizes.get(counter) / totalSize);

                if (mime != null && (mime.equals("image/jpeg")
                        || mime.equals("image/jpg")
                        || mime.equals("image/png")
                        || mime.equals("image/webp"))) {

                    if (!filePath.startsWith("content://mms/part/")) {
                        data = MessageUtils
                                .compressImage(context,
                                        Uri.parse(uriTs), mime, fileSize);
                    }
                } else if (mime != null && mime.equals("image/gif")) {
                    if (!filePath.startsWith("content://mms/part/")) {
                        data = MessageUtils
                                .compressGif(context,
                                        glide, uriTs, fileSize);
                    }
                } else if (mime != null && mime.contains("video")
                        && !filePath.startsWith("content://mms/part/")) {
                    data = MessageUtils
                            .compressVideo(context,
                                    uriTs, fileSize);
                }

                if (data == null) {
                    data = MessageUtils.readBytes(context,
                            attachmentToSend.getContent());
                }

                if (data != null && data.length > 0) {
                    messageToSend.addMedia(
                            data, mime, attachmentToSend.getContentId());
                }

                counter++;
            }
        }

        /**
         * Uses the same part layout as SingleMmsSender, and also adds each bubble to the thread's
         * message list. The thread's new-message count is set to the number of parts, so two
         * attachments plus text give 3.
         */
        private ArrayList<MessageModel> buildMmsParts(ThreadModel thread, MessageModel message) {
            ArrayList<MessageModel> mmsParts = new ArrayList<>();
            int index = 0;
            for (int i = 0; i < attachments.length; i++) {
                String item = attachments[i].getContent();
                String mime = MessageUtils.getMimeType(context, item);
                MmsModel mms = new MmsModel();
                mms.setMimeType(mime);
                mms.setContentId(attachments[i].getContentId());
                mms.setContentUri(MessageUtils.removeQueryParameter(item, "ts") + "?ts=" + System.currentTimeMillis());
                boolean hide = attachments.length - 1 != i;
                int msgIndex = attachments.length - 1 - i;
                if (text != null && !text.isEmpty()) {
                    msgIndex += 1;
                    hide = true;
                }

                message.addMmsPart(mms);
                MessageModel extraPart = new MessageModel(message, mms);
                extraPart.setIndex(msgIndex);
                extraPart.hideDate(hide);
                mmsParts.add(extraPart);
                thread.getMessages().add(extraPart);
                index++;
            }

            if (text != null && !text.isEmpty()) {
                MmsModel mms = new MmsModel();
                mms.setMimeType("text/plain");
                mms.setContentText(text);
                mms.setContentUri("text://" + System.currentTimeMillis());
                message.addMmsPart(mms);
                MessageModel extraPart = new MessageModel(message, mms);
                extraPart.hideDate(false);
                extraPart.setIndex(0);
                mmsParts.add(extraPart);
                thread.getMessages().add(extraPart);
                index++;
            }
            thread.setNewMessagesCount(index);
            return mmsParts;
        }
    }

    public Observable sendGroupMms(long threadId, boolean asGroup, boolean sendAsMms, ScheduleModel schedule,
                          ContactModel[] contacts, String text, c_2... attachments) {
        return Observable.defer((Callable) new Callable<ObservableSource>() {
            @Override
            public ObservableSource call() {
                return new GroupMmsSender(threadId, asGroup, sendAsMms, schedule, contacts, text, attachments);
            }
        });
    }

    /**
     * Sends the same attachment list, which may include text/plain items, as a separate MMS to
     * each contact, without schedule support. Non-text items split the size limit equally after
     * the text bytes are taken off. sizeIndex sums their weights of 10240 each, so three images
     * give 30720.
     */
    class ContactMmsSender implements ObservableSource<ThreadModel> {
        ArrayList<Double> sizes = new ArrayList<>();
        private final ContactModel[] contacts;
        private final ArrayList<c_2> attachments;
        private int sizeIndex;
        private double availableBytes;

        public ContactMmsSender(ContactModel[] contacts, ArrayList<c_2> attachments) {
            this.contacts = contacts;
            this.attachments = attachments;
            this.sizeIndex = 0;
            this.availableBytes =
                    MessageUtils.getMaxMmsSizeKb(context) * 1024.0F;

            for (c_2 attachment : attachments) {
                if (!attachment.getMimeType().equals("text/plain")) {
                    sizeIndex = (int) (sizeIndex + 10240.0);
                    this.sizes.add(10240.0);
                } else {
                    double size = attachment.getContent().getBytes().length;

                    if (size <= 0) {
                        size = 1024 * 10;
                    }

                    this.availableBytes -= size;
                }
            }
        }

        @Override
        public void subscribe(Observer<? super ThreadModel> emitter) {
            for (ContactModel contact : contacts) {
                long threadId = ThreadDataSource.getThreadId(context, contact.getPhoneNumber());
                ThreadModel thread = new ThreadModel(threadId);
                thread.setAddress(contact.getDisplayName());
                thread.setPhoneNumber(contact.getPhoneNumber());
                thread.setContactId(contact.getId());
                thread.setContactUri(contact.getContactUri());
                thread.getContacts().clear();
                thread.getContacts().add(contact);

                MessageModel message = new MessageModel(threadId);
                message.setMms(true);
                message.setSentToGroup(false);
                if (!thread.getTitle().equals(thread.getPhoneNumber()))
                    message.setPersonName(thread.getTitle());
                message.setSenderNumber(thread.getPhoneNumber());
                message.setType(Telephony.Sms.MESSAGE_TYPE_OUTBOX);
                message.setThreadId(thread.getThreadId());
                message.setDate(new Date().getTime());
                thread.setDate(message.getDate());
                ArrayList<MessageModel> messages = new ArrayList<>();

                if (threadId != -1) {
                    String addresses = "";

                    for (ContactModel threadContact : thread.getContacts()) {
                        if (!addresses.isEmpty()) {
                            addresses += " ";
                        }
                        addresses += MessageUtils.cleanPhoneNumber(threadContact.getPhoneNumber());
                    }

                    if (addresses.isEmpty()) {
                        addresses = MessageUtils.cleanPhoneNumber(thread.getPhoneNumber());
                    }

                    com.klinker.android.send_message.Message messageToSend =
                            new com.klinker.android.send_message.Message(
                                    "", addresses);

                    for (c_2 attachment : attachments) {
                        MmsModel mms = new MmsModel();
                        mms.setMimeType(attachment.getMimeType());
                        mms.setContentId(attachment.getContentId());

                        if (attachment.getMimeType().equals("text/plain")) {
                            mms.setMimeType("text/plain");
                            mms.setContentText(attachment.getContent());
                            mms.setContentUri("text://" + System.currentTimeMillis());
                        } else {
                            mms.setContentUri(MessageUtils.removeQueryParameter(attachment.getContent(), "ts") + "?ts=" + System.currentTimeMillis());
                        }
                        MessageModel extraPart = new MessageModel(message, mms);
                        // Index and date come from the item's position through indexOf, so the
                        // last item gets index 0 and the shown date.
                        extraPart.setIndex(attachments.size() - 1 - attachments.indexOf(attachment));
                        extraPart.hideDate(attachments.indexOf(attachment) != attachments.size() - 1);
                        thread.getMessages().add(extraPart);
                        messages.add(extraPart);
                    }

                    emitter.onNext(thread);

                    int count = 0;
                    for (c_2 attachment : attachments) {
                        byte[] data = null;
                        // count tracks the text items seen so far, so index - count maps this item
                        // to its entry in sizes, which holds only non-text items. For example,
                        // [text, image] maps the image to 1 - 1 = 0.
                        int index = attachments.indexOf(attachment);

                        if (attachment.getMimeType() != null && attachment.getMimeType().equals("text/plain")) {
                            count += 1;
                            data = attachment.getContent().getBytes();
                        } else {
                            // With equal weights, the even split here and the weighted formula
                            // below give the same share; the weighted one replaces it unless it
                            // throws.
                            int fileSize = (int) (availableBytes / sizes.size());

                            try {
                                fileSize = (int) (availableBytes * sizes.get(index - count) / sizeIndex);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            String mime = attachment.getMimeType();
                            String uriTs;

                            if (attachment.getContent() != null) {
                                uriTs = MessageUtils.removeQueryParameter(attachment.getContent(), "ts");
                            } else {
                                uriTs = "";
                            }

                            // Unlike the other senders, this one compresses existing MMS parts as
                            // well.
                            if (mime != null && (mime.equals("image/jpeg")
                                    || mime.equals("image/jpg")
                                    || mime.equals("image/png")
                                    || mime.equals("image/webp"))) {
                                data = MessageUtils
                                        .compressImage(context,
                                                Uri.parse(uriTs), mime, fileSize);
                            } else if (mime != null && mime.equals("image/gif")) {
                                data = MessageUtils
                                        .compressGif(context,
                                                glide, uriTs, fileSize);
                            } else if (mime != null && mime.contains("video")) {
                                data = MessageUtils
                                        .compressVideo(context,
                                                uriTs, fileSize);
                            }
                        }

                        if (data == null) {
                            data = MessageUtils.readBytes(context,
                                    attachment.getContent());
                            if (data != null) {
                                Log.e("Image Compression", "Failed byte: " + data.length);
                            }
                        }
                        if (data != null && data.length > 0) {
                            messageToSend.addMedia(
                                    data, attachment.getMimeType(), attachment.getContentId());
                        }
                    }

                    String group = MessageUtils.formatPhoneNumber(context,
                            thread.getPhoneNumber(), true);
                    String id = thread.getThreadIdentifier(context, group);

                    boolean delivery = true;
                    final ChatPreferences prefs = ChatPreferences.getInstance(context);
                    if (prefs != null) {
                        delivery = prefs.isCbdrEnabled();
                    }

                    String fromNumber = MessageUtils.getOwnPhoneNumber(context);

                    message.setMessageId(send(messageToSend, delivery, fromNumber, false, -1, threadId));

                    // Save outgoing message in receipt database
                    RichCommunicationDatabase database =
                            RichCommunicationDatabase.getInstance(context);

                    long time = message.getDate();

                    if (time <= 0) {
                        time = message.getDate();
                    }

                    if (id != null) {
                        long offset = ChatPreferences.getInstance(context).getOnlineTime();

                        if (offset == -1) {
                            offset = 0;
                        }
                        database.markMessageSent(id, time + offset);
                    }
                }

                // For a thread id of -1 the bubbles keep their default id, because nothing was
                // sent for that contact.
                for (MessageModel messageModel : messages) {
                    messageModel.setMessageId(message.getMessageId());
                }
            }
            emitter.onComplete();
        }
    }

    public Observable<ThreadModel> sendAttachmentsToContacts(ContactModel[] contacts, ArrayList<c_2> attachments) {
        return Observable.defer(new Callable<ObservableSource<ThreadModel>>() {
            @Override
            public ObservableSource call() {
                return new ContactMmsSender(contacts, attachments);
            }
        });
    }

    /**
     * Returns false as soon as any video cannot be compressed to its share, computed as in
     * attachFiles. Every other type passes, and an empty attachment array passes.
     */
    private boolean isFileSizeAllowed(Context context, c_2[] attachments, ArrayList<Double> sizes, double availableBytes, double totalSize) {
        int counter = 0;
        for (c_2 attachmentToSend : attachments) {
            String mime = MessageUtils.getMimeType(context, attachmentToSend.getContent());
            final int fileSize = (int) (sizes.get(counter) * availableBytes / totalSize);
            String uriTs = MessageUtils.removeQueryParameter(attachmentToSend.getContent(), "ts");

            if (mime != null &&
                    mime.contains("video") &&
                    !MessageUtils.canCompressVideo(context, uriTs, fileSize)) {
                return false;
            }

            counter++;
        }
        return true;
    }
}
