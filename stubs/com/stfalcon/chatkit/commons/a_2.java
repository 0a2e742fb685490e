// Stand-in for the chat UI library's (chatkit fork) colour helper.
package com.stfalcon.chatkit.commons;

import androidx.core.graphics.ColorUtils;

public class a_2 {

    /** Whether a colour is light, so dark text or fills are needed on it. */
    public static boolean f(int color) {
        return ColorUtils.calculateLuminance(color) > 0.5;
    }
}
