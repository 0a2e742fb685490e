package com.group.chat.message.presentation.chat;

/**
 * How a group thread's messages are shown: one list, the group list only, or the one-to-one list.
 */
public enum ChatDisplayMode {
    BOTH,
    GROUP_CHAT,
    ONE_TO_ONE
}
