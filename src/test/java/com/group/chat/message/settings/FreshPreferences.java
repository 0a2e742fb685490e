package com.group.chat.message.settings;

import java.lang.reflect.Field;

/**
 * Drops the ChatPreferences singleton so the next getInstance opens the current test's prefs file.
 */
public final class FreshPreferences {
    public static void reset() throws Exception {
        Field instance = ChatPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
