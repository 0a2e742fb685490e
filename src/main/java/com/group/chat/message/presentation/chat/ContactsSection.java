package com.group.chat.message.presentation.chat;

/**
 * The recipient contact list as the chat screen drives it.
 */
public interface ContactsSection {
    boolean isHeaderPosition(int position);

    int getContactCount();

    void updateAdapterView();

    void setSectionsVisible(boolean visible);
}
