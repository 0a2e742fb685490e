/*
 * Sends text messages and updates thread state using helpers inherited from ThreadDataSource
 * (updateStatus, markAllAsRead, getThreadId, send), with getContext supplying this instance's
 * Context to the base class. sendMessage returns a deferred Observable whose SmsSender builds a
 * local MessageModel for the outgoing text and resolves the thread id. It then hands a Message to
 * send, emits the model once, and records the send time in RichCommunicationDatabase. One
 * recipient is handled as a single-number thread with groupMessage false. Several recipients
 * become a group message marked MMS, addressed to every number except the user's own.
 */
package com.group.chat.message.settings;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Telephony;

import androidx.core.content.ContextCompat;

import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.common.RichCommunicationDatabase;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.MmsModel;
import com.group.chat.message.domain.entities.ThreadModel;
import com.klinker.android.send_message.Message;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.disposables.Disposables;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.Callable;

public class TimeHelper extends ThreadDataSource {

    private final Context context;

    public TimeHelper(Context context) {
        this.context = context;
    }

    /**
     * Runs the inherited updateStatus, with null as its second argument, when the Single is
     * subscribed. It emits true on return, or errors if updateStatus throws.
     */
    public Single<Boolean> updateStatusAsync(final long threadId,
                                                   final ArrayList<ContactModel> contacts){
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                updateStatus(context, null, threadId, contacts);
                return true;
            }
        });
    }

    @Override
    protected Context getContext() {
        return context;
    }

    /**
     * A new SmsSender is built on each subscription, so every subscriber triggers a separate send.
     */
    public Observable sendMessage(String message, ContactModel[] recipients){
      return Observable.defer(new Callable<ObservableSource<? super MessageModel>>() {
          @Override
          public ObservableSource<? super MessageModel> call() throws Exception {
              return new SmsSender(message, recipients);
          }
      });
    }

    public void markThreadRead(String identity){
        markAllAsRead(context, identity);
    }

    class SmsSender implements ObservableSource<MessageModel> {

        String body;
        ContactModel[] recipients;

        public SmsSender(String body, ContactModel[] recipients) {
            this.body = body;
            this.recipients = recipients;
        }

        @Override
        public void subscribe(Observer<? super MessageModel> observer) {
            observer.onSubscribe(Disposables.empty());


            // Without SEND_SMS permission the observer gets onError and nothing is sent or
            // recorded.
            if(ContextCompat.checkSelfPermission(context,
                    Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                observer.onError(new Throwable("SEND_SMS permission not granted"));
                return;
            }

            // The -1 id is a placeholder replaced by the value send returns. recipients must be
            // non-empty, since index 0 is read before the length check, and the first recipient's
            // number and name are used even for a group.
            MessageModel localMessageModel = new MessageModel(-1L);
            localMessageModel.setSmsBody(body);

            localMessageModel.setSenderNumber(recipients[0].getPhoneNumber());
            localMessageModel.setPersonName(recipients[0].getDisplayName());
            localMessageModel.setType(Telephony.TextBasedSmsColumns.MESSAGE_TYPE_OUTBOX);
            localMessageModel.setDate(new Date().getTime());

            ThreadModel threadModel;
            boolean groupMessage = false;

            String sendingAddresses = "";
            String userNumber = MessageUtils.getUserPhoneNumber(context);
            long threadId = 0;

            // Exactly one recipient takes the single-thread path; two or more build a group.
            if(recipients.length == 1){

                threadId = getThreadId(context, recipients[0].getPhoneNumber());
                threadModel = new ThreadModel(threadId);
                threadModel.setPhoneNumber(localMessageModel.getSenderNumber());
                sendingAddresses = localMessageModel.getSenderNumber();
                threadModel.addContacts(recipients[0]);
                localMessageModel.setThreadId(threadId);

            }else{

                HashSet<String> numbers = new HashSet<>();
                ArrayList<ContactModel> contactModels = new ArrayList<>();

                // Recipients matching the user's own number are left out of the group. Example:
                // numbers A, B and C, with B being the user's, give contacts A and C and addresses
                // "A C", each normalized. Duplicates are dropped only from the number set used for
                // the thread lookup.
                for(int i = 0; i < recipients.length; i++){

                    if(userNumber == null || !userNumber.equals
                            (recipients[i].getPhoneNumber())){

                        if(i != 0){
                            sendingAddresses += " ";
                        }

                        contactModels.add(recipients[i]);

                        sendingAddresses += MessageUtils.normalizeNumber
                                (recipients[i].getPhoneNumber());

                        numbers.add(recipients[i].getPhoneNumber());
                    }
                }

                threadId = getThreadId(context, numbers);
                threadModel = new ThreadModel(threadId);
                threadModel.getContacts().addAll(contactModels);

                // The group thread's phone number is set to the first recipient's number, which is
                // what convertAddress receives below.
                threadModel.setPhoneNumber(localMessageModel.getSenderNumber());

                localMessageModel.setThreadId(threadId);
                localMessageModel.setMms(true);

                // The body is wrapped in a text/plain part whose content URI is made unique with
                // the current time in milliseconds.
                MmsModel partModel = new MmsModel();
                partModel.setMimeType("text/plain");
                partModel.setContentText(body);
                partModel.setContentUri("text://" + System.currentTimeMillis());

                MessageModel headerMessage = new MessageModel(localMessageModel, partModel);
                headerMessage.hideDate(false);
                headerMessage.setIndex(0);

                localMessageModel = new MessageModel(localMessageModel, partModel);
                groupMessage = true;
            }
            localMessageModel.setThreadId(threadId);

            localMessageModel.setSentToGroup(groupMessage);

            Message settings = new Message(body, sendingAddresses);

            ChatPreferences prefs = ChatPreferences.getInstance(context);
            // Missing preferences default the cbdr flag to true.
            boolean cbds = prefs != null ? prefs.isCbdrEnabled() : true;

            // send is inherited from ThreadDataSource; its int result becomes the message id.
            final int identifier = send(settings, cbds, userNumber, groupMessage, -1, threadId);

            localMessageModel.setMessageId(identifier);

            // The model is emitted and the stream completed before the database is updated, so
            // subscribers see the message before markMessageSent runs.
            observer.onNext(localMessageModel);
            observer.onComplete();

            RichCommunicationDatabase database = RichCommunicationDatabase.getInstance(context);

            String convertedAddress = MessageUtils
                    .convertAddress(context,threadModel.getPhoneNumber(), true);

            String identity = threadModel.getThreadIdentifier(context,convertedAddress);

            long sendTime = 0;
            // The library reports no send time, so the message's creation date stands for it.
            if(sendTime <= 0){
                sendTime = localMessageModel.getDate();
            }

            if(identity != null){

                // A stored online time of -1 counts as 0; otherwise it is added to the send time.
                // Example: a date of 1,700,000 ms and an online time of 250 give 1,700,250; with
                // -1 it stays 1,700,000.
                long datSort = ChatPreferences
                        .getInstance(context).getOnlineTime();

                if(datSort == -1){
                    datSort = 0;
                }
                database.markMessageSent(identity, sendTime + datSort);
            }

        }
    }

}
