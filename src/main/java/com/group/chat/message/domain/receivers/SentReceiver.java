/*
 * Handles the result of an outgoing SMS, which the send_message base class delivers with the
 * broadcast intent and a result code. It rebuilds a MessageModel from the message_uri, threadId
 * and message_body extras and marks it type 2 on success or type 5 on failure. It posts
 * UPDATE_MESSAGE on the event bus when a thread id is present. On failure it gathers telephony
 * details for the logs, picks a user-facing text for the result code, posts that text as
 * SMS_OR_MMS_FAILED, reports non-crash throwables, and shows a notification when there is a body.
 */
package com.group.chat.message.domain.receivers;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.group.chat.message.R;
import com.group.chat.message.common.ShortCodeChecker;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.presentation.messenger.MessengerActivity;
import com.group.chat.message.event.BusEvent;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SentReceiver extends com.klinker.android.send_message.SentReceiver {

    @Override
    public void onMessageStatusUpdated(Context context, Intent intent, int resultCode) {
        Uri messageUri;
        // Uri.parse throws on a null string, so a missing message_uri extra falls into the catch
        // and ends in the "Uri empty" log.
        try {
            messageUri = Uri.parse(intent.getStringExtra("message_uri"));
            if (messageUri.equals("")) {
                messageUri = null;
            }
        } catch (Exception e) {
            messageUri = null;
        }
        if (messageUri != null) {
            // The last path segment is read as the numeric message id. For example, a uri ending
            // in /42 gives 42.
            String messageId = messageUri.getLastPathSegment();
            try {
                // subId falls back to INVALID_SUBSCRIPTION_ID when the extra is absent, and that
                // value skips the subscription lookup below.
                int subId = intent.getIntExtra("subId", SubscriptionManager.INVALID_SUBSCRIPTION_ID);
                // A null or non-numeric segment throws NumberFormatException. The outer catch logs
                // it and drops the whole update, including events and notification.
                int parsedMessageId = Integer.parseInt(messageId);
                // threadId defaults to -1 when absent, and -1 suppresses both UPDATE_MESSAGE posts
                // below.
                MessageModel message = new MessageModel(intent.getLongExtra("threadId", -1));
                message.setMessageId(parsedMessageId);
                String messageBody = intent.getStringExtra("message_body");
                // The body is set only when it is non-empty. A missing or empty body also means no
                // failure notification is shown later.
                if (messageBody != null && !messageBody.isEmpty()) {
                    message.setSmsBody(messageBody);
                }

                // failureParams is never filled. It is passed as-is to both the "SMS Sent" and
                // "SMS Failed" events.
                JSONObject failureParams = new JSONObject();
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        message.setType(2);
                        MessageUtils.logEvent(context, "SMS Sent", failureParams);
                        if (message.getThreadId() != -1) {
                            EventBus.getDefault().post(new BusEvent<>(message, BusEvent.EventType.UPDATE_MESSAGE));
                        }
                        break;
                    // Every result code other than RESULT_OK, RESULT_CANCELED included, takes this
                    // failure path and sets type 5.
                    default:
                        message.setType(5);
                        // These defaults survive into the logs when the telephony block below
                        // throws. Values assigned before the throw are kept.
                        String service = "not identified";
                        String carrier = "not identified";
                        String dataState = "not identified";
                        String dataActivity = "not identified";
                        String devices = "not identified";
                        boolean isDual = false;
                        String dataNetworkType = null;

                        // Any exception here, such as a null telephony service, is only printed.
                        // It does not stop the failure handling that follows.
                        try {

                            SubscriptionInfo subscriptionInfo = null;

                            // Without a valid subId the subscription stays null, so
                            // getSimCarrierName falls back to the network operator name.
                            if (subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                                subscriptionInfo = MessageUtils.getSubscriptionInfo(context, subId);
                            }

                            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                            carrier = getSimCarrierName(telephonyManager, subscriptionInfo);

                            int networkType = telephonyManager.getNetworkType();
                            // dataNetworkType holds the network country ISO, not a network type.
                            // It is later passed as the country to the short code check.
                            dataNetworkType = telephonyManager.getNetworkCountryIso();

                            // Only EDGE, HSDPA and HSPAP get a label. Any other type logs its raw
                            // constant; for example, LTE gives "unidentified 13".
                            switch (networkType) {
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                    service = "2G enabled";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                    service = "3G enabled";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                    service = "4G enabled";
                                    break;
                                default:
                                    service = "unidentified " + networkType;
                            }

                            dataActivity = "" + telephonyManager.getDataActivity();
                            dataState = "" + telephonyManager.getDataState();
                            // getPhoneCount needs API 23, so the version check runs first and
                            // short-circuits on older devices, where isDual stays false.
                            isDual = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && telephonyManager.getPhoneCount() > 1;
                            // getDataNetworkType needs API 24 and READ_PHONE_STATE. Without both,
                            // devices stays "not identified".
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                                    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                                devices = "" + telephonyManager.getDataNetworkType();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            Log.i("SMS Network", service);
                            // A null carrier becomes an empty string, so the formatted texts and
                            // the reported throwable show nothing instead of "null".
                            if (carrier != null) {
                                Log.i("SMS Carrier", carrier);
                            } else carrier = "";
                            Log.i("SMS Data Activity", dataActivity);
                            Log.i("SMS Data State", dataState);
                            Log.i("SMS Data Network", devices);
                            Log.i("SMS Dual Sim", isDual ? "Yes" : "No");

                            // Used only for result codes not listed below. For example, result
                            // code 7 gives "Result code: 7".
                            String errorMessage = "Result code: " + resultCode;
                            String failureText;
                            switch (resultCode) {
                                // With both a destination number and a country ISO, the final text
                                // is chosen on a new thread. Otherwise the carrier's server error
                                // text is posted at once.
                                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                                    failureText = context.getString(R.string.sms_server_error, carrier);
                                    String finalCarrier = carrier;

                                    String number = intent.getStringExtra("destination_addr");
                                    Context applicationContext = context.getApplicationContext();

                                    if (number != null && dataNetworkType != null) {
                                        final String finalFailureText = failureText;
                                        final String countryIso = dataNetworkType;

                                        // A premium or possible premium short code takes priority
                                        // over any errorCode. A non-zero errorCode then gets a
                                        // carrier-specific text, and the server error text is used
                                        // when building that text throws or errorCode is 0. The
                                        // consumer is empty, so any error from the callable is
                                        // dropped, and observeOn only affects that consumer.
                                        Single.fromCallable(() -> {
                                            ShortCodeChecker shortCodeChecker = new ShortCodeChecker(applicationContext);
                                            int statusCode = intent.getIntExtra("errorCode", 0);
                                            int shortCodeCategory = shortCodeChecker.getShortCodeCategory(number, countryIso);
                                            if (shortCodeCategory == ShortCodeChecker.PREMIUM_SHORT_CODE || shortCodeCategory == ShortCodeChecker.POSSIBLE_PREMIUM_SHORT_CODE) {
                                                String shortCodeMessage = applicationContext.getString(R.string.short_code_is_never_allowed);
                                                Log.i("SMS Error", shortCodeMessage);
                                                EventBus.getDefault().post(new BusEvent<>(shortCodeMessage, BusEvent.EventType.SMS_OR_MMS_FAILED));
                                            } else if (statusCode != 0) {
                                                try {
                                                    String error = MessageUtils.getErrorMessage(applicationContext, finalCarrier, statusCode, true, true);
                                                    Log.i("SMS Error", error);
                                                    EventBus.getDefault().post(new BusEvent<>(error, BusEvent.EventType.SMS_OR_MMS_FAILED));
                                                } catch (Exception e) {
                                                    EventBus.getDefault().post(new BusEvent<>(finalFailureText, BusEvent.EventType.SMS_OR_MMS_FAILED));
                                                }
                                            } else {
                                                EventBus.getDefault().post(new BusEvent<>(finalFailureText, BusEvent.EventType.SMS_OR_MMS_FAILED));
                                            }

                                            return true;
                                        })
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeOn(Schedulers.newThread())
                                                .subscribe((disposable, throwable) -> { });
                                    } else {
                                        EventBus.getDefault().post(new BusEvent<>(failureText, BusEvent.EventType.SMS_OR_MMS_FAILED));
                                    }
                                    break;
                                // Radio off and no service share one text that includes the
                                // carrier name.
                                case SmsManager.RESULT_ERROR_RADIO_OFF:
                                case SmsManager.RESULT_ERROR_NO_SERVICE:
                                    failureText = context.getString(R.string.sms_no_service, carrier);
                                    EventBus.getDefault().post(new BusEvent<>(failureText, BusEvent.EventType.SMS_OR_MMS_FAILED));
                                    break;
                                case SmsManager.RESULT_ERROR_LIMIT_EXCEEDED:
                                    failureText = context.getString(R.string.sms_limit_exceeded);
                                    EventBus.getDefault().post(new BusEvent<>(failureText, BusEvent.EventType.SMS_OR_MMS_FAILED));
                                    break;
                                case SmsManager.RESULT_ERROR_SHORT_CODE_NOT_ALLOWED:
                                    failureText = context.getString(R.string.short_code_is_not_allowed);
                                    EventBus.getDefault().post(new BusEvent<>(failureText, BusEvent.EventType.SMS_OR_MMS_FAILED));
                                    break;
                                case SmsManager.RESULT_ERROR_SHORT_CODE_NEVER_ALLOWED:
                                    failureText = context.getString(R.string.short_code_is_never_allowed);
                                    EventBus.getDefault().post(new BusEvent<>(failureText, BusEvent.EventType.SMS_OR_MMS_FAILED));
                                    break;
                                default:
                                    // Unlisted codes post nothing to the event bus. The text only
                                    // reaches the log and the reported throwable.
                                    failureText = errorMessage;
                                    break;
                            }

                            Log.e("SMS Error", failureText);
                            // Non-generic failures dump the extras and report one throwable with
                            // the carrier and result code. Generic failures dump the extras and
                            // then report the default-SIM and errorCode throwables instead.
                            if (resultCode != SmsManager.RESULT_ERROR_GENERIC_FAILURE) {
                                try {
                                    // A null bundle or a null extra value throws inside the loop.
                                    // The empty catch ends the dump at that point without
                                    // affecting the reporting that follows.
                                    for (String key : intent.getExtras().keySet()) {
                                        Log.i("FailureKeys", key + ": " + intent.getExtras().get(key).toString());
                                    }
                                } catch (Exception ignore) {
                                }
                                MessageUtils.logException(new Throwable("Not crash, For logs: SMS, carrier: " + carrier + "(result: " + resultCode));
                            } else {
                                try {
                                    for (String key : intent.getExtras().keySet()) {
                                        Log.i("FailureKeys", key + ": " + intent.getExtras().get(key).toString());
                                    }
                                } catch (Exception ignore) {}
                                // Reported only when noDefault is present and true. An extra that
                                // is present but false reports nothing.
                                if (intent.hasExtra("noDefault")) {
                                    try {
                                        if (intent.getBooleanExtra("noDefault", false))
                                            MessageUtils.logException(new Throwable("Not Crash: Default SIM is not set"));
                                    } catch (Exception ignore) { }
                                }
                                // Without errorCode, one throwable is reported. With it, two
                                // throwables with the same text are reported, and only the first
                                // may carry the changed frame line.
                                if (!intent.hasExtra("errorCode")) {
                                    MessageUtils.logException(new Throwable("Not Crash: RESULT_ERROR_GENERIC_FAILURE, no error code"));
                                } else {
                                    try {
                                        int errorCode = intent.getIntExtra("errorCode", -1);
                                        Log.i("SMS errorCode: ", "" + errorCode);
                                        Throwable toLog = new Throwable("Not Crash: RESULT_ERROR_GENERIC_FAILURE with error code: " + errorCode);
                                        Throwable toLog2 = new Throwable("Not Crash: RESULT_ERROR_GENERIC_FAILURE with error code: " + errorCode);
                                        if (errorCode > -2000) {
                                            // Put the error code into the reported line number of the first frame
                                            try {
                                                StackTraceElement[] elements = toLog.getStackTrace();
                                                StackTraceElement firstElement = elements[0];
                                                Field field = firstElement.getClass().getDeclaredField("lineNumber");
                                                field.setAccessible(true);
                                                field.set(firstElement, 2000 + errorCode);
                                            } catch (Exception ignore) {
                                            }
                                        }

                                        MessageUtils.logException(toLog);
                                        MessageUtils.logException(toLog2);
                                    } catch (Exception ignore) {
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs for every failure even when the logging block threw, because that
                        // block has its own catch.
                        MessageUtils.logEvent(context, "SMS Failed", failureParams);
                        if (message.getThreadId() != -1) {
                            EventBus.getDefault().post(new BusEvent<>(message, BusEvent.EventType.UPDATE_MESSAGE));
                        }
                        if (messageBody != null && !messageBody.isEmpty()) {
                            // The raw body becomes the notification text, and the message id
                            // serves as both the notification id and the pending intent request
                            // code.
                            showFailureNotification(context, messageBody, message.getMessageId(), message.getThreadId());
                        }
                }

                // An "App Shared" event is logged when the model's text contains either app link
                // string. This check runs after success and failure alike.
                try {
                    if (context != null && message.getText() != null) {
                        if (message.getText().contains(context.getString(R.string.app_play_link))
                                || message.getText().contains(context.getString(R.string.app_shortened_link))) {
                            JSONObject params = new JSONObject();
                            MessageUtils.logEvent(context, "App Shared", params);
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.e("SentReceiver", "Number format exception");
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Log.e("SentReceiver", "Number format exception");
            }
        } else {
            Log.e("SentReceiver", "Uri empty");
        }
    }

    /**
     * On API 22 and later the subscription's carrier name is preferred. A null subscription or a
     * failure reading it falls back to the network operator name, which older versions always use.
     */
    private String getSimCarrierName(TelephonyManager telephonyManager, SubscriptionInfo subscriptionInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                if (subscriptionInfo != null) {
                    return subscriptionInfo.getCarrierName().toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * Builds a high-priority notification that reopens MessengerActivity at the failed message's
     * thread and id, then refreshes the other notifications.
     */
    private void showFailureNotification(Context context, String message, int id, long threadId) {
        Intent viewIntentLocal = new Intent(context, MessengerActivity.class);
        viewIntentLocal.putExtra("th_id", threadId);
        viewIntentLocal.putExtra("msg_id", id);
        viewIntentLocal.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Using the message id as request code keeps a separate pending intent per message.
        // FLAG_UPDATE_CURRENT refreshes the extras when the same id fails again.
        PendingIntent pendingIntentLocal = PendingIntent.getActivity(context, id, viewIntentLocal, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the channel and its group are created only when the channel does not
            // exist yet. Later calls reuse it as it is.
            if (mNotifyMgr.getNotificationChannel("conversation.common") == null) {
                NotificationChannel notificationChannel = new NotificationChannel("conversation.common", "Default", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(context.getColor(R.color.colorPrimary));
                notificationChannel.enableVibration(true);
                notificationChannel.setGroup(context.getString(R.string.conversation_notifications));
                MessageUtils.createChannelGroup(mNotifyMgr, context.getString(R.string.conversation_notifications));
                mNotifyMgr.createNotificationChannel(notificationChannel);
            }
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "conversation.common");
        String title = context.getString(R.string.message_failed_title);
        // The second setDefaults call replaces the earlier -1, which means all defaults, with
        // sound, vibrate and lights.
        mBuilder.setAutoCancel(true)
                .setDefaults(-1)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(title + ": " + message)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntentLocal)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary));

        // Applied after every setter above, so anything it sets on the builder takes precedence.
        MessageUtils.applyNotificationSettings(context.getApplicationContext(), mBuilder);

        // Shown only when the thread differs from MessagesDataSource.sThreadId or when sBackground
        // is set. For example, with sThreadId 12 and sBackground false, a failure in thread 12
        // shows nothing.
        if (threadId != MessagesDataSource.sThreadId || MessagesDataSource.sBackground) {
            mNotifyMgr.notify(id, mBuilder.build());

            Context applicationContext = context.getApplicationContext();

            try {
                Handler handler = new Handler(Looper.getMainLooper());
                // The refresh runs on the main looper 100 ms after notify, with the application
                // context captured in place of the receiver's context.
                handler.postDelayed(() -> {
                    MessageUtils.refreshNotifications(applicationContext, false);
                }, 100);
            } catch (Exception ignore) { }

        }
    }
}
