package com.group.chat.message.common;

import android.content.Context;

/**
 * A swipe listener for views that scroll: the view keeps every touch.
 */
public class ScrollAwareTouchListener extends GestureTouchListener {

    public ScrollAwareTouchListener(Context context) {
        super(context, false);
    }
}
