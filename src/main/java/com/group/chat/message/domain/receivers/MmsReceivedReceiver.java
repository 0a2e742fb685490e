package com.group.chat.message.domain.receivers;

import android.content.Context;
import android.content.Intent;

import com.group.chat.message.common.MessageUtils;
import com.klinker.android.send_message.Transaction;
import com.klinker.android.send_message.e_2;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MmsReceivedReceiver extends e_2 {
  @Override
  public void onReceive(final Context context, final Intent intent) {
    // The superclass handling runs first and synchronously, before the background step.
    super.onReceive(context, intent);
    final Context appContext = context.getApplicationContext();
    Single.
        fromCallable(() -> {
          // The static Transaction field is refreshed from the current settings on every received
          // message, before a(...) runs. Errors are dropped by the empty subscriber.
          Transaction.i = MessageUtils.getTransactionSettings(appContext);
          a(appContext, intent);
          return true;
        })
        .
        a(AndroidSchedulers.mainThread())
        .
        b(Schedulers.b())
        .
        subscribe((b, error) -> {

        });
  }


}
