/*
 * Refreshes notifications on a new thread when a broadcast arrives. Broadcasts that arrive while
 * an earlier refresh is still running are dropped.
 */
package com.group.chat.message.domain.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.group.chat.message.common.MessageUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

public class NotificationDeleteReceiver extends BroadcastReceiver {

  private Disposable disposable;

  public NotificationDeleteReceiver() {
    this.disposable = Disposables.disposed();
  }

  /**
   * The flag is static, so the guard covers all receiver instances. It is cleared once
   * refreshNotifications returns.
   */
  private static boolean isDeleting;

  @Override
  public void onReceive(final Context context, Intent intent) {
    if(isDeleting) {
      return;
    }
    isDeleting = true;
    Single
        .fromCallable(() -> {
          MessageUtils.refreshNotifications(context.getApplicationContext(), false);
          isDeleting = false;
          return true;
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.newThread())
        .subscribe((b, throwable) -> {
          if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
          }
        });
  }

}
