package com.group.chat.message.domain.receivers;

import android.content.Context;
import android.content.Intent;

import com.group.chat.message.common.MessageUtils;
import com.klinker.android.send_message.Transaction;
import com.klinker.android.send_message.DeliveredReceiver;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MmsDeliveryReceiver extends DeliveredReceiver {
  @Override
  public void onMessageStatusUpdated(final Context context, final Intent intent, int resultCode) {
    // The library marks the message delivered in the store right after this returns.
    final Context appContext = context.getApplicationContext();
    Single.
        fromCallable(() ->{
          // The static Transaction field is refreshed from the current settings on every
          // broadcast. Errors are dropped by the empty subscriber.
          Transaction.settings = MessageUtils.getTransactionSettings(appContext);
          return true;
        }).
        observeOn(AndroidSchedulers.mainThread()).
        subscribeOn(Schedulers.io()).
        subscribe((unit, throwable) -> {

        });
  }


}
