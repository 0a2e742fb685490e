package com.group.chat.message.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.ThreadModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Facade over ThreadDataSource tied to one Activity. The activity is the Context for every
 * ChatPreferences and SettingsManager call and is also what getContext returns to the base
 * class.
 */
public class MessageThreads extends ThreadDataSource {

    private Activity activity;
    /**
     * Set at the start of a sticker copy and cleared after completion is sent. Checked on each
     * unpackStickers run.
     */
    private boolean unpacking;

    public MessageThreads(Activity activity) {
        this.activity = activity;
    }

    /**
     * Counterpart of prepareForDefault: declines the privacy policy and turns the magic card and
     * RCS features back off. enableDefaultCache flips the same two toggles without touching the
     * policy.
     */
    public void restoreDefaults() {
        ChatPreferences messagePreferences = ChatPreferences.getInstance(activity);
        messagePreferences.declinePrivacyPolicy();
        messagePreferences.setMagicCardDisabled(true);
        messagePreferences.setRcsFeatures(false);
    }

    /**
     * A null number marks every thread read and also cancels all notifications. A specific number
     * only marks that thread and leaves notifications alone here.
     */
    public void markThreadRead(String number) {
        markAllAsRead(activity, number);
        if (number == null) {
            MessageUtils.cancelAllNotifications(activity);
        }
    }

    public void removeThread(String phoneNumber) {
        ChatPreferences messagePreferences = ChatPreferences.getInstance(activity);
        messagePreferences.removeArchive(phoneNumber);
    }

    public String[] getStoredNumbers() {
        return ChatPreferences.getInstance(activity).getArchives();
    }

    /**
     * Emits one ThreadModel per matching row of the MMS/SMS search provider. Without READ_SMS it
     * fails with UnsupportedOperationException before querying. If the query itself throws, it
     * completes with no items.
     */
    public Observable searchThreads(String searchTerm) {
        return Observable.defer((Callable) (Callable<ObservableSource>) () -> emitter -> {
            if(androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS)
                    != PackageManager.PERMISSION_GRANTED) {
                emitter.onError(new UnsupportedOperationException("Permission to read SMS is not granted"));
                return;
            }
            // appendQueryParameter encodes the term, so spaces or '&' in it stay inside the
            // pattern value.
            Uri uriSms = Telephony.MmsSms.SEARCH_URI.buildUpon().appendQueryParameter("pattern", searchTerm)
                    .build();
            Cursor cur = null;
            try {
                cur = activity.getContentResolver().query(uriSms, null, null, null, null);
            } catch (Exception e) {
                emitter.onComplete();
                return;
            }
            if (cur != null) {
                if (cur.moveToFirst()) {
                    try {
                        while (!cur.isAfterLast()) {
                            ThreadModel thread = new ThreadModel(activity, cur);

                            // Rows without a snippet or with an unresolved thread id (-1) are
                            // dropped rather than ending the search.
                            if (thread.getSnippet() != null && thread.getThreadId() != -1) {
                                emitter.onNext(thread);
                            }

                            cur.moveToNext();
                        }
                    } catch (Exception e) {
                        emitter.onComplete();
                        e.printStackTrace();
                    } finally {
                        // Closing here releases the cursor even when building a ThreadModel throws
                        // partway through the rows.
                        cur.close();
                        emitter.onComplete();
                    }
                }
            }
        });
    }

    @Override
    protected Context getContext() {
        return activity;
    }

    /**
     * Replays threads stored in ChatPreferences, keeping only those whose stored id still
     * equals the id resolved now for the same recipients. Entries with neither contacts nor a
     * phone number keep -1 and are never emitted.
     */
    public Observable loadThreads() {
        return Observable.defer((Callable) (Callable<ObservableSource>) () -> emitter -> {
            ChatPreferences messagePreferences = ChatPreferences.getInstance(activity);
            ArrayList<ThreadModel> threads = messagePreferences.getThreads(activity);

            for (ThreadModel t : threads) {
                if (t == null) continue;
                long threadId = -1;
                if (t.getContacts() != null && t.getContacts().size() > 0) {
                    // A set, so a number shared by several contacts counts once in the recipient
                    // lookup.
                    Set<String> recipients = new HashSet<>();
                    for (int i = 0; i < t.getContacts().size(); i++) {
                        recipients.add(t.getContacts().get(i).getPhoneNumber());
                    }

                    threadId = getThreadId(activity, recipients);
                } else if (t.getPhoneNumber() != null && !t.getPhoneNumber().isEmpty()) {
                    threadId = getThreadId(activity, t.getPhoneNumber());
                }
                try {
                    // A snippet equal to the attachment placeholder counts as empty, just like a
                    // blank one. A failure here only skips the flag and does not drop the thread.
                    String att = getAttachmentSnippet();
                    if (TextUtils.isEmpty(t.getSnippet()) || t.getSnippet().equals(att))
                        t.setSnippetEmpty(true);
                } catch (Exception e) {
                }
                if (threadId != -1 && t.getThreadId() == threadId) {
                    emitter.onNext(t);
                }
            }
            emitter.onComplete();
        });
    }

    /**
     * Contact refresh whose result and error are both discarded by the empty callback; callers get
     * no signal of completion.
     */
    public void refreshContactCache() {
        Single.fromCallable(() -> {
            SettingsManager rs = SettingsManager.getInstance();
            rs.refreshContacts(activity);
            return true;
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe((success, throwable) -> {});
    }

    public void clearThreadCache() {
        ChatPreferences messagePreferences = ChatPreferences.getInstance(activity);
        messagePreferences.markEmojiNotified();
    }

    public void clearThreadSnapshots() {
        Single.fromCallable(() -> {
            ChatPreferences messagePreferences = ChatPreferences.getInstance(activity);
            messagePreferences.markRcfAlertShown();
            return true;
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe((res, thr) -> {});
    }

    /**
     * True only when the model is supported, the emoji notification is pending and the model file
     * is not yet in the private "model" directory. Once that file exists this stays false.
     */
    public boolean needsMigration() {
        String path = activity.getDir("model", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "royeqjwdjzudgxpno.pb";
        File m = new File(path);
        return MessageUtils.isModelSupported() && ChatPreferences.getInstance(activity)
                .isEmojiNotificationPending() && !m.exists();
    }

    public boolean isSmsEnabled() {
        return ChatPreferences.getInstance(activity).shouldShowPrivacyPolicy(false);
    }

    /**
     * False whenever this package is not the default SMS app. Otherwise a READY SIM state gives
     * false and any other state gives true. If reading the SIM state throws, the result is true
     * only when the alert is still pending and no own number is known.
     */
    public Single isDefaultSmsReady() {
        return Single.fromCallable(() -> {
            if (!activity.getPackageName().equals(android.provider.Telephony.Sms.getDefaultSmsPackage(activity.getApplicationContext()))) {
                return false;
            } else {
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                    if(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                        return false;
                    } else {
                        return true;
                    }
                } catch (Exception e) {
                    ChatPreferences messagePreferences = ChatPreferences.getInstance(activity);
                    if (!messagePreferences.isRcfAlertPending() || MessageUtils.getMyPhoneNumber(activity) != null) {
                        return false;
                    }
                    return true;
                }
            }
        });
    }

    /**
     * Copies the raw "animals" resource to stickers/animals.zip and extracts it into the stickers
     * directory. Emits true and deletes the zip when an "animals" entry exists afterwards,
     * otherwise false. An existing "animals" entry yields the "Already unpacked" error with no
     * copy.
     */
    public Observable<Boolean> unpackStickers() {
        return Observable.defer((Callable<ObservableSource<? extends Boolean>>) () -> e -> {
            InputStream fis = activity.getResources().openRawResource(R.raw.animals);
            File stickerDirectory = activity.getDir("stickers", Context.MODE_PRIVATE);
            File stickerSet = new File(stickerDirectory, "animals");

            if (stickerSet.exists()) {
                e.onError(new Throwable("Already unpacked"));
            } else {
                if (unpacking) {
                    e.onError(new Throwable("Already running"));
                }

                unpacking = true;

                String zipPath = stickerDirectory.getAbsolutePath() + File.separator + "animals.zip";
                if (!stickerDirectory.exists())
                    stickerDirectory.mkdirs();

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(zipPath);
                    // Copies in 1 KB chunks; a read returning 0 or -1 ends the loop.
                    final byte[] buf = new byte[1024];
                    int len;

                    try {
                        while ((len = fis.read(buf)) > 0) {
                            fos.write(buf, 0, len);
                        }
                    } finally {
                        fis.close();
                        fos.close();
                    }
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                File file = new File(zipPath);
                if(file.exists()) {
                    try {
                        net.lingala.zip4j.ZipFile zip = new net.lingala.zip4j.ZipFile(file);
                        zip.extractAll(stickerDirectory.getPath());
                        // Success is judged by the expected folder existing after extraction, not
                        // by the extract call returning. The zip is kept on disk when the folder
                        // is missing.
                        if(stickerSet.exists()) {
                            e.onNext(true);

                            file.delete();
                        } else {
                            e.onNext(false);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                e.onComplete();
                unpacking = false;
            }
        });
    }

    /**
     * Opposite of restoreDefaults: accepts the privacy policy and enables the magic card and RCS
     * features.
     */
    public void prepareForDefault() {
        ChatPreferences messagePreferences = ChatPreferences.getInstance(activity);
        messagePreferences.acceptPrivacyPolicy(activity);
        messagePreferences.setMagicCardDisabled(false);
        messagePreferences.setRcsFeatures(true);
    }

    public Observable<ThreadModel> emptyThreads(boolean smsOnly) {
        return Observable.defer((Callable<ObservableSource<? extends ThreadModel>>) () -> new ThreadDataSource.ThreadListSubscriber());
    }

    /**
     * Cancels notifications only for threads with no unread messages (count zero or below); null
     * entries are skipped.
     */
    public void dismissNotifications(ArrayList<ThreadModel> threads) {
        for (int i = 0; i < threads.size(); i++) {
            ThreadModel t = threads.get(i);
            if (t != null && t.getUnreadCount() <= 0) {
                MessageUtils.cancelNotification(activity, t.getThreadId());
            }
        }
    }

    public void setActiveThread(long threadId) {
        ChatPreferences messagePreferences = ChatPreferences.getInstance(activity);
        messagePreferences.unpinThread(threadId);
    }

    /**
     * Fails only when both READ_CONTACTS and WRITE_CONTACTS are missing; holding either one lets
     * the query run.
     */
    public Observable searchContacts(String query) {
        return Observable.defer((Callable) (Callable<ObservableSource>) () -> emitter -> {
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                emitter.onError(new UnsupportedOperationException("Permission is not granted for reading contacts"));
                return;
            }
            String selection = "UPPER(display_name) LIKE UPPER(?)";
            // The '%' wrapping makes this a substring match, and UPPER on both sides makes the
            // name match ignore case.
            String selectionArgs[] = new String[]{"%" + query + "%"};
            // Counts leading zeros: "0049151" gives 2, so "49151" is normalized. "000123" gives 3
            // and "00" gives 2 with nothing left after them, so the whole query is kept in both
            // cases.
            int offset = 0;
            for (int i = 0; i < query.length(); i++) {
                if (query.charAt(i) == '0')
                    offset += 1;
                else break;
            }

            ArrayList<String> contactNames = new ArrayList<>();

            // Up to two leading zeros are dropped before matching the normalized number
            String number = MessageUtils.normalizeNumber(offset > 0 && query.length() > offset && offset <= 2 ? query
                    .substring(offset) : query);

            // When normalization leaves nothing, matching stays on the display name alone.
            if (!number.isEmpty()) {
                selection = "UPPER(display_name) LIKE UPPER(?)" + " OR " + ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER
                        + " LIKE ?";
                selectionArgs = new String[]{"%" + query + "%", "%" + number + "%"};
            }

            ArrayList<ThreadModel> contacts = new ArrayList<>();
            Cursor cursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY}, selection, selectionArgs, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    try {
                        while (!cursor.isAfterLast()) {
                            ThreadModel thread = new ThreadModel(activity, cursor);
                            // Phone rows repeat once per number of the same contact. Already seen
                            // lookup keys are skipped so each contact is emitted once. Rows with a
                            // null lookup key are never recorded and rely only on the ThreadModel
                            // equality check.
                            if (contactNames.contains(thread.getLookupKey())) {
                                cursor.moveToNext();
                                continue;
                            }

                            if (thread.getLookupKey() != null) {
                                contactNames.add(thread.getLookupKey());
                            }

                            if (!contacts.contains(thread)) {
                                emitter.onNext(thread);
                                contacts.add(thread);
                            }

                            cursor.moveToNext();
                        }
                    } catch (Exception e) {
                        emitter.onComplete();
                        e.printStackTrace();
                    } finally {
                        cursor.close();
                        emitter.onComplete();
                    }
                }
            }
        });
    }

    /**
     * loadThreads compares snippets against this exact string. Changing the prefix or the
     * no_subject text changes which snippets count as empty.
     */
    public String getAttachmentSnippet() {
        return "\ud83d\udcce" + activity.getString(R.string.no_subject);
    }

    public Observable emptyThread(long threadId) {
        return Observable.defer((Callable) (Callable<ObservableSource>) () -> new ThreadDataSource.ThreadListSubscriber());
    }

    public void enableDefaultCache() {
        ChatPreferences messagePreferences = ChatPreferences.getInstance(activity);
        messagePreferences.setMagicCardDisabled(true);
        messagePreferences.setRcsFeatures(false);
    }

    /**
     * Contact permission is checked when this method is called, not when the result is consumed.
     * Without it the returned source carries an error.
     */
    public Observable lookupContacts(ArrayList<ContactModel> contacts) {
        SettingsManager rs = SettingsManager.getInstance();
        if (rs.canReadContacts()) {
            return Observable.defer((Callable) (Callable<ObservableSource>) () -> new ContactLookupSource(contacts));
        } else {
            return Observable.error(new Exception("No permission to read contacts"));
        }
    }

    public Observable observeCarrierNetwork() {
        return Observable.defer((Callable) (Callable<ObservableSource>) () -> emitter -> {
            checkCarrierNetwork(emitter);
        });
    }

    /**
     * Reset to false before each request. The network callback writes it, and the delayed check
     * reads it one second later on another thread.
     */
    boolean networkAvailable;

    /**
     * Each branch ends with exactly one user-facing message followed by completion.
     */
    @SuppressWarnings("ConstantConditions")
    private void checkCarrierNetwork(Observer<? super String> emitter) {
        String operatorName = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String name = telephonyManager.getNetworkOperatorName();
            if (name != null) {
                operatorName = name;
            }
            // Captured for the delayed check; it stays empty when the operator name is null.
            final String carrier = operatorName;

            boolean mobileDataEnabled = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mobileDataEnabled = telephonyManager.getNetworkType() <= 2;
            }
            final boolean mobileDataEnabledFinal = mobileDataEnabled;
            String message = activity.getString(R.string.ambiguous_mms_error, carrier);
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

            networkAvailable = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final android.net.ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        networkAvailable = true;
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        networkAvailable = false;
                    }

                    @Override
                    public void onUnavailable() {
                        super.onUnavailable();
                        networkAvailable = false;
                    }
                };

                NetworkRequest networkRequest;
                // From LOLLIPOP_MR1 the request carries the subscription id as network specifier,
                // limiting it to that subscription's cellular network.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    //noinspection MissingPermission
                    networkRequest = new NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .setNetworkSpecifier(Integer.toString(MessageUtils.getSubscriptionId(activity)))
                            .build();
                } else {
                    networkRequest = new NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .build();
                }
                //noinspection MissingPermission
                connectivityManager.requestNetwork(networkRequest, networkCallback);

                // A dedicated thread runs the delayed check, so waiting for the callback does not
                // block the caller.
                HandlerThread handlerThread = new HandlerThread("HandlerThread");
                handlerThread.start();
                Handler handler = new Handler(handlerThread.getLooper());
                // After 1000 ms the callback is unregistered before the flag is read. Network
                // without the mobile data flag gives the APN hint, network with it gives the
                // generic carrier error, and no network gives the no-carrier error.
                handler.postDelayed(() -> {
                    try {
                        connectivityManager.unregisterNetworkCallback(networkCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!mobileDataEnabledFinal && networkAvailable) {
                        emitter.onNext(activity.getString(R.string.check_apn_settings, carrier));
                    } else if (mobileDataEnabledFinal && networkAvailable) {
                        emitter.onNext(activity.getString(R.string.carrier_network_error));
                    } else {
                        emitter.onNext(activity.getString(R.string.no_carrier_network_error));
                    }
                    emitter.onComplete();
                }, 1000);
            } else {
                // Without the network request API only the ambiguous message can be given.
                emitter.onNext(message);
                emitter.onComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // operatorName is still "" if the failure happened before the name was read.
            emitter.onNext(activity.getString(R.string.ambiguous_mms_error, operatorName));
            emitter.onComplete();
        }
    }

    public void deleteThread(long threadId) {
        ChatPreferences messagePreferences = ChatPreferences.getInstance(activity);
        messagePreferences.pinThread(threadId);
    }

    public void saveAddress(String phoneNumber) {
        ChatPreferences messagePreferences = ChatPreferences.getInstance(activity);
        messagePreferences.addArchive(phoneNumber);
    }

    public void setMaxThreads(int maxThreads) {
        ChatPreferences messagePreferences = ChatPreferences.getInstance(activity);
        messagePreferences.removeTutorialMessage(maxThreads);
    }

    public Single isMmsAvailable() {
        return Single.fromCallable(() -> {
            return MessageUtils.isMmsSupported() && !MessageUtils.isMmsDisabled(activity);
        });
    }

    /**
     * Rewrites the thread only when the last message has more than one contact. The own number is
     * left out of both the contact list and the recipient set used for the alternate id. Otherwise
     * the thread is returned unchanged.
     */
    public Observable loadRcsContacts(ThreadModel emptyThread) {
        return Observable.fromCallable(() -> {
            MessageModel m = getLastMessageForThread(emptyThread.getThreadId());
            ArrayList<ContactModel> contacts = getContactsForRcs(m);

            if (contacts != null && contacts.size() > 1) {
                emptyThread.getContacts()
                        .clear();

                String myNum = MessageUtils.getMyPhoneNumber(activity);
                Set<String> recipients = new HashSet<>();
                for (int i = 0; i < contacts.size(); i++) {
                    ContactModel contact = contacts.get(i);
                    if (contact != null) {
                        if (myNum == null || !myNum.equals(contact.getPhoneNumber())) {
                            recipients.add(contact.getPhoneNumber());
                            emptyThread.getContacts()
                                    .add(contact);
                        }
                    }
                }

                emptyThread.setAlternateThreadId(getThreadId(activity, recipients));
                emptyThread.setSnippet(getSnippetForThread(emptyThread.getThreadId(), m));
                emptyThread.setSnippetEmpty(false);
            }

            return emptyThread;
        });
    }

    public Observable<ThreadModel> loadThreadById(long threadId) {
        return Observable.fromCallable(() -> {
            MessageModel lastMessageForThread = getLastMessageForThread(threadId);
            ThreadModel newThread = new ThreadModel(threadId);

            newThread.setDate(lastMessageForThread.getDate());

            // A date of 0 falls back to the sent date.
            if (newThread.getDate() == 0) {
                newThread.setDate(lastMessageForThread.getDateSent());
            }

            newThread.setSnippetType(lastMessageForThread.getType());
            newThread.setSnippet(getSnippetForThread(threadId, lastMessageForThread));

            return newThread;
        });
    }

    public Single isDefaultSmsApp() {
        return Single.fromCallable(() -> {
            return activity.getPackageName().equals(android.provider.Telephony.Sms.getDefaultSmsPackage(activity));
        });
    }

    public Single<Long> getThreadIdForNumbers(Set<String> recipients) {
        return Single.fromCallable(() -> getThreadId(activity, recipients));
    }

    public void saveConfig(JsonArray config) {
        ChatPreferences messagePreferences = ChatPreferences.getInstance(activity);
        messagePreferences.setThreadsJson(config);
    }

    public void updateReadReceipts(ThreadModel t, ThreadModel.OnThreadChangedListener listener) {
        try {
            t.updateReadReceipts(activity, listener);
        } catch (Exception e) {}
    }

    /**
     * Fills display name, contact URI and lookup key from positions 0, 1 and 2 of the details,
     * each only when present and non-null. Emits the contacts in list order.
     */
    class ContactLookupSource implements ObservableSource<ContactModel> {

        ArrayList<ContactModel> contacts;

        ContactLookupSource(ArrayList<ContactModel> contacts) {
            this.contacts = contacts;
        }

        @Override
        public void subscribe(Observer<? super ContactModel> subscriber) {
            try {
                for (int i = 0; i < this.contacts.size(); i++) {
                    ContactModel c = this.contacts.get(i);
                    // Contacts without a phone number are skipped and never emitted.
                    if (c.getPhoneNumber() == null) continue;

                    String[] details = ThreadDataSource.getContactDetails(activity, c.getPhoneNumber());
                    if (details.length > 0 && details[0] != null) {
                        c.setDisplayName(details[0]);
                    }

                    if (details.length > 1 && details[1] != null) {
                        c.setContactUri(details[1]);
                    }

                    if (details.length > 2 && details[2] != null) {
                        c.setLookupKey(details[2]);
                    }

                    subscriber.onNext(c);

                    if (contacts.indexOf(c) == contacts.size() - 1) {
                        subscriber.onComplete();
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
