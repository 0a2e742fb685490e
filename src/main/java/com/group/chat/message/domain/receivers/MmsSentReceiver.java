/*
 * Reacts to the result of an MMS send. onMessageStatusUpdated runs on an io thread and posts an
 * UPDATE_MESSAGE event with type 2 on success. On failure it gathers carrier and network details
 * for the logs, picks user-facing error text from the result code, and posts failure events. It
 * also records a failed entry and may show a notification whose tap opens MessengerActivity on the
 * thread. updateInInternalDatabase moves failed messages to the failed box, and the static
 * markMessageFailed does the same store update, event and notification for a given message id.
 */
package com.group.chat.message.domain.receivers;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.group.chat.message.AndroidApplication;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.domain.entities.persistance.RetryEntry;
import com.group.chat.message.presentation.messenger.MessengerActivity;
import com.group.chat.message.settings.SettingsManager;
import com.google.android.mms.util_alt.SqliteWrapper;
import com.klinker.android.send_message.Utils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MmsSentReceiver extends com.klinker.android.send_message.MmsSentReceiver {

  @Override
  public void onMessageStatusUpdated(final Context context, final Intent intent, int resultCode) {
    final Context applicationContext = context.getApplicationContext();
    Single
        .fromCallable(() -> {
          // Activity.RESULT_OK means sent. Every other value takes the failure branch.
          // If content_uri is absent, Uri.parse throws and the Single ends in an error that is
          // ignored.
          final Uri uri = Uri.parse(intent.getStringExtra("content_uri"));
          // When the intent carries no subscription id, subId falls back to the default
          // subscription; it is used only to look up the carrier name.
          int subId = intent.getIntExtra("subscription_id", Utils.getDefaultSubscriptionId());

          String lastPathSegment = uri.getLastPathSegment();
          try {
            MessageModel model;
            // A non-numeric last path segment lands in the NumberFormatException catch below, so
            // nothing is posted or saved for that broadcast.
            int id = Integer.parseInt(lastPathSegment);
            // thread_id defaults to -1. With -1 the UPDATE_MESSAGE events are skipped, but on
            // failure the failed entry and notification still go ahead.
            long threadId = intent.getLongExtra("thread_id", -1);
            model = new MessageModel(threadId);
            model.setMessageId(id);
            // Holds the text shown to the user. It stays null only when no rule below yields any
            // text, and then no notification is shown.
            String retryWithErrorCode = null;
            if (resultCode == Activity.RESULT_OK) {
              MessageUtils.logEvent(applicationContext, "MMS Sent", new JSONObject());
              model.setType(2);
              model.setThreadId(threadId);
              if (model.getThreadId() != -1) {
                EventBus.getDefault().post(new BusEvent<>(model, BusEvent.EventType.UPDATE_MESSAGE));
              }
            } else {
              // These defaults reach the logs whenever the TelephonyManager calls below throw; in
              // that case simAvailable stays true.
              String carrierName = "none";
              boolean simAvailable = true;
              String carrierOperator = "not identified";
              String netType = "not identified";
              String dataActivity = "not identified";
              String dataState = "not identified";
              String dataNetwork = "not identified";
              try {
                // carrierName only records whether carrier config is available, for the exception
                // logged further down.
                carrierName = SettingsManager.getInstance().isCarrierConfigAvailable()
                    ? "available" : "not available";
                TelephonyManager telephonyManager =
                    (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                carrierOperator = telephonyManager.getNetworkOperatorName();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                  try {
                    // The subscription's carrier name, when present, replaces the network operator
                    // name. Any failure here keeps the operator name.
                    SubscriptionInfo subInfo = MessageUtils.getSubscriptionInfo(applicationContext, subId);
                    if (!TextUtils.isEmpty(subInfo.getCarrierName())) {
                      carrierOperator = subInfo.getCarrierName().toString();
                    }
                  } catch (Exception ignored) {

                  }
                }
                int networkType = telephonyManager.getNetworkType();
                // Only HSDPA, HSPAP and EDGE get labels. Any other type is logged as
                // "unidentified" followed by its numeric code.
                netType = networkType == TelephonyManager.NETWORK_TYPE_HSDPA ?
                    "3G enabled" : networkType == TelephonyManager.NETWORK_TYPE_HSPAP ?
                    "4G enabled" : networkType == TelephonyManager.NETWORK_TYPE_EDGE ?
                    "2G enabled" : "unidentified " + telephonyManager.getNetworkType();
                dataActivity = telephonyManager.getDataActivity() + "";
                dataState = telephonyManager.getDataState() + "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                  // getDataNetworkType is read only on N and later, and only with READ_PHONE_STATE
                  // granted; otherwise "not identified" is logged.
                  if (ContextCompat.
                      checkSelfPermission(applicationContext,
                          Manifest.permission.READ_PHONE_STATE) ==
                      PackageManager.PERMISSION_GRANTED) {
                    dataNetwork = telephonyManager.getDataNetworkType() + "";
                  }
                }
                simAvailable = telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
              } catch (Exception e) {
                e.printStackTrace();
              }
              Log.i("MMS Network", netType);
              if (carrierOperator != null) Log.i("MMS Carrier", carrierOperator);
              Log.i("MMS Data Activity", dataActivity);
              Log.i("MMS Data State", dataState);
              Log.i("MMS Data Network", dataNetwork);
              // An absent SIM overrides every result code with the no-SIM text.
              if (!simAvailable) {
                retryWithErrorCode =
                    applicationContext.getString(R.string.no_sim_card_inserted);
              } else {
                if (carrierOperator == null) carrierOperator = "";
                // Result code 2 maps to the APN settings text naming the carrier. Codes 3 and 7
                // post a boolean failure event and leave the text to the range rule below. Any
                // other code uses the intent's responseText, prefixed by getFailureMessage, when
                // one is present.
                if (resultCode == 2) {
                  retryWithErrorCode =
                      applicationContext.
                          getString(R.string.invalid_apn_settings,
                              carrierOperator);
                } else if (resultCode == 3 ||
                    resultCode == 7) {
                  EventBus.getDefault().post(new BusEvent<>(true,
                      BusEvent.EventType.SMS_OR_MMS_FAILED));
                } else {
                  retryWithErrorCode = intent.getStringExtra("responseText");
                  if (retryWithErrorCode != null) {
                    retryWithErrorCode = MessageUtils.
                        getFailureMessage(applicationContext,
                            carrierOperator, resultCode) +
                        ": " + retryWithErrorCode;
                  }
                }
              }
              // Fallback by range: codes 1 to 8 and codes from 129 up each get getErrorMessage,
              // with the last flag set only for 129 and up. For example, code 3 posts the boolean
              // event above, then gets text here, so a second SMS_OR_MMS_FAILED event carrying
              // that text follows. Code 50 with no responseText keeps null, logs only the code and
              // shows no notification.
              if (retryWithErrorCode == null) {
                if (resultCode > 0 && resultCode <= 8) {
                  retryWithErrorCode = MessageUtils.
                      getErrorMessage(applicationContext,
                          carrierOperator, resultCode, false,
                          false);
                } else if (resultCode >= 129) {
                  retryWithErrorCode = MessageUtils.
                      getErrorMessage(applicationContext,
                          carrierOperator, resultCode, false, true);
                }
              }
              // Only non-empty text is posted as a failure event; otherwise just the result code
              // is logged.
              if (retryWithErrorCode != null && !retryWithErrorCode.isEmpty()) {
                EventBus.getDefault().post(new BusEvent<>(retryWithErrorCode, BusEvent.EventType.SMS_OR_MMS_FAILED));
                Log.i("MMS Error", retryWithErrorCode + ": " + resultCode);
              } else {
                Log.i("MMS Error", "Result code: " + resultCode);
              }
              MessageUtils.logEvent(applicationContext, "MMS Failed", new JSONObject());
              // Logged as a non-fatal throwable so the carrier-config flag and the result code
              // reach the exception log.
              MessageUtils.
                  logException(
                      new Throwable("Not crash, For logs: MMS, carrier: " +
                          carrierName + "(result: " + resultCode));
              // Type 5 is posted for the failed message, in place of the type 2 used on success.
              model.setType(5);
              model.setThreadId(threadId);
              if (model.getThreadId() != -1) {
                EventBus.getDefault().post(new BusEvent<>(model, BusEvent.EventType.UPDATE_MESSAGE));
              }
              try {
                // Any throwable from recording the failed entry is swallowed, so the notification
                // still follows.
                saveRetryEntry(applicationContext, threadId, id, true);
              } catch (Throwable throwable) {
              }
              if (retryWithErrorCode != null) {
                showMmsFailedNotification(applicationContext,
                    retryWithErrorCode, id, threadId,
                    false);
              }
            }
          } catch (NumberFormatException e) {
            e.printStackTrace();
          }
          return true;
        })
        .
        observeOn(AndroidSchedulers.mainThread())
        .
        subscribeOn(Schedulers.io())
        .
        subscribe((b, error) -> {

        });
  }

  /**
   * The library marks every MMS it hears about as sent; one that failed goes to the failed box.
   */
  @Override
  public void updateInInternalDatabase(Context context, Intent intent, int resultCode) {
    // Failure skips super and writes MESSAGE_BOX_FAILED to the content_uri row through
    // SqliteWrapper.
    if (resultCode == Activity.RESULT_OK) {
      super.updateInInternalDatabase(context, intent, resultCode);
    } else {
      ContentValues values = new ContentValues(1);
      values.put(Telephony.Mms.MESSAGE_BOX, Telephony.Mms.MESSAGE_BOX_FAILED);
      SqliteWrapper.update(context, context.getContentResolver(),
          Uri.parse(intent.getStringExtra("content_uri")), values, null, null);
    }
  }

  protected Intent a(final Context context) {
    return new Intent(context, AlarmReceiver.class).
        putExtra(AlarmReceiver.EXTRA_EVENT, 1);
  }

  /**
   * Builds and shows the failure notification for msgId. Tapping it opens MessengerActivity
   * single-top with th_id and msg_id. When ignore is true, the notification is shown even while
   * the thread is on screen.
   */
  public static void showMmsFailedNotification(Context context, String message, int msgId,
                                               long threadId, boolean ignore) {

    Intent retry = new Intent(context, MessengerActivity.class);
    retry.putExtra("th_id", threadId);
    retry.putExtra("msg_id", msgId);
    retry.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // msgId is the request code, so each failed message gets its own PendingIntent, and
    // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
    PendingIntent resendPI = PendingIntent.
        getActivity(context, msgId, retry, PendingIntent.FLAG_UPDATE_CURRENT);
    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // On O and later the "conversation.common" channel and its group are created only when the
    // channel does not exist yet; an existing channel is used unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = notificationManager.getNotificationChannel("conversation.common");
      if (channel == null) {
        channel = new NotificationChannel("conversation.common",
            "Default", NotificationManager.IMPORTANCE_HIGH);
        channel.enableLights(true);
        channel.setLightColor(context.getColor(R.color.colorPrimary));
        channel.enableVibration(true);
        channel.setGroup(context.getString(R.string.conversation_notifications));
        MessageUtils.createChannelGroup(notificationManager, context.getString(R.string.conversation_notifications));
        notificationManager.createNotificationChannel(channel);
      }
    }
    NotificationCompat.Builder builder =
        new NotificationCompat.Builder(context,
            "conversation.common");
    String failedString = context.getString(R.string.message_failed_title);
    // The later setDefaults call replaces the DEFAULT_ALL set earlier, so sound, vibration and
    // lights are the defaults that apply.
    builder.
        setAutoCancel(true).
        setDefaults(Notification.DEFAULT_ALL).
        setWhen(System.currentTimeMillis()).
        setSmallIcon(R.drawable.ic_stat_name).
        setContentTitle(failedString).
        setContentText(message).
        setTicker(failedString + ": " + message).
        setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS).
        setContentIntent(resendPI).
        setPriority(Notification.PRIORITY_HIGH).
        setColor(ContextCompat.getColor(context, R.color.colorPrimary));

    MessageUtils.
        applyNotificationSettings(context.getApplicationContext(), builder);

    // Nothing is shown when the thread is open in the foreground (its id equals
    // MessagesDataSource.sThreadId and sBackground is false) and ignore is false. The channel work
    // above has still run in that case.
    if( (threadId == MessagesDataSource.sThreadId &&
        !MessagesDataSource.sBackground) && !ignore) {
      return;
    }
    // Because msgId is the notification id, a repeated failure of the same message replaces its
    // notification. Notifications are refreshed 100 ms later on the main looper.
    notificationManager.notify(msgId, builder.build());
    final Context appContext = context.getApplicationContext();
    try {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          MessageUtils.refreshNotifications(appContext, false);
        }
      }, 100);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Records a RetryEntry with the subscription, error code and current time, but only when the
   * context is the AndroidApplication; with any other context the method does nothing.
   */
  protected void a(Context context, int subscription, long threadId, int messageId, boolean isMms,
                   int error) {
    if (context instanceof AndroidApplication) {
      RetryEntry entry = new RetryEntry();
      entry.subId = subscription;
      entry.mThreadId = threadId;
      entry.mMessageId = messageId;
      entry.isMms = isMms;
      entry.mError = error;
      entry.mTimeStamp = System.currentTimeMillis();

      ((AndroidApplication) context).addRetryEntry(entry);
    }
  }

  /**
   * Uses the same gating as a(...), but the entry carries only the thread, the message and the MMS
   * flag, and it goes to addFailedEntry.
   */
  protected void saveRetryEntry(Context context, long threadId, int messageId, boolean isMms) {
    if (context instanceof AndroidApplication) {
      RetryEntry entry = new RetryEntry();
      entry.mThreadId = threadId;
      entry.mMessageId = messageId;
      entry.isMms = isMms;

      ((AndroidApplication) context).addFailedEntry(entry);
    }
  }

  public static void markMessageFailed(final Context context, final long threadId,
                                       final int messageId, final int resultCode, final int subId) {
    try {
      String carrierOperator;
      TelephonyManager telephonyManager =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      carrierOperator = telephonyManager.getNetworkOperatorName();

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
        try {
          SubscriptionInfo subInfo = MessageUtils.getSubscriptionInfo(context, subId);
          if (!TextUtils.isEmpty(subInfo.getCarrierName())) {
            carrierOperator = subInfo.getCarrierName().toString();
          }
        } catch (Exception ignored) {
        }

      }
      // common_error is kept for codes of 0 or below and for codes 9 to 128, for example 50.
      String retryWithErrorCode = context.getString(R.string.common_error);
      if (resultCode > 0 && resultCode <= 8) {
        retryWithErrorCode = MessageUtils.getErrorMessage(
            context,
            carrierOperator, resultCode, false,
            false);
      } else if (resultCode >= 129) {
        retryWithErrorCode = MessageUtils.getErrorMessage(
            context,
            carrierOperator, resultCode, false, true);
      }

      ContentValues values = new ContentValues(1);
      values.put(Telephony.Mms.MESSAGE_BOX,
          Telephony.Mms.MESSAGE_BOX_FAILED);
      Uri msgUri = Uri.parse("content://mms/" + messageId);
      SqliteWrapper.update(context, context.getContentResolver(),
          msgUri, values, null, null);

      MessageModel model = new MessageModel(threadId);
      model.setMessageId(messageId);
      model.setType(5);
      // A threadId of -1 skips the event but not the store update or the notification.
      if (model.getThreadId() != -1) {
        EventBus.getDefault().post(new BusEvent<>(model, BusEvent.EventType.UPDATE_MESSAGE));
      }

      showMmsFailedNotification(context, retryWithErrorCode, messageId, threadId, true);
    } catch (Throwable ignore) {
    }
  }

}
