package com.group.chat.message.common;

import com.group.chat.message.R;

/**
 * Resource id tables. colorResIds holds the 32 avatar colors in index order: six families of
 * 6, 2, 5, 7, 6 and 6 shades.
 */
public class BackgroundResourceIds {

    public static final int[] colorResIds = new int[]{
            R.color.avatar_color_0,
            R.color.avatar_color_1,
            R.color.avatar_color_2,
            R.color.avatar_color_3,
            R.color.avatar_color_4,
            R.color.avatar_color_5,
            R.color.avatar_color_6,
            R.color.avatar_color_7,
            R.color.avatar_color_8,
            R.color.avatar_color_9,
            R.color.avatar_color_10,
            R.color.avatar_color_11,
            R.color.avatar_color_12,
            R.color.avatar_color_13,
            R.color.avatar_color_14,
            R.color.avatar_color_15,
            R.color.avatar_color_16,
            R.color.avatar_color_17,
            R.color.avatar_color_18,
            R.color.avatar_color_19,
            R.color.avatar_color_20,
            R.color.avatar_color_21,
            R.color.avatar_color_22,
            R.color.avatar_color_23,
            R.color.avatar_color_24,
            R.color.avatar_color_25,
            R.color.avatar_color_26,
            R.color.avatar_color_27,
            R.color.avatar_color_28,
            R.color.avatar_color_29,
            R.color.avatar_color_30,
            R.color.avatar_color_31
    };

    /** The bundled chat wallpapers; each entry name is also its file ("<name>.jpg") and download name. */
    public static final int[] WALLPAPERS = new int[]{
            R.drawable.wallpaper_sky,
            R.drawable.wallpaper_sand,
            R.drawable.wallpaper_leaf,
            R.drawable.wallpaper_dusk
    };
}
