package com.group.chat.message.presentation.chat;

/**
 * The fast contacts grid as the chat screen drives it.
 */
public interface FastContactsView {
    void setSelectionEnabled(boolean enabled);

    void updateAdapterView();
}
