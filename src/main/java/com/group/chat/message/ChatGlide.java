/*
 * Returns Glide's request manager for a Context, FragmentActivity or View, cast to
 * ChatRequestManager so chains keep the app's builder type; any other RequestManager makes the
 * cast throw ClassCastException.
 */
package com.group.chat.message;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;

public final class ChatGlide {
    public static ChatRequestManager with(Context context) {
        return (ChatRequestManager) Glide.with(context);
    }

    public static ChatRequestManager with(androidx.fragment.app.FragmentActivity fragment) {

        return (ChatRequestManager) Glide.with(fragment);
    }

    public static ChatRequestManager with(View view) {
        return (ChatRequestManager) Glide.with(view);
    }
}
