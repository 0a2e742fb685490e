package com.group.chat.message.presentation.chat;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Puts the blurred strip of the chat background behind a blur layer of the conversation screen.
 */
class BlurViewTarget extends CustomViewTarget<View, Drawable> {
    BlurViewTarget(ChatActivity activity, View view) {
        super(view);
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        ViewCompat.setBackground(view, resource);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {}

    @Override
    protected void onResourceCleared(Drawable drawable) {}
}
