package com.group.chat.message.domain.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.group.chat.message.common.MessageUtils;

import h.a.f0.b_2;
import h.a.v;

import io.reactivex.android.b.a_2;

/**
 * Refreshes stored SIM info once a SIM reports the LOADED state; other states are ignored.
 */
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
                v.a(() -> {
                            // -1 is passed as the subscription argument.
                            MessageUtils.updateSimInfo(context, -1);
                            return true;
                        }
                ).a(a_2.a())
                        .b(b_2.b())
                        .a((result, throwable) -> {
                        });
                break;

        }
    }
}
