package com.group.chat.message.domain.receivers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.group.chat.message.common.MessageUtils;
import com.klinker.android.send_message.Transaction;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MmsReceivedReceiver extends com.klinker.android.send_message.MmsReceivedReceiver {
  @Override
  public void onMessageReceived(final Context context, final Uri uri) {
    // The library has stored the downloaded message by now; this runs after it.
    final Context appContext = context.getApplicationContext();
    Single.
        fromCallable(() -> {
          // The static Transaction field is refreshed from the current settings on every received
          // message, before the stored message is handed to MMSReceiver. Errors are logged.
          Transaction.settings = MessageUtils.getTransactionSettings(appContext);
          appContext.sendBroadcast(new Intent(appContext, MMSReceiver.class).setData(uri));
          return true;
        })
        .
        observeOn(AndroidSchedulers.mainThread())
        .
        subscribeOn(Schedulers.io())
        .
        subscribe((b, error) -> {
          if (error != null) {
            Log.e("MmsReceivedReceiver", "Failed to hand on received message", error);
          }
        });
  }

  @Override
  public void onError(Context context, String error) {
  }
}
