/*
 * Wraps one Activity fixed at construction; getActivity is package-private and read by
 * ActivityFactory.
 */
package com.group.chat.message.di.factory;

import android.app.Activity;

public class ActivityHolder {
    private final Activity activity;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }

    Activity getActivity() {

        return this.activity;
    }
}
