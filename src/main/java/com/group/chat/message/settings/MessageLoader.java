/*
 * Reads and writes the device SMS/MMS provider through a ContentResolver and wraps each operation
 * in RxJava. insertSms defers an SmsInsert that writes an inbox SMS, re-reads the inserted row and
 * emits it with contact details added. getConversation defers a ConversationQuery that resolves
 * the thread id from the sender number, reads up to five of the newest rows of that conversation
 * and expands each MMS row into one model per part, using loadMmsParts and getMmsSenderAddress.
 * saveMessageRecord records a received message in RichCommunicationDatabase with both timestamps
 * shifted by a stored time offset. Thread ids and contact details come from the inherited
 * getThreadId and getContactDetails, which are called with the context given to the constructor.
 */
package com.group.chat.message.settings;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.provider.Telephony.Mms;
import android.provider.Telephony.MmsSms;

import com.group.chat.message.common.RichCommunicationDatabase;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.MmsModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class MessageLoader extends ThreadDataSource {

    private Context context;

    public MessageLoader(Context context){
        this.context = context;
    }

    /**
     * Because of defer, nothing is written until subscription, and each subscription builds a
     * fresh SmsInsert and inserts another row.
     */
    public Observable insertSms(MessageModel message) {
        return Observable.defer((Callable<ObservableSource<? extends MessageModel>>) () -> new SmsInsert(message));
    }

    /**
     * Each subscription runs a new provider query, so re-subscribing picks up messages that
     * arrived since the last one.
     */
    public Observable getConversation(MessageModel message) {
        return Observable.defer((Callable<ObservableSource<? extends ArrayList<MessageModel>>>) () -> new ConversationQuery(message));
    }

    /**
     * Emits true once the record is saved; emits false when the sender number is null or
     * normalization returns null. An exception thrown inside the callable reaches the subscriber
     * as an error.
     */
    public Single saveMessageRecord(MessageModel message) {
        return Single.fromCallable(() -> {
            RichCommunicationDatabase richDatabase = RichCommunicationDatabase.getInstance(context);
            String msisdn = message.getSenderNumber();
            if (msisdn != null) {
                msisdn = MessageUtils.normalizeAddress(context, msisdn, true);
                if (msisdn != null) {
                    ChatPreferences preferences = ChatPreferences.getInstance(context);
                    long difference = preferences.getOnlineTime();
                    // A stored value of -1 means no offset, so -1 becomes 0. With an offset of
                    // 2000 and a message date of 1000, the stored message time is 3000, and the
                    // current time is shifted the same way.
                    if (difference == -1) {
                        difference = (long)0;
                    }
                    long correctedCurTime = System.currentTimeMillis() + difference;
                    long correctedMessageTime = message.getDate() + difference;
                    richDatabase.saveReceivedDoc(msisdn, correctedMessageTime, correctedCurTime, "1");
                    return true;
                }
            }
            return false;
        });
    }

    class SmsInsert implements ObservableSource<MessageModel> {

        private MessageModel message;

        public SmsInsert(MessageModel message) {
            this.message = message;
        }

        @Override
        public void subscribe(Observer<? super MessageModel> t) {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(Telephony.Sms.ADDRESS, message.getSenderNumber());
            contentValues.put(Telephony.Sms.BODY, message.getSmsBody());
            contentValues.put(Telephony.Sms.DATE_SENT, message.getDate());
            // The thread id is only set when the lookup finds one. On -1, the row goes in without
            // THREAD_ID and the passed message keeps its own thread id.
            long threadId = getThreadId(context, message.getSenderNumber());
            if (threadId != -1){
                contentValues.put(Telephony.Sms.THREAD_ID, threadId);
                message.setThreadId(threadId);
            }
            Uri insertedSms;
            try {
                // A failed insert is reported through onError, and the method returns so that no
                // query runs on a missing row.
                insertedSms = contentResolver.insert(Uri.parse("content://sms/inbox"), contentValues);
            } catch (Exception e) {
                e.printStackTrace();
                t.onError(e);
                return;
            }

            Cursor cursor = null;
            try {
                // Re-reading the inserted row gives the emitted model the values the provider
                // filled in, such as _ID, DATE and TYPE.
                cursor = context.getContentResolver().query(insertedSms, SMS_COLUMNS, null,
                        null, null);
                // The model starts with the thread id from the lookup. If the cursor is null or
                // empty, it is emitted with only that id set.
                MessageModel model = new MessageModel(threadId);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Every row writes into the same model, so if the URI matched several
                        // rows, the last row's values are the ones emitted.
                        while (!cursor.isAfterLast()) {
                            model.setSenderNumber(cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Sms.ADDRESS)));
                            model.setSmsBody(cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Sms.BODY)));
                            try {
                                // If reading the thread id as a long throws, it is read again as
                                // an int.
                                model.setThreadId(cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Sms.THREAD_ID)));
                            } catch (Exception e) {
                                model.setThreadId(cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Sms.THREAD_ID)));
                            }
                            model.setMessageId(cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Sms._ID)));
                            model.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Sms.DATE)));
                            model.setType(cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Sms.TYPE)));
                            String imageData = null;
                            // Contact lookup only runs when READ_CONTACTS is granted. Element 0 is
                            // used as the name and element 1 as image data, and the length checks
                            // allow shorter arrays.
                            if ( androidx.core.content.ContextCompat.checkSelfPermission( context, Manifest.permission.READ_CONTACTS ) ==PackageManager.PERMISSION_GRANTED ) {
                                String[] details = getContactDetails(context, model.getSenderNumber());
                                if (details.length > 0)
                                    model.setPersonName(details[0]);
                                if (details.length > 1)
                                    imageData = details[1];
                            }
                            if (imageData != null && !imageData.isEmpty()) {
                                model.setContactImage(imageData);
                            }
                            cursor.moveToNext();
                        }
                    }
                }
                // The cursor is closed before emitting, and the catch below also closes it, so
                // neither path leaves it open.
                if(cursor != null && !cursor.isClosed()) cursor.close();
                t.onNext(model);
                t.onComplete();
            } catch (Exception e) {
                if (cursor != null && !cursor.isClosed()) cursor.close();
                t.onError(e);
            }
        }
    }

    class ConversationQuery implements ObservableSource<ArrayList<MessageModel>> {

        private MessageModel message;

        public ConversationQuery(MessageModel message) {
            this.message = message;
        }

        @Override
        public void subscribe(Observer<? super ArrayList<MessageModel>> t) {
            // An unknown thread (-1) skips the query and ends the stream with the "Unidentified
            // thread" error below.
            long threadId = getThreadId(context, message.getSenderNumber());
            if (threadId != -1) {
                String where = Telephony.Mms.THREAD_ID + "=" + threadId;
                message.setThreadId(threadId);

                ArrayList<MessageModel> smsModels = new ArrayList();
                Cursor cursor;
                try {
                    // The LIMIT clause is attached to the sort order, so the query returns the
                    // five newest rows. If both this query and the fallback throw, the subscriber
                    // gets an empty list and completion, not an error.
                    Uri uri = Uri.withAppendedPath(Uri.parse("content://mms-sms/conversations/"), String.valueOf(threadId));
                    cursor = context.getContentResolver().query(uri, CONVERSATION_COLUMNS, where, null,
                            "normalized_date DESC" + " LIMIT 5");
                } catch (Exception e) {
                    // Retry with the framework's conversations URI
                    try {
                        Uri uri = Uri.withAppendedPath(Telephony.MmsSms.CONTENT_CONVERSATIONS_URI, String.valueOf(threadId));
                        cursor = context.getContentResolver().query(uri, CONVERSATION_COLUMNS, where, null,
                                "normalized_date DESC" + " LIMIT 5");
                    } catch (Exception f) {
                        t.onNext(new ArrayList<MessageModel>());
                        t.onComplete();
                        return;
                    }
                }

                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                MessageModel model = new MessageModel(threadId);
                                model.setMessageId(cursor.getInt(cursor.getColumnIndexOrThrow(MmsSms._ID)));
                                // Rows whose transport_type is "mms" take the MMS branch and all
                                // other rows are treated as SMS. A null transport_type throws here
                                // and ends in the empty-list path further down.
                                model.setMms(cursor.getString(cursor.getColumnIndexOrThrow("transport_type")).equals("mms"));
                                model.setSmsBody(cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Sms.BODY)));

                                if (model.isMms()) {
                                    // For MMS, the type comes from MESSAGE_BOX, which is also what
                                    // getMmsSenderAddress uses to pick the from or to address. The
                                    // sender stays unset when no address is found.
                                    model.setType(cursor.getInt(cursor.getColumnIndexOrThrow(Mms.MESSAGE_BOX)));
                                    MessageModel mModel = loadMmsParts(threadId, model.getMessageId(), model.getType());
                                    model.setMmsParts(mModel.getMmsParts());
                                    model.setSenderNumber(mModel.getSenderNumber());
                                } else {
                                    model.setSenderNumber(cursor.getString(cursor.getColumnIndexOrThrow(Mms.Addr.ADDRESS)));
                                    model.setType(cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Sms.TYPE)));
                                }
                                try {
                                    model.setThreadId(cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Sms.THREAD_ID)));
                                } catch (Exception e) {
                                    model.setThreadId(cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Sms.THREAD_ID)));
                                }
                                model.setDate(MessageUtils.normalizeDate(cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Sms.DATE))));
                                // The provider's READ flag of 0 marks the message as unread.
                                model.setUnread(cursor.getInt(cursor.getColumnIndexOrThrow(Telephony.Sms.READ)) == 0);

                                String imageData = null;
                                // Unlike SmsInsert, this lookup is gated by a settings flag rather
                                // than by checking the contacts permission.
                                if (SettingsManager.getSettings().isEnabled()) {
                                    String[] details = ThreadDataSource.getContactDetails(context, model.getSenderNumber());
                                    if (details.length > 0) model.setPersonName(details[0]);
                                    if (details.length > 1) imageData = details[1];
                                }
                                if (imageData != null && !imageData.isEmpty()) {
                                    model.setContactImage(imageData);
                                }

                                // An MMS row adds one entry per kept part, combining the row's
                                // model with that part, so the list can hold more than five
                                // entries. For example, an MMS with an image and a text part adds
                                // two. An MMS with no kept parts adds nothing.
                                if (model.isMms()) {
                                    for (MmsModel mmsModel : model.getMmsParts()) {
                                        smsModels.add(new MessageModel(model, mmsModel));
                                    }
                                } else {
                                    smsModels.add(model);
                                }
                                cursor.moveToNext();
                            }
                        }
                    }
                    if (cursor != null) cursor.close();
                    t.onNext(smsModels);
                    t.onComplete();
                } catch (Exception e) {
                    if (cursor != null) cursor.close();
                    t.onNext(new ArrayList<MessageModel>());
                    t.onComplete();
                }
            } else {
                t.onError(new Throwable("Unidentified thread"));
            }
        }
    }

    /**
     * transport_type and MESSAGE_BOX must stay in this projection, because the MMS branch reads
     * them with getColumnIndexOrThrow.
     */
    static final String[] CONVERSATION_COLUMNS = new String[]{
            Telephony.Sms._ID, Telephony.Sms.THREAD_ID, Telephony.Sms.ADDRESS,
            Telephony.Sms.BODY, Telephony.Sms.DATE, Telephony.Sms.TYPE,
            Telephony.Sms.READ, "transport_type", Mms.CONTENT_CLASS, Mms.MESSAGE_BOX};

    public static final String[] SMS_COLUMNS = new String[] {
            Telephony.Sms._ID, Telephony.Sms.THREAD_ID, Telephony.Sms.ADDRESS,
            Telephony.Sms.BODY, Telephony.Sms.DATE, Telephony.Sms.TYPE};

    /**
     * Queries every column of the part rows whose MSG_ID matches id. Rows missing a part id or
     * content type are skipped. Only parts whose type contains image, video or text are kept, and
     * each one is inserted at index 0, so the list ends up in reverse cursor order: an image part
     * read before a text part gives [text, image].
     */
    private MessageModel loadMmsParts(long threadId, int id, int msg_box) {
        MessageModel model = new MessageModel(threadId);
        Uri partURI = Uri.parse("content://mms/part");
        Cursor cursor = context.getContentResolver().query(partURI, null,
                Mms.Part.MSG_ID + "=?", new String[]{id + ""}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String partId = cursor.getString(cursor.getColumnIndex(Mms.Part._ID));
                        String type = cursor.getString(cursor.getColumnIndex(Mms.Part.CONTENT_TYPE));
                        String cid = cursor.getString(cursor.getColumnIndex(Mms.Part.CONTENT_ID));
                        if (partId != null && type != null) {
                            MmsModel mmsModel = new MmsModel();
                            mmsModel.setContentId(cid);
                            mmsModel.setContentUri("content://mms/part/" + partId);
                            mmsModel.setMimeType(type);
                            if (type.equals("text/plain")) {
                                // When _DATA is set, the text is loaded through the context.
                                // Otherwise it is taken inline from the TEXT column.
                                if (cursor.getString(cursor.getColumnIndex(Mms.Part._DATA)) != null) {
                                    mmsModel.setContentText(context);
                                } else {
                                    String text = cursor.getString(cursor.getColumnIndex(Mms.Part.TEXT));
                                    mmsModel.setContentText(text);
                                }
                            }
                            if (type.contains("image") || type.contains("video") || type.contains("text")) {
                                model.getMmsParts().add(0, mmsModel);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        Uri.Builder builder = Uri.parse("content://mms").buildUpon();
        builder.appendPath(id + "").appendPath("addr");
        // A null sender leaves the model's sender number unset.
        String sender = getMmsSenderAddress(id, msg_box);
        if (sender != null) {
            model.setSenderNumber(sender);
        }
        return model;
    }

    /**
     * Walks the address rows of one MMS. For an inbox message it stops at a From entry, and
     * otherwise at a To entry. If no row matches, the last row's address is returned. An empty
     * cursor returns null, and so does a null cursor.
     */
    private String getMmsSenderAddress(long msgId, int msg_box) {
        final String[] projection = new String[]{Mms.Addr.ADDRESS, Mms.Addr.TYPE};
        String address;
        Uri.Builder builder = Uri.parse("content://mms").buildUpon();

        builder.appendPath("" + msgId).appendPath("addr");
        Cursor cursor = context.getContentResolver().query(
                builder.build(),
                projection,
                null, null, null
        );
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        int type = cursor.getInt(cursor.getColumnIndexOrThrow(Mms.Addr.TYPE));
                        address = cursor.getString(cursor.getColumnIndex(Mms.Addr.ADDRESS));
                        // PDU address types: 137 is "From", 151 is "To"
                        if (msg_box == Mms.MESSAGE_BOX_INBOX) {
                            if (type == 137) break;
                        } else {
                            if (type == 151) break;
                        }
                    } while (cursor.moveToNext());
                } else {
                    address = null;
                }
            } finally {
                cursor.close();
            }
        } else {
            return null;
        }
        return address;
    }

    /**
     * Gives ThreadDataSource the same context that this class uses for its own queries.
     */
    @Override
    protected Context getContext() {
        return context;
    }
}
