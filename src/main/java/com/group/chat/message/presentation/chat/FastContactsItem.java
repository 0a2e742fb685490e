package com.group.chat.message.presentation.chat;

/**
 * The row of the contact list that holds the fast contacts grid.
 */
public interface FastContactsItem {
}
