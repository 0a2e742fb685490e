/*
 * Handles an MMS delivery broadcast on an io thread. It works out a delivery time from the
 * intent's "d_tm" extra and the stored message's date. It then records that time in
 * RichCommunicationDatabase once per recipient and writes it back to the message row.
 * getMessageAddresses reads the message's address rows to choose the key each record is filed
 * under. A READ_RECEIPT bus event follows the writes, and the empty subscriber drops any error.
 */
package com.group.chat.message.domain.receivers;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.common.RichCommunicationDatabase;
import com.group.chat.message.event.BusEvent;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class MmsDeliveredReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(final Context context, final Intent originIntent) {
    if (originIntent == null) {
      return;
    }
    final Context appContext = context.getApplicationContext();
    Single.
        fromCallable(() -> {
          ArrayList<String> recipients =
              originIntent.getStringArrayListExtra("recipients");
          if (recipients == null) {
            return false;
          }
          // The "ct_l" extra is the message row URI. It is queried for its date, its last segment
          // is parsed as the message id, and it receives the final d_tm update.
          Uri mStatusUri = originIntent.getParcelableExtra("ct_l");

          long msgDate = MessageUtils.
              normalizeDate(originIntent.getLongExtra("d_tm", 0));
          if (recipients != null && recipients.size() > 0) {
            try {
              Cursor query = appContext.
                  getContentResolver().
                  query(
                      mStatusUri,
                      new String[]{"date"},
                      null, null, null);

              if (query != null && query.moveToFirst()) {
                long mmsDate = MessageUtils.normalizeDate(
                    query.getLong(query.getColumnIndexOrThrow("date")));
                // The delivery time is kept later than the stored message date. For example, with
                // d_tm normalised to 1000 and a stored date of 1500, msgDate becomes 1600. A
                // failed query is printed and leaves msgDate as read from the intent.
                if (msgDate < mmsDate) {
                  msgDate = mmsDate + 100;
                }
              }
              if (query != null) {
                query.close();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          if (mStatusUri == null) {
            return false;
          }
          // A non-numeric last segment throws here, which ends the Single before any write.
          int msgId = Integer.parseInt(mStatusUri.getLastPathSegment());
          for (String recipient : recipients) {
            String address = MessageUtils.
                normalizeAddress(appContext, recipient, true);
            String msgRecipient = this.
                getMessageAddresses(appContext, address, msgId);
            if (msgRecipient != null && msgDate > 0) {
              // For a one-to-one message getMessageAddresses returns the normalised recipient
              // itself, so the self column gets "0". For a group key it gets the recipient's
              // address.
              String selfRecipient = msgRecipient.equals(address) ? "0" : address;

              RichCommunicationDatabase database =
                  RichCommunicationDatabase.getInstance(appContext);
              // Skipped for a recipient when no positive delivery time was found.
              database.updateDeliveryTime(msgRecipient, selfRecipient, msgDate);
            }
          }
          ContentValues cv = new ContentValues();
          cv.put("d_tm", msgDate);
          appContext.
              getContentResolver().
              update(mStatusUri, cv, null, null);
          // Posted even when no recipient record was updated.
          EventBus.getDefault().
              post(new BusEvent<>(null, BusEvent.EventType.READ_RECEIPT));
          return true;
        }).
        observeOn(AndroidSchedulers.mainThread()).
        subscribeOn(Schedulers.io()).
        subscribe((timestamp, throwable) -> {

        });
  }

  /**
   * Returns a group key for message msgId: the sorted, unseparated concatenation of its addresses
   * that are not the own number, or fallbackAddress. Addresses matching the own number by
   * PhoneNumberUtils.compare only set hasOtherField. With rows B, A and the own number the key is
   * "AB"; with A and the own number it is "A"; with two other rows and no own row it is
   * fallbackAddress.
   */
  private String getMessageAddresses(Context context, String fallbackAddress, int msgId) {
    String[] projection = new String[]{"address", "type"};
    Uri.Builder builder = Uri.parse("content://mms").buildUpon();
    builder.appendPath(msgId + "").appendPath("addr");
    boolean hasOtherField = false;
    ArrayList<String> allRecipients = new ArrayList<>();
    String myNumber = MessageUtils.getOwnNumber(context);
    Cursor query =
        context.getContentResolver().query(builder.build(), projection, null, null, null);
    try {
      if (query != null && query.moveToFirst()) {
        do {
          String field = query.getString(query.getColumnIndex("address"));
          field = MessageUtils.normalizeAddress(context, field, true);
          if (field != null && !PhoneNumberUtils.compare(field, myNumber)) {
            allRecipients.add(field);
          } else if (field != null) {
            hasOtherField = true;
          }
        } while (query.moveToNext());
      }
      if (query != null) {
        query.close();
      }
    } catch (Throwable th) {
      // The cursor is closed before the throwable is passed on to the caller.
      if (query != null) {
        query.close();
      }
      throw th;
    }
    // A key is built when the own number is among the rows together with at least one other
    // address, or when it is absent and more than two others are present.
    if ((allRecipients.size() > 0 && hasOtherField) || (!hasOtherField && allRecipients.size() > 2)) {
      StringBuilder address = new StringBuilder();
      String[] values = allRecipients.toArray(new String[allRecipients.size()]);
      Arrays.sort(values);

      for (String value : values) {
        address.append(value);
      }

      return address.toString();
    }
    return fallbackAddress;
  }
}
