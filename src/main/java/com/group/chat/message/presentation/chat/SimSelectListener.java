package com.group.chat.message.presentation.chat;

/**
 * The chat head screen's name for the SIM chooser listener.
 */
public interface SimSelectListener extends SimChooserListener {
}
