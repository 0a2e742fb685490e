package com.group.chat.message.presentation.chat;

/**
 * A change to the message list that the presenter runs when the list can take it.
 */
public interface ChatEvent {
    void run();
}
