package com.group.chat.message.presentation.chat;

import android.view.View;

import com.group.chat.message.presentation.chatpreference.BackgroundDrawableTarget;

/**
 * Puts the blurred strip of the chat background behind a blur layer of the conversation screen.
 */
class BlurViewTarget extends BackgroundDrawableTarget {
    BlurViewTarget(ChatActivity activity, View view) {
        super(null, view);
    }
}
