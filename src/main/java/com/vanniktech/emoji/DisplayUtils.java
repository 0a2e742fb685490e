package com.vanniktech.emoji;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen measurements for sizing the GIF grid.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * The screen size in pixels; x is the width and y the height in the current orientation.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
