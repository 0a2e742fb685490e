package com.group.chat.message.presentation.chat;

import android.app.Activity;

/**
 * The same long press on the one-to-one list of a split group thread.
 */
public class SecondaryMessageLongClickListener extends MessageLongClickListener {

    public SecondaryMessageLongClickListener(Activity activity) {
        super(activity);
    }
}
