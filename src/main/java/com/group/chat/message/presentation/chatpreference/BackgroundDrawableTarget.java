/*
 * Glide target that installs a loaded drawable as the background of the given view, not as its
 * image content; failed or cleared loads leave whatever background is already set.
 */
package com.group.chat.message.presentation.chatpreference;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

public class BackgroundDrawableTarget extends CustomViewTarget<View, Drawable> {
    public BackgroundDrawableTarget(WallpaperPagerAdapter wallpaperPagerAdapter, View view) {
        super(view);
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        // ViewCompat picks the background setter that the running API level supports.
        ViewCompat.setBackground(view, resource);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {}

    @Override
    protected void onResourceCleared(Drawable drawable) {}
}
