/*
 * Listens for SIM state broadcasts. When the "ss" extra is "LOADED", it calls
 * MessageUtils.updateSimInfo with -1 on an IO thread. A missing state or any other state does
 * nothing.
 */
package com.group.chat.message.domain.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.group.chat.message.common.MessageUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SimChangeListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // "ss" holds the SIM state of the broadcast
        String simState = intent.getExtras().getString("ss");
        if (simState == null) {
            return;
        }

        switch (simState) {

            case "LOADED":
                // The consumer is empty, so the result and any error from updateSimInfo are
                // dropped.
                Single.fromCallable(() -> {
                            MessageUtils.updateSimInfo(context, -1);
                            return true;
                        }
                ).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe((result, throwable) -> {
                        });
                break;

        }
    }
}
