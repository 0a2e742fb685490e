package com.group.chat.message.presentation.chat;

/**
 * A view a contact popup can be anchored to (the contact avatar in the toolbar).
 */
public interface AnchorView {
}
