/*
 * A started service with no behaviour of its own, and binding to it returns no binder.
 */
package com.group.chat.message.domain.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class QuickResponseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
