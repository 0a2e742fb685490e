package com.group.chat.message.presentation.messenger;

/**
 * A change to the thread list, applied by the view on the main thread.
 */
public interface ThreadListUpdate {
    void apply();
}
