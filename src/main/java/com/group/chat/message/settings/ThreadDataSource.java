/*
 * Reads conversation threads, messages and contacts from the Android telephony content providers
 * (mms-sms conversations, canonical addresses, MMS parts and address rows) and from the contacts
 * provider, and turns them into ThreadModel, MessageModel and ContactModel objects. A subclass
 * supplies the Context through getContext, which the instance methods use to reach the
 * ContentResolver and ChatPreferences, while the static helpers take a Context argument.
 * ThreadListSubscriber streams the thread list, resolving each thread's space-separated recipient
 * ids to addresses with getContactDetailsByRecipientId and then to names and photos with
 * getContactDetails, and placing a tutorial thread by its date. Drafts, pinned and scheduled
 * thread ids live in ChatPreferences, and send hands a message to a Transaction and then reads
 * back the thread's newest row with getLastMessageForThread. Most provider failures are caught and
 * turned into empty arrays, null, -1 or a fallback id instead of being thrown.
 */
package com.group.chat.message.settings;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.android.mms.pdu_alt.EncodedStringValue;
import com.google.android.mms.pdu_alt.PduPersister;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.common.RichCommunicationDatabase;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.MmsModel;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.domain.receivers.MmsSentReceiver;
import com.group.chat.message.domain.receivers.SentReceiver;
import com.klinker.android.send_message.Message;
import com.klinker.android.send_message.Settings;
import com.klinker.android.send_message.Transaction;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * Abstract so that a subclass provides the Context returned by getContext; the static helpers take
 * their Context as a parameter and can be called without an instance.
 */
public abstract class ThreadDataSource {

    /**
     * Columns read from the simple conversations view by ThreadListSubscriber; if the query with
     * this projection throws, the same query is retried with COMMON_THREADS_PROJECTION, and only a
     * failure of that second attempt reaches onError.
     */
    private static final String[] ALL_THREADS_PROJECTION = new String[] {
            BaseColumns._ID,
            Telephony.Threads.DATE,
            Telephony.Threads.MESSAGE_COUNT,
            Telephony.Threads.RECIPIENT_IDS,
            Telephony.Threads.SNIPPET,
            Telephony.Threads.SNIPPET_CHARSET,
            Telephony.Threads.READ,
            Telephony.Threads.ERROR,
            Telephony.Threads.HAS_ATTACHMENT
    };
    /**
     * Projection for the second query attempt in ThreadListSubscriber.subscribe.
     */
    private static final String[] COMMON_THREADS_PROJECTION = new String[] {
            BaseColumns._ID,
            Telephony.Threads.DATE,
            Telephony.Threads.MESSAGE_COUNT,
            Telephony.Threads.RECIPIENT_IDS,
            Telephony.Threads.SNIPPET,
            Telephony.Threads.SNIPPET_CHARSET,
            Telephony.Threads.READ,
            Telephony.Threads.ERROR,
            Telephony.Threads.HAS_ATTACHMENT
    };
    /**
     * Newest conversation first; used as the sort order of the thread list query.
     */
    final static String SORT_ORDER = Telephony.TextBasedSmsColumns.DATE + " DESC";
    /**
     * getLastMessageForThread appends " LIMIT 1" to this sort string, so the provider returns just
     * the newest row of the conversation; this depends on the provider passing the suffix through
     * into its ORDER BY clause.
     */
    final static String NORMALIZED_SORT_ORDER = "normalized_date" + " DESC";

    /**
     * Looks up a number or address through the contacts PhoneLookup filter and returns
     * {displayName, photoUri, lookupKey} from the first match. It returns an empty array when the
     * address is null or empty, the query throws or yields null, or neither a name nor a photo was
     * found, so callers must check the length before indexing. As a side effect the lookup key of
     * a match is cached in ContactLookup under the normalized address.
     */
    public static String[] getContactDetails(Context context, String address) {

        if (address == null || address.isEmpty())
            return new String[] {};

        Cursor person = null;
        String photoUri = null;
        String lookupKey = null;
        String displayName = null;

        try {
            // Uri.encode keeps characters such as '+', '#' or spaces in the number inside a single
            // path segment of the filter URI.
            Uri addrUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
            person = context.getContentResolver().query(addrUri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI, ContactsContract.PhoneLookup.LOOKUP_KEY}, null, null, null);

        } catch (IllegalStateException semStickyBroadcastException){

            // This exception is logged as a non-fatal event together with the address, then
            // treated like any other failed query.
            MessageUtils.logException(new IllegalArgumentException("Not a crash:  " + address + "\n" + semStickyBroadcastException.getLocalizedMessage()));
            return new String[] {

            };
        } catch (Exception e) {

            return new String[] {
            };
        }

        if (person == null)
            return new String[] {
            };

        try {
            // Only the first matching contact is read; any further matches are ignored.
            if (person.moveToFirst()) {
                displayName = person.getString(person
                        .getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                photoUri = person.getString(person
                        .getColumnIndexOrThrow(ContactsContract.PhoneLookup.PHOTO_URI));
                lookupKey = person.getString(person
                        .getColumnIndexOrThrow(ContactsContract.PhoneLookup.LOOKUP_KEY));
                // The cache is written before the name and photo check below, so a match with
                // neither name nor photo still stores its key even though the method then returns
                // an empty array.
                ContactLookup.getInstance().put(MessageUtils.normalizeForLookup(address), lookupKey);
            }
        } catch (Exception e) {
            // keep whatever was read before the failure
            lookupKey = null;
        } finally {
            if (person != null) {
                // Closed in finally, so the cursor is released both on a normal read and when a
                // getColumnIndexOrThrow call fails.
                person.close();
            }
        }

        // Only the name and photo decide whether a result is returned; for example, a match with
        // name "Ann" and no photo yields {"Ann", null, key}, while a match with neither yields {}.
        if (displayName == null && photoUri == null){
            return new String[] {};
        }
        // Always three elements on this path; getContactsForRcs relies on length 3 before reading
        // all fields.
        return new String[] {
                displayName,
                photoUri,
                lookupKey
        };
    }

    private MessageModel getMmsParts(long threadId, int mid){

        MmsModel mmsModel;
        MessageModel msg = new MessageModel (threadId);

        Uri uri = Uri.parse("content://mms/part");
        // The message id is bound as a selection argument; the "" + mid concatenation turns the
        // int into the String the API expects.
        Cursor cur = getContext().getContentResolver().query(uri, null,"mid=?", new String[] { "" + mid }, null);

        try {
            if (cur != null && cur.moveToFirst()) {
                do {

                    String partId = cur.getString(cur.getColumnIndex(Telephony.Mms.Part._ID));
                    String type = cur.getString(cur.getColumnIndex(Telephony.Mms.Part.CONTENT_TYPE));
                    String contentId = cur.getString(cur.getColumnIndex(Telephony.Mms.Part.CONTENT_ID));

                    // continue inside this do-while still runs the moveToNext condition, so a
                    // skipped row does not stall the loop.
                    if (partId == null || type == null) {

                        continue;
                    }
                    mmsModel = new MmsModel();
                    mmsModel.setContentId(contentId);
                    // The part's own content URI is built from its id so the content can be opened
                    // later through the resolver.
                    mmsModel.setContentUri("content://mms/part/" + partId);
                    mmsModel.setMimeType(type);

                    // Only text/plain parts get content text: when the part row has a _DATA path
                    // the MmsModel overload taking a Context is used, otherwise the inline TEXT
                    // column is copied.
                    if (type.equals("text/plain")) {
                        String data = cur.getString(cur.getColumnIndex(Telephony.Mms.Part._DATA));
                        if (data != null)
                            mmsModel.setContentText (getContext());
                        else
                            mmsModel.setContentText (cur.getString(cur.getColumnIndex(Telephony.Mms.Part.TEXT)));
                    }
                    // Matching is by substring, so for parts typed application/smil, image/jpeg
                    // and text/plain in that order the smil part is dropped and the list becomes
                    // [text/plain, image/jpeg].
                    if (type.contains("image")
                            || type.contains("video")
                            || type.contains("text")
                            || type.contains("audio")){
                        msg.getMmsParts().add (0, mmsModel);
                    }
                } while (cur.moveToNext());
            }
        } finally {

            // Closed in finally so an exception while reading a part still releases the cursor.
            if (cur != null)
                cur.close();
        }
        return msg;
    }

    /**
     * Passes a random long as the fallback id to the three-argument overload, so when READ_SMS is
     * not granted, the query fails or no row comes back, the caller receives that random value
     * rather than a fixed sentinel.
     */
    public static long getThreadId(Context context, Set<String> recipients) {
        return getThreadId(context, new Random().nextLong(), recipients);
    }

    /**
     * Drafts are kept in ChatPreferences keyed by thread id; this removes the entry that saveDraft
     * writes and getDraft reads.
     */
    public void clearDraft(long threadId) {

        ChatPreferences preferences = ChatPreferences.getInstance(getContext());
        preferences.removeDraft(threadId);
    }

    /**
     * Resolves one canonical-address id, a token of a thread's recipient_ids column, to its stored
     * address string. It returns "" when the cursor is null or empty, and a missing ADDRESS column
     * makes getColumnIndexOrThrow throw to the caller.
     */
    public String getContactDetailsByRecipientId(Context context, long recipientId) {
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://mms-sms/canonical-address"), recipientId);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        String number = "";
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int numberIndex = cursor.getColumnIndexOrThrow(Telephony.CanonicalAddressesColumns.ADDRESS);
                number = cursor.getString(numberIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return number;
    }

    protected ArrayList<ContactModel> getContactsForRcs(MessageModel message) {
        ArrayList<ContactModel> contactModels = new ArrayList<>();

        // SMS messages have no address rows in the MMS tables, so an empty list is returned.
        if (!message.isMms())
            return contactModels;

        String[] selection = new String[] { Telephony.Mms.Addr.ADDRESS, Telephony.Mms.Addr.TYPE};

        Uri.Builder queryBuilder = Uri.parse("content://mms").buildUpon();
        queryBuilder.appendPath(message.getMessageId()+"").appendPath("addr");

        Cursor cursor = getContext().getContentResolver().query(queryBuilder.build(), selection, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {

                do {

                    int type = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Mms.Addr.TYPE));
                    String addr = cursor.getString(cursor.getColumnIndex(Telephony.Mms.Addr.ADDRESS));

                    // 137: "from" address header
                    if (type == 137) {

                        ContactModel contact = new ContactModel();

                        contact.setPhoneNumber(addr);
                        String details[] = getContactDetails(getContext(), addr);

                        // An empty array from getContactDetails leaves only the phone number set
                        // on the contact.
                        if (details != null && details.length == 3) {

                            contact.setDisplayName (details[0]);
                            contact.setContactUri(details[1]);
                            contact.setLookupKey(details[2]);
                        }
                        // Duplicate suppression relies on ContactModel.equals, so whether the same
                        // number appearing in several rows yields one entry depends on that
                        // equality.
                        if (!contactModels.contains(contact))
                            contactModels.add(contact);
                    }
                    // 151: "to" address header
                    else if (type == 151) {

                        ContactModel contact = new ContactModel();

                        contact.setPhoneNumber(addr);
                        String details[] = getContactDetails(getContext(), addr);

                        if (details != null && details.length == 3) {

                            contact.setDisplayName (details[0]);
                            contact.setContactUri(details[1]);
                            contact.setLookupKey(details[2]);
                        }
                        if (!contactModels.contains(contact))
                            contactModels.add(contact);
                    }
                }while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Named contacts come first, ordered by String.compareTo, which is case-sensitive (so
        // "Zoe" sorts before "adam"); contacts without a name follow, and because Collections.sort
        // is stable they keep the order in which their rows were read.
        Collections.sort(contactModels, (ContactModel o1, ContactModel o2) -> {
            if (o1.getDisplayName() == null && o2.getDisplayName() == null)
                return 0;
            if (o1.getDisplayName() == null) {
                return 1;
            }
            if (o2.getDisplayName() == null)
                return -1;
            return o1.getDisplayName().compareTo(o2.getDisplayName());
        });
        return contactModels;
    }

    /**
     * Returns whatever ChatPreferences holds for the thread id, as stored by saveDraft.
     */
    public String getDraft(long threadId) {

        ChatPreferences preferences = ChatPreferences.getInstance(getContext());
        return preferences.getDraft(threadId);
    }

    /**
     * Reads the newest row, SMS or MMS, of one conversation and maps its id, type discriminator,
     * body, MMS box and both dates into a MessageModel. It returns null when the cursor has no row
     * or when any exception is thrown while querying or reading, for example a null discriminator
     * value.
     */
    protected MessageModel getLastMessageForThread(long threadId) {

        String[] THREADS_PROJECTION = new String[] {
            BaseColumns._ID,
            Telephony.MmsSms.TYPE_DISCRIMINATOR_COLUMN,
            Telephony.Mms.MESSAGE_BOX,
            Telephony.TextBasedSmsColumns.BODY,
            Telephony.TextBasedSmsColumns.DATE,
            Telephony.TextBasedSmsColumns.DATE_SENT
        };
        Cursor cursor = null;

        try {

            try {
                // The plain conversations URI is tried first; if that query throws, the catch
                // retries through the framework constant with an explicit thread_id selection.
                Uri CONTENT_URI = Uri.withAppendedPath(Uri.parse("content://mms-sms/conversations/"), String.valueOf(threadId));
                cursor = getContext().getContentResolver().query(
                        CONTENT_URI, THREADS_PROJECTION,
                        null, null, NORMALIZED_SORT_ORDER + " LIMIT 1");

            } catch (Exception e) {

                Uri CONTENT_URI = Uri.withAppendedPath(Telephony.MmsSms.CONTENT_CONVERSATIONS_URI, String.valueOf(threadId));
                cursor = getContext().getContentResolver().query(
                        CONTENT_URI, THREADS_PROJECTION,
                        Telephony.TextBasedSmsColumns.THREAD_ID + "=" + threadId, null, NORMALIZED_SORT_ORDER + " LIMIT 1");
            }
            if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {

                MessageModel message = new MessageModel(threadId);

                message.setMessageId(cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID)));
                String type = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.MmsSms.TYPE_DISCRIMINATOR_COLUMN));
                // A discriminator of "mms" marks the message as MMS; any other value is treated as
                // SMS.
                message.setMms(type.equals("mms"));
                message.setSmsBody(cursor.getString(cursor.getColumnIndexOrThrow(Telephony.TextBasedSmsColumns.BODY)));

                // The MMS box is copied only for MMS rows; for SMS rows the model's type keeps its
                // default.
                if (message.isMms())
                    message.setType(cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Mms.MESSAGE_BOX)));

                long dateMS = cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.TextBasedSmsColumns.DATE));
                message.setDate(MessageUtils.normalizeDate (dateMS));

                long dateSentMS = cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.TextBasedSmsColumns.DATE_SENT));
                message.setDateSent(MessageUtils.normalizeDate (dateSentMS));

                return message;
            }
        } catch (Exception e) {
            // Returning from the catch still runs the finally block, so the cursor is closed on
            // the failure path as well.
            return null;
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Builds a ThreadModel for a single message lazily inside a Single, on whatever scheduler
     * subscribes. An SMS uses its sender number and person name; an MMS that already carries
     * contact models copies them and takes the first one's number; any other MMS falls back to
     * resolving the thread's recipient ids from the provider.
     */
    public Single<ThreadModel> getNewThread(MessageModel message) {

        return Single.fromCallable(() -> {

            ThreadModel thread = new ThreadModel(message.getThreadId());
            thread.setDate(message.getDate());

            if (!message.isMms()) {

                // A null or empty sender adds no contact, but the address is still set below, from
                // the person name or else the possibly empty sender number.
                if (message.getSenderNumber() != null && !message.getSenderNumber().isEmpty()) {
                    ContactModel contact = new ContactModel();
                    contact.setPhoneNumber(message.getSenderNumber());
                    thread.addContacts(contact);

                    thread.setPhoneNumber(message.getSenderNumber());
                }
                if (message.getPersonName() != null)
                    thread.setAddress(message.getPersonName());
                else
                    thread.setAddress(message.getSenderNumber());
                return thread;
            }
            if (message.getContactModels() != null && message.getContactModels().size() > 0) {

                thread.getContacts().addAll(message.getContactModels());
                // The first contact's number stands for the whole thread in the phone number
                // field.
                thread.setPhoneNumber(message.getContactModels().get(0).getPhoneNumber());
                return thread;
            }
            Uri uri = Uri.parse("content://mms-sms/conversations?simple=true");
            // The simple=true view returns one row per conversation with its recipient_ids column,
            // filtered here to the message's thread id.
            Cursor cursor = getContext().getContentResolver().query(uri, new String[]{Telephony.Threads.RECIPIENT_IDS}, "_id = ?", new String[]{"" + message.getThreadId()}, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        int columnIndex = cursor.getColumnIndex(Telephony.Threads.RECIPIENT_IDS);
                        if (columnIndex == -1) {
                            cursor.moveToNext();
                            continue;
                        }
                        String recipientIds = cursor.getString(columnIndex);
                        if (recipientIds == null)
                            return thread;
                        String addresses = "";
                        // The tokens are joined into a label; for recipient ids "12 15" resolving
                        // to contacts named Ann and Bob, the label becomes "Ann, Bob", because ",
                        // " is added only while idx is below the token count minus one.
                        for (int i = 0, idx = 0, len = recipientIds.split(" ").length; i < len; i++, idx++) {

                            String id = recipientIds.split(" ")[i];
                            if (!id.isEmpty()) {

                                try {
                                    long recipientId = Long.parseLong(id);

                                    // Each resolved recipient overwrites the thread's address and
                                    // phone number, so after the loop the phone number belongs to
                                    // the last resolved recipient, while the address is replaced
                                    // by the joined label.
                                    if (recipientId > -1) {
                                        String address = getContactDetailsByRecipientId(getContext(), recipientId);
                                        thread.setAddress(address);
                                        thread.setPhoneNumber(address);
                                        String details[] = getContactDetails(getContext(), address);
                                        ContactModel contactModel = new ContactModel();
                                        contactModel.setPhoneNumber(address);

                                        // The contact's name is preferred over the raw address in
                                        // the joined label.
                                        if (details != null && details.length > 0) {
                                            contactModel.setDisplayName(details[0]);
                                            addresses += details[0];
                                        } else {
                                            addresses += address;
                                        }
                                        if (idx < recipientIds.split(" ").length - 1)
                                            addresses += ", ";

                                        if (details != null) {
                                            if (details.length > 1)
                                                contactModel.setContactUri(details[1]);
                                        }
                                        thread.addContacts(contactModel);
                                    } else {

                                        // Negative ids are logged as non-fatal and the raw token
                                        // is used as both number and address.
                                        MessageUtils.logException(new IllegalArgumentException("Not a crash: getContactDetailsByRecipientId, recipient: " + recipientIds));
                                        thread.setPhoneNumber(id);
                                        thread.setAddress(id);
                                    }
                                } catch (NumberFormatException e) {

                                    // A non-numeric token is likewise used verbatim as the
                                    // thread's number and address.
                                    thread.setPhoneNumber(id);
                                    thread.setAddress(id);
                                }
                            }
                        }
                        // Tokens taken on the negative or non-numeric paths add nothing to the
                        // label, so a thread whose only token is non-numeric ends with an empty
                        // address and the token as its phone number.
                        thread.setAddress(addresses);
                        cursor.moveToNext();
                    }
                }
            } finally {

                if (cursor != null)
                    cursor.close();
            }
            return thread;
        });
    }

    /**
     * defer creates a fresh ThreadListSubscriber, and so a fresh provider query, for each
     * subscriber; all emissions happen synchronously on the subscribing thread.
     */
    public Observable<ThreadModel> getNewThreads() {
        return Observable.defer(() -> this.new ThreadListSubscriber());
    }

    /**
     * Returns the set of addresses for a thread's recipients, or null when there is no row, no
     * recipient_ids column or value, the set ends up empty, or anything throws. Negative ids are
     * kept as their raw token and non-numeric tokens get an "ex:" prefix; for example, "3 x7"
     * yields {address of 3, "ex:x7"}.
     */
    public Set<String> getPhoneNumbersFromThreadId(long thread_id) {
        Set<String> addressSet = null;
        Cursor cursor = null;

        try {

            try {
                // As in getLastMessageForThread, a throwing query is retried once through the
                // framework conversations constant.
                Uri uri = Uri.parse("content://mms-sms/conversations?simple=true");
                cursor = getContext().getContentResolver().query(uri, new String[]{Telephony.Threads.RECIPIENT_IDS}, "_id = ?", new String[]{"" + thread_id}, null);
            } catch (Exception e) {
                Uri uri = Uri.parse(Telephony.MmsSms.CONTENT_CONVERSATIONS_URI.toString() + "?simple=true");
                cursor = getContext().getContentResolver().query(uri, new String[]{Telephony.Threads.RECIPIENT_IDS}, "_id = ?", new String[]{"" + thread_id}, null);
            }

            addressSet = new HashSet();
            if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {

                int columnIndex = cursor.getColumnIndex(Telephony.Threads.RECIPIENT_IDS);
                if (columnIndex == -1) {

                    return null;
                }
                String recipientIds = cursor.getString(columnIndex);
                if (recipientIds == null)
                    return null;

                for (String id : recipientIds.split(" ")) {

                    if (!id.isEmpty()) {
                        try {
                            long recipientId = Long.parseLong(id);
                            if (recipientId > -1) {
                                String addresses = getContactDetailsByRecipientId(getContext(), recipientId);
                                addressSet.add(addresses);
                            } else {
                                addressSet.add(id);
                            }
                        } catch (NumberFormatException e) {
                            addressSet.add("ex:" + id);
                        }
                    }
                }
                // Callers receive null rather than an empty set when no token produced an entry.
                if (addressSet.size() > 0)
                    return addressSet;
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {

            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Does all of its work synchronously in subscribe: it refreshes the owner photo, loads
     * scheduled and pinned thread ids, queries threads newest first, resolves each thread's
     * recipients and snippet, and emits the threads, placing the tutorial thread by date.
     * onComplete runs in the finally block, so it is sent even if an exception escapes the loop;
     * the only path without it is the onError return when both query attempts fail.
     */
    class ThreadListSubscriber implements ObservableSource<ThreadModel> {
        @Override
        public void subscribe(Observer<? super ThreadModel> emitter) {

            ChatPreferences preferences = ChatPreferences.getInstance(getContext());
            // The owner's photo is looked up only while none is stored; once stored, later
            // subscriptions just push the saved value to SettingsManager, and a lookup that finds
            // no photo is repeated on the next subscription.
            if (preferences.getPhotoUri() == null) {

                String owmNumber = MessageUtils.getOwnNumber(getContext());
                if (owmNumber != null) {
                    String owmDetails[] = ThreadDataSource.getContactDetails(getContext(), owmNumber);

                    if (owmDetails != null && owmDetails.length > 1 && owmDetails[1] != null) {

                        preferences.setPhotoUri(owmDetails[1]);
                        SettingsManager.getInstance().setOwnerPhotoUri(owmDetails[1]);
                    }
                }
            } else
                SettingsManager.getInstance().setOwnerPhotoUri(preferences.getPhotoUri());

            Set<String> scheduledThreads = new HashSet<>();
            Set<String> pinnedThreads = new HashSet<>();

            if (preferences != null) {

                scheduledThreads = preferences.getScheduledMessageIds();
                pinnedThreads = preferences.getPinnedThreadIds();
            }

            Uri uri = Uri.parse(Telephony.MmsSms.CONTENT_CONVERSATIONS_URI.toString() + "?simple=true");
            Cursor cursor = null;

            try {
                cursor = getContext().getContentResolver().query(uri, ALL_THREADS_PROJECTION, null, null, SORT_ORDER);
            } catch (Exception e) {

                try {
                    cursor = getContext().getContentResolver().query(uri, COMMON_THREADS_PROJECTION, null, null, SORT_ORDER);
                } catch (Exception ex) {

                    emitter.onError (ex);
                    return;
                }
            }
            try {
                if (cursor != null && cursor.moveToFirst()) {

                    // The tutorial thread is created once, on the first readable row, only when
                    // the tutorial is loaded; it is emitted before the first thread older than it,
                    // or after the loop if that never happened.
                    boolean hasPinnedThread = false;
                    boolean pinnedEmitted = false;
                    ThreadModel pinnedThread = null;

                    while (!cursor.isAfterLast()) {

                        ThreadModel thread = null;
                        try {
                            // Rows whose _id cannot be read are skipped without emitting anything.
                            thread = new ThreadModel(cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Threads._ID)));
                        } catch (IllegalStateException e) {
                            cursor.moveToNext();
                            continue;
                        }
                        thread.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Threads.DATE)));

                        if (preferences.isTutorialLoaded()) {

                            if (!hasPinnedThread) {

                                pinnedThread = preferences.createTutorialThread(getContext());
                                hasPinnedThread = true;
                            }
                            if (!pinnedEmitted) {

                                // With a tutorial dated 500 and threads dated 900, 700 and 300,
                                // the output is 900, 700, tutorial, 300; the tutorial goes out
                                // before the older row's recipients are checked, so it is placed
                                // even if that row is later dropped.
                                if (pinnedThread != null && thread.getDate() < pinnedThread.getDate()) {

                                    pinnedThread.setPinned(pinnedThreads.contains("" + pinnedThread.getThreadId()));
                                    emitter.onNext(pinnedThread);
                                    pinnedEmitted = true;
                                }
                            }
                        }
                        String recipientIds = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Threads.RECIPIENT_IDS));

                        // Threads without recipients are skipped and never emitted.
                        if (recipientIds == null || recipientIds.isEmpty()) {
                            cursor.moveToNext();
                            continue;
                        }

                        Set<String> addressSet = new HashSet();
                        for (String id : recipientIds.split(" ")) {

                            if (!id.isEmpty()) {

                                try {

                                    // Unlike getNewThread, negative ids get no special path here,
                                    // and a token that fails to parse lands in the catch below.
                                    long recipientId = Long.parseLong(id);

                                    // Each token overwrites the thread's number and address with
                                    // its normalized address, so the last token's address wins;
                                    // every token still adds its own ContactModel.
                                    String addresses = MessageUtils.normalizeNumber(getContactDetailsByRecipientId(getContext(), recipientId));

                                    thread.setPhoneNumber(addresses);
                                    thread.setAddress(addresses);
                                    ContactModel contactModel = new ContactModel();
                                    contactModel.setPhoneNumber(addresses);
                                    addressSet.add(addresses);
                                    if (contactModel.getPhoneNumber() != null) {
                                        String detail[] = ThreadDataSource.getContactDetails(getContext(), contactModel.getPhoneNumber());
                                        // Each index is checked separately because
                                        // getContactDetails returns either an empty array or three
                                        // elements, some of which may be null.
                                        if (detail.length > 0 && detail[0] != null)
                                            contactModel.setDisplayName(detail[0]);
                                        if (detail.length > 1 && detail[1] != null)
                                            contactModel.setContactUri(detail[1]);
                                        if (detail.length > 2 && detail[2] != null)
                                            contactModel.setLookupKey(detail[2]);
                                    }
                                    thread.addContacts(contactModel);
                                } catch (Exception e) {

                                    // any failing recipient drops the whole thread
                                    thread = null;
                                }
                            }
                        }

                        // Threads dropped by a recipient failure (null) or carrying id -1 are
                        // skipped after moving the cursor on.
                        if (thread != null && thread.getThreadId() != -1) {

                            int messageCount = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Threads.MESSAGE_COUNT));
                            thread.setMessageCount(messageCount);

                            // READ is a thread-level flag, so the unread counter is only ever 0 or
                            // 1 here, not a count of unread messages.
                            if (cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Threads.READ)) == 0)
                                thread.setUnreadCounter(1);
                            else
                                thread.setUnreadCounter(0);

                            // When a nonzero charset id is stored, the snippet is turned back into
                            // bytes with PduPersister.getBytes and decoded again through
                            // EncodedStringValue in that charset; any exception leaves the snippet
                            // as read, and an empty snippet becomes "".
                            String snippet = cursor.getString(cursor.getColumnIndex(Telephony.Threads.SNIPPET));
                            try {

                                int charsetId = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Threads.SNIPPET_CHARSET));
                                if (!TextUtils.isEmpty(snippet)) {

                                    if (charsetId != 0) {
                                        final EncodedStringValue snippetCs = new EncodedStringValue(charsetId, PduPersister.getBytes(snippet));
                                        snippet = snippetCs.getString();
                                    }
                                } else {
                                    snippet = "";
                                }
                            } catch (Exception e) {

                            }

                            // Threads with a message count of zero are never emitted.
                            if (thread.getMessageCount() > 0) {

                                // An empty snippet is flagged on the thread and replaced by a
                                // fixed prefix followed by the localized no_subject string.
                                if (TextUtils.isEmpty(snippet)) {

                                    thread.setSnippetEmpty(true);
                                    if (TextUtils.isEmpty(snippet)) {
                                        snippet ="\uD83D\uDCCE" + getContext().getString(R.string.no_subject);
                                    }
                                }

                                // A thread with exactly one contact whose number contains the RCS
                                // domain string is marked as an RCS thread.
                                if (thread.getContacts() != null && thread.getContacts().size() == 1
                                        && thread.getContacts().get(0) != null
                                        && thread.getContacts().get(0).getPhoneNumber()!= null
                                        && thread.getContacts().get(0).getPhoneNumber().contains("@rcs.google.com")) {

                                    thread.setRcsThread(true);
                                }
                                thread.setSnippet (snippet);

                                // Scheduled threads have their snippet replaced by ChatPreferences
                                // before emission.
                                if (scheduledThreads.contains("" + thread.getThreadId()))
                                    preferences.applyScheduledSnippet(getContext(), thread);
                                thread.setPinned(pinnedThreads.contains("" + thread.getThreadId()));

                                // A thread is emitted when it has at least one contact, unless its
                                // only contact has an empty number; failing that, a non-empty
                                // thread phone number still allows it. A single contact with
                                // number "" and thread number "" is therefore dropped.
                                boolean canEmitThread = false;
                                if (thread.getContacts() != null && thread.getContacts().size() > 0) {

                                    canEmitThread = true;
                                }
                                if (canEmitThread) {

                                    if (thread.getContacts().size() == 1) {
                                        String address = thread.getContacts().get(0).getPhoneNumber();
                                        if (address == null || address.isEmpty()) {

                                            canEmitThread = false;
                                        }
                                    }
                                }
                                if (!canEmitThread && thread.getPhoneNumber() != null && !thread.getPhoneNumber().isEmpty()) {

                                    canEmitThread = true;
                                }
                                if (canEmitThread) {

                                    emitter.onNext(thread);
                                }
                            }
                            cursor.moveToNext();
                        } else {
                            cursor.moveToNext();
                        }
                    }
                    // Reached when every emitted thread was newer than the tutorial, so it is sent
                    // last.
                    if (pinnedThread != null && !pinnedEmitted) {

                        pinnedThread.setPinned(pinnedThreads.contains("" + pinnedThread.getThreadId()));
                        emitter.onNext(pinnedThread);
                    }
                } else if (preferences.isTutorialLoaded()) {

                    // With no thread rows at all, the tutorial thread, when loaded, is the only
                    // emission.
                    ThreadModel pinnedThread = preferences.createTutorialThread(getContext());
                    if (pinnedThread != null) {

                        pinnedThread.setPinned(pinnedThreads.contains("" + pinnedThread.getThreadId()));
                        emitter.onNext(pinnedThread);
                    }
                }
            } finally {

                if (cursor != null) {
                    cursor.close();
                }
                // Completion is signalled after the cursor is closed, on both the normal and the
                // exceptional path through this block.
                emitter.onComplete();
            }
        }
    }

    /**
     * For an SMS returns its body. For an MMS it takes index 0 of the parts from getMmsParts,
     * which is the last kept part in cursor order, and returns its text or, when that is empty, a
     * media snippet built from its MIME type and sticker flag. It returns null when there are no
     * parts or anything throws.
     */
    protected String getSnippetForThread(long threadId, MessageModel message) {

        try {

            if (!message.isMms()) {
                return message.getSmsBody();
            }

            MessageModel mms = getMmsParts(threadId, message.getMessageId());
            if (mms.getMmsParts() != null && mms.getMmsParts().size() > 0) {

                MessageModel partMsg = new MessageModel (message, mms.getMmsParts().get(0));
                String text = partMsg.getText();

                if (text != null && !text.isEmpty())
                    return text;
                try {
                    String mime = partMsg.getMimeType();
                    return MessageUtils.getMediaSnippet (getContext(), mime, partMsg.isSticker());
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Matches the given string against contact display names in the Data table with a
     * case-insensitive substring LIKE, not against phone numbers; for example "ann" matches
     * "Joanna". Any % or _ in the input acts as a wildcard. It returns true if any row matches,
     * and false when nothing matches or an exception is printed.
     */
    public boolean hasContacts (String number) {

        boolean hasContact = false;

        try {

            String filterNumber = number;
            String[] selectionArgs = new String[] { "%" + filterNumber + "%" };

            String selection =
                    "UPPER("+ ContactsContract.Data.DISPLAY_NAME + ") LIKE UPPER(?)";

            Cursor mCursor = this.getContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null,selection,selectionArgs,null);
            if (mCursor != null) {

                hasContact = mCursor.getCount() > 0;
                mCursor.close();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        return hasContact;
    }

    /**
     * Sets read=1 on unread rows of the SMS inbox only; MMS rows are untouched. With a blank
     * address every unread inbox SMS is updated and the tutorial is marked as shown; otherwise the
     * update is limited to the thread id from getThreadId(context, address), which is the random
     * fallback id when no thread is found.
     */
    public void markAllAsRead(Context context, String address) {

        ContentValues values = new ContentValues();
        values.put(Telephony.TextBasedSmsColumns.READ, 1);
        String sms_read_text_status = "read=?";
        String[] selectionArgs = new String[] {
                "0"
        };

        if (address == null || address.trim().isEmpty()) {

            ChatPreferences preferences = ChatPreferences.getInstance (context);
            preferences.markTutorialShown();
        } else {
            sms_read_text_status += " AND " + Telephony.Mms.THREAD_ID + "=?";
            selectionArgs = new String[] { "0" ,
                        "" + getThreadId(context, address)};
        }

        try {

            context.getContentResolver().update(
                    Telephony.Sms.Inbox.CONTENT_URI,
                    values,
                    sms_read_text_status,
                    selectionArgs);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the text under the thread id in ChatPreferences, where getDraft reads it and
     * clearDraft removes it.
     */
    public void saveDraft(long threadId, String text) {

        ChatPreferences preferences = ChatPreferences.getInstance (getContext());
        preferences.setDraft(threadId, text);
    }

    /**
     * Collects the numbers of all of the thread's contacts and asks the provider for the thread id
     * of that recipient set, storing it as the alternate thread id and returning it. A null
     * contact or an empty number returns -1 without touching the thread. An empty contact list
     * sends no recipient parameters at all.
     */
    public Single<Long> updateAlternateThreadId(ThreadModel thread) {

        return Single.fromCallable(() -> {

            Set<String> addresses = new HashSet<>();
            for (int i = 0; i < thread.getContacts().size(); i++) {

                ContactModel contactModel = thread.getContacts().get(i);
                if (contactModel == null || TextUtils.isEmpty(contactModel.getPhoneNumber())) {

                    return -1L;
                } else {

                    addresses.add(contactModel.getPhoneNumber());
                }
            }
            long threadId = ThreadDataSource.getThreadId(getContext(), addresses);
            thread.setAlternateThreadId(threadId);
            return threadId;
        });
    }

    public static long getThreadId(Context context, long originalThreadId, Set<String> recipients) {
        long threadId = originalThreadId;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            return threadId;
        }

        Uri.Builder uriBuilder = Uri.parse("content://mms-sms/threadID").buildUpon();
        for (String recipient : recipients) {
            // Email recipients that carry a display name are reduced to their bare address part
            // before being sent as a parameter.
            if (MessageUtils.isEmailAddress(recipient)) {
                final String numberFromIntent = MessageUtils.extractAddrSpec(recipient);
                recipient = numberFromIntent;
            }
            uriBuilder.appendQueryParameter("recipient", recipient);
        }
        Uri uri = uriBuilder.build();
        Cursor cursor = null;
        String[] projection = new String[]{Telephony.Threads._ID};
        try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    try {
                        threadId = cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Threads._ID));
                    } catch (Exception ex) {
                        // If reading the id as a long fails, it is read again as an int.
                        threadId = cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Threads._ID));
                    }
                }
        } catch (Exception ex) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return threadId;
    }

    /**
     * Single-recipient convenience that goes through the random-fallback overload, so an
     * unresolved address yields a random id.
     */
    public static long getThreadId(Context context, String recipient) {
        Set<String> addresses = new HashSet<>();
        addresses.add(recipient);
        return getThreadId(context, addresses);
    }

    /**
     * Every instance method reaches the providers and ChatPreferences through this Context, so it
     * must not be null while they run.
     */
    protected abstract Context getContext();

    /**
     * Records in the receipt store that what came from these contacts (or from number) was read
     * now: field "2" of their document, both times shifted by the online-time offset.
     */
    protected void updateStatus(Context context, String number, long time, ArrayList<ContactModel> contacts) {
        // A thread with id -1 is built only as a holder for the contacts so that
        // getThreadIdentifier can derive the document id.
        ThreadModel thread = new ThreadModel(-1);
        if (contacts != null)
            thread.getContacts().addAll(contacts);
        // The number is normalized with the flag set to true before use; a null number is passed
        // on as null.
        String id = thread.getThreadIdentifier(context, number == null ? null : MessageUtils.normalizeAddress(context, number, true));
        long offset = ChatPreferences.getInstance(context).getOnlineTime();
        // A stored offset of -1 means none is known and is treated as zero; with time 1000 and
        // offset 50 the stored times are now+50 and 1050.
        if (offset == -1)
            offset = 0;
        // Nothing is saved when no identifier can be derived.
        if (id != null)
            RichCommunicationDatabase.getInstance(context).saveReceivedDoc(id, System.currentTimeMillis() + offset, time + offset, "2");
    }

    /**
     * Sends through the SMS/MMS library, which stores the message but returns nothing: delivery
     * reports, sender and group as given, on subscription subId (-1: the default one). Returns
     * the id of the thread's newest row afterwards, the stored message, or -1.
     */
    protected int send(Message message, boolean deliveryReports, String from, boolean group, int subId, long threadId) {
        Settings settings = new Settings();
        settings.setDeliveryReports(deliveryReports);
        settings.setGroup(group);
        // -1 leaves the subscription at the Settings default.
        if (subId != -1)
            settings.setSubscriptionId(subId);
        message.setFromAddress(from);
        // SentReceiver and MmsSentReceiver take the thread (and the text) from the sent intent, for the open conversation
        // and the failure notice.
        new Transaction(getContext(), settings).setExplicitBroadcastForSentSms(new Intent(getContext(), SentReceiver.class)
                .putExtra("threadId", threadId).putExtra("message_body", message.getText()))
                .setExplicitBroadcastForSentMms(new Intent(getContext(), MmsSentReceiver.class).putExtra("thread_id", threadId))
                .sendNewMessage(message, threadId);
        // The conversation's newest row by normalized date is taken as the message just sent; its
        // id is returned, or -1 when no row could be read.
        MessageModel sent = getLastMessageForThread(threadId);
        return sent == null ? -1 : sent.getMessageId();
    }
}
