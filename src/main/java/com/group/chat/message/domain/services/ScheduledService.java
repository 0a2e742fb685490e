/*
 * Sends a message that was scheduled for later, as a foreground service started with a thread id
 * and message id. onStartCommand first shows the required notification, then sendSavedMessage
 * takes the message from ChatPreferences. sendSavedMessage builds the recipient address and sends
 * an SMS, or an MMS built by createMessage, through the send_message Transaction on the io
 * scheduler. After sending, lastMessageId finds the new row's id and an UPDATE_MESSAGE event is
 * posted. The database also gets a sent timestamp keyed by resolveSenderNames. On error the
 * message is saved back to its schedule, and every path ends in stopSelf.
 */
package com.group.chat.message.domain.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.group.chat.message.R;
import com.group.chat.message.ChatGlide;
import com.group.chat.message.ChatRequestManager;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.common.RichCommunicationDatabase;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.MmsModel;
import com.group.chat.message.settings.ChatPreferences;
import com.klinker.android.send_message.Message;
import com.klinker.android.send_message.Settings;
import com.klinker.android.send_message.Transaction;
import com.stfalcon.chatkit.commons.e.c_2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

public class ScheduledService extends Service {
    /**
     * Id of the newest row in the message's thread after the send, or -1 until a send has been
     * made. It is posted with the UPDATE_MESSAGE event.
     */
    int transactionId = -1;

    /**
     * On API 26 and later the channel is created once, silent and without vibration, before the
     * notification is built on it. startForeground needs the channel to exist first.
     */
    protected void showForegroundNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String forgroundChannel = "com.magic.chat.channel2";
            // The user-visible name of the channel.
            CharSequence name = "Foreground Service";
            if (notificationManager.getNotificationChannel(forgroundChannel) == null) {
                String groupId = getString(R.string.other_notifications);
                MessageUtils.createChannelGroup(notificationManager, groupId);
                final int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel(forgroundChannel, name, importance);
                mChannel.enableLights(true);
                mChannel.setGroup(groupId);
                mChannel.setLightColor(getColor(R.color.colorPrimary));
                mChannel.setSound(null, null);
                mChannel.enableVibration(false);
                mChannel.setVibrationPattern(new long[]{0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L});
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.magic.chat.channel2");
        builder.setDefaults(Notification.DEFAULT_LIGHTS).
                setContentTitle(getString(R.string.app_name)).
                setContentText(getString(R.string.chat_heads_sctive)).
                setSmallIcon(R.drawable.ic_stat_name).
                setPriority(NotificationCompat.PRIORITY_MIN).
                setVibrate(new long[]{0}); // To avoid that vibration

        Notification notification = builder.build();
        startForeground(1341, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started as a foreground service by the alarm, so it has to show itself at once.
        showForegroundNotification();
        // START_NOT_STICKY means the system does not restart the service after it is killed. A
        // null intent therefore brings no work here.
        if (intent == null) return Service.START_NOT_STICKY;
        long threadId = intent.getLongExtra("th_id", -1);
        int messageId = intent.getIntExtra("msg_id", -1);
        // Both ids must be present. Without either one there is nothing to send and the service
        // stops at once.
        if (threadId != -1 && messageId != -1) {
            MessageUtils.recordMessageId(this, messageId);
            sendSavedMessage(threadId, messageId);
        } else {
            stopSelf();
        }
        return Service.START_NOT_STICKY;
    }

    private void sendSavedMessage(long threadId, int messageId) {
        ChatPreferences manager = ChatPreferences.getInstance(this);
        if (threadId != -1 && messageId != -1 && manager != null) {
            // The message is taken from the schedule here. It is written back only in the error
            // path below.
            MessageModel message = manager.takeScheduledMessage(threadId, messageId);
            if (message != null && message.getSenderNumber() != null) {
                String myPhone = MessageUtils.getOwnNumber(getApplicationContext());
                // The stored sender number may hold several comma-separated recipients. Each one
                // except the own number is normalized and joined with spaces. For example,
                // "111,222,333" with own number "222" becomes "111 333". A single entry is
                // normalized as a whole.
                String[] address = message.getSenderNumber().split(",");
                String formattedAddress;

                if (address != null && address.length > 1) {
                    formattedAddress = "";
                    for (int i = 0; i < address.length; i++) {
                        if (myPhone == null || !myPhone.equals(address[i])) {
                            if (i != 0)
                                formattedAddress += " ";
                            formattedAddress += MessageUtils.normalizeNumber(address[i]);
                        }
                    }
                } else {
                    formattedAddress = MessageUtils.normalizeNumber(message.getSenderNumber());
                }
                // An empty or null address leaves no one to send to, so the service stops without
                // sending.
                if (formattedAddress == null || formattedAddress.isEmpty()) {
                    stopSelf();
                    return;
                }

                final String receiver = formattedAddress;
                // defer runs the send only at subscription, and subscribeOn moves it to the io
                // scheduler, off the main thread that onStartCommand runs on.
                Observable.defer((Callable<ObservableSource<Object>>) () -> emitter -> {
                    Message msg;
                    // An SMS carries the plain body. For an MMS, a "text/plain" part becomes the
                    // text of the message (the last such part wins), and every other part becomes
                    // an attachment for createMessage.
                    if (!message.isMms()) {
                        msg = new Message(message.getSmsBody(), receiver);
                    } else {
                        String subject = "";
                        ArrayList<c_2> medias = new ArrayList<>();
                        for (MmsModel mmsPart : message.getMmsParts()) {
                            if ("text/plain".equals(mmsPart.getMimeType()))
                                subject = mmsPart.getContentText();
                            else
                                medias.add(new MmsAttachment(ScheduledService.this, mmsPart));
                        }
                        msg = createMessage(getApplicationContext(), receiver, subject, medias.toArray(new c_2[medias.size()]));
                    }

                    // Delivery reports default to on and follow isCbdrEnabled when preferences
                    // exist.
                    boolean cbdr = true;
                    if (manager != null)
                        cbdr = manager.isCbdrEnabled();
                    Settings settings = MessageUtils.getTransactionSettings(getApplicationContext());
                    settings.setDeliveryReports(cbdr);
                    settings.setGroup(message.isSentToGroup());
                    msg.setFromAddress(myPhone);
                    long sentTime = System.currentTimeMillis();
                    new Transaction(getApplicationContext(), settings).sendNewMessage(msg, threadId);
                    // The Transaction call returns no id, so the id is read back from the store
                    // after the send.
                    transactionId = lastMessageId(threadId, message.isMms());

                    Map<String, Object> map = new HashMap<>();
                    map.put("message", message);
                    map.put("msg_id", transactionId);
                    EventBus.getDefault().post(new BusEvent<>(map, BusEvent.EventType.UPDATE_MESSAGE));

                    RichCommunicationDatabase db = RichCommunicationDatabase.getInstance(getApplicationContext());
                    // The key written to the database is the sorted, concatenated formatted
                    // recipient list from resolveSenderNames.
                    String resolvedNumber = address.length > 0 ? resolveSenderNames(address) : MessageUtils.formatPhoneNumber(getApplicationContext(), receiver, true);
                    // The send time is the timestamp. The online time is added unless it is -1.
                    long timestamp = sentTime;
                    if (resolvedNumber != null) {
                        long onlineTime = manager.getOnlineTime();
                        // For example, a send at 1000 with an online time of 200 is stored as
                        // 1200. An online time of -1 stores 1000.
                        db.markMessageSent(resolvedNumber, timestamp + (onlineTime != -1 ? onlineTime : 0));
                    }

                    emitter.onComplete();
                }).subscribeOn(Schedulers.io()).observeOn(Schedulers.computation()).subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The message goes back to the schedule it was taken from, so it isn't lost.
                        manager.saveScheduledMessage(threadId, messageId, message.getJsonObject(message.isSentToGroup(), null));
                        stopSelf();
                    }

                    @Override
                    public void onComplete() {
                        // A successful send ends with the emitter's onComplete, which stops the
                        // service.
                        stopSelf();
                    }
                });
                return;
            }
        }
        // Reached when preferences are missing, or the scheduled message or its sender number is
        // null. Nothing is sent.
        stopSelf();
    }

    /**
     * The id the store gave the thread's newest message: the library returns none for a send.
     */
    private int lastMessageId(long threadId, boolean mms) {
        try (Cursor row = getContentResolver().query(Uri.parse(mms ? "content://mms" : "content://sms"),
                new String[]{"_id"}, "thread_id = ?", new String[]{String.valueOf(threadId)}, "_id DESC")) {
            return row != null && row.moveToFirst() ? row.getInt(0) : -1;
        }
    }

    /**
     * Formats each non-null address, drops addresses that format to null, sorts the rest and
     * concatenates them with no separator. The result is the same whatever the recipient order:
     * {"b","a"} gives "ab". It returns null when no address formats.
     */
    public String resolveSenderNames(String[] addresses) {
        if (addresses == null)
            return null;

        ArrayList<String> names = new ArrayList<>();
        for (String address : addresses) {
            if (address == null)
                continue;
            final String resolvedUsername = MessageUtils.formatPhoneNumber(getApplicationContext(), address, true);
            if (resolvedUsername != null)
                names.add(resolvedUsername);
        }

        if (names.size() > 0) {
            String[] sorted = names.toArray(new String[names.size()]);
            Arrays.sort(sorted);
            StringBuilder resolved = new StringBuilder();
            for (String sorting : sorted) {
                resolved.append(sorting);
            }
            return resolved.toString();
        }
        return null;
    }

    /**
     * Builds an MMS whose attachments share the size limit equally after the body's bytes are
     * taken off. Each image, GIF or video is compressed to fit its share.
     */
    public Message createMessage(Context context, String address, String body, c_2... attachments) {
        ChatRequestManager glide = ChatGlide.with(context.getApplicationContext());

        // The limit is read in kilobytes and turned into bytes.
        double maxSize = (MessageUtils.getMaxMmsSizeKb(context) * 1024.0f);
        double totalSize = 0.0;
        ArrayList<Double> sizes = new ArrayList<>();

        // Every attachment gets an equal share of the size limit
        if (attachments != null) {
            for (c_2 entry : attachments) {
                // Each attachment gets the same weight of 10240, so its share works out to maxSize
                // divided by the number of attachments.
                totalSize += 10240.0;
                sizes.add(10240.0);
            }
        }

        if (body != null && !body.isEmpty()) {
            double bodySize = body.getBytes().length;
            if (bodySize <= 0) bodySize = 10240.0;
            // The body's byte length is taken from the limit before it is shared. For example, a
            // 300 KB limit gives 307200 bytes, and a 200-byte body leaves 307000. Two attachments
            // then get 153500 bytes each.
            maxSize -= bodySize;
        }

        Message message = new Message(body, address);
        int index = 0;
        if (attachments != null) {
            for (c_2 media : attachments) {
                double entry = sizes.get(index) * maxSize / totalSize;
                byte[] bytes = null;
                // The file path is the content without its "ts" query parameter, and the mime type
                // comes from that path.
                String contentPath = MessageUtils.removeQueryParameter(media.getContent(), "ts");
                String mime = MessageUtils.getMimeType(context, contentPath);

                if (mime != null && (mime.equals("image/jpeg") || mime.equals("image/jpg") || mime.equals("image/png") || mime.equals("image/webp"))) {
                    bytes = MessageUtils.compressImage(context, Uri.parse(contentPath), mime, (int) entry);
                } else if (mime != null && mime.equals("image/gif")) {
                    bytes = MessageUtils.compressGif(context, glide, contentPath, (int) entry);
                } else if (mime != null && mime.contains("video")) {
                    bytes = MessageUtils.compressVideo(context, contentPath, (int) entry);
                }

                // Compression is used only for the listed image types, GIF and video. Other types,
                // or a compression that returns null, fall back to the raw bytes of the original
                // content.
                if (bytes == null) {
                    bytes = MessageUtils.readBytes(context, media.getContent());
                }

                // An attachment whose bytes are null or empty is left out of the message.
                if (bytes != null && bytes.length > 0)
                    message.addMedia(bytes, mime, media.getContentId());
                index++;
            }
        }
        return message;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
