package com.group.chat.message.presentation.contacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a new text message to a phone number.
 */
class SmsLauncher {

    static void open(Context context, String phone, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phone)));
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
