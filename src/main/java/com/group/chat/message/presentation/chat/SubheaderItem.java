package com.group.chat.message.presentation.chat;

/**
 * A section header of the contact list (a first letter).
 */
public interface SubheaderItem {
    void setSubheaderText(String text);
}
