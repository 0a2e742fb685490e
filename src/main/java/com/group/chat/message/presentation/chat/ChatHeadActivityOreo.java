package com.group.chat.message.presentation.chat;

/**
 * The chat head's reply screen on Android 8.0, declared in the manifest without a fixed
 * orientation, which that release refuses for translucent activities.
 */
public class ChatHeadActivityOreo extends ChatHeadActivity {
}
