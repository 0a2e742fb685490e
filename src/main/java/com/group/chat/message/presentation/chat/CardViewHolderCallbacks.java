package com.group.chat.message.presentation.chat;

/**
 * Marks the magic card row's holder among the message list's rows.
 */
public interface CardViewHolderCallbacks {
}
