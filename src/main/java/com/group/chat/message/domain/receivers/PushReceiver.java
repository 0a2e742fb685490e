package com.group.chat.message.domain.receivers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.mms.transaction.l_2;
import com.group.chat.message.common.MessageUtils;
import com.klinker.android.send_message.Transaction;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PushReceiver extends l_2 {
  @Override
  public void onReceive(final Context context, final Intent intent) {
    // The superclass handling runs first and synchronously, before the background step.
    super.onReceive(context, intent);
    Single.
        fromCallable(() -> {
          // The static Transaction field is refreshed from settings read with the given context on
          // every push, before a(...) runs. Errors are logged.
          Transaction.settings = MessageUtils.getTransactionSettings(context);
          a(context, intent);
          return true;
        }).
        observeOn(AndroidSchedulers.mainThread()).
        subscribeOn(Schedulers.io()).
        subscribe((result, error) -> {
          if (error != null) {
            Log.e("PushReceiver", "Failed to handle push message", error);
          }
        });
  }
}
