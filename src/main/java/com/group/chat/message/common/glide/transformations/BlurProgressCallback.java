package com.group.chat.message.common.glide.transformations;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import io.alterac.blurkit.BlurLayout;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Cuts from an image the strip a blur bar of width x height covers, at the top or the bottom, and
 * blurs it. progress[0] counts the strips made.
 */
public class BlurProgressCallback extends BitmapTransformation {

    public enum BlurPosition {
        TOP, BOTTOM
    }

    private final int width;
    private final int height;
    private final int[] progress;
    private final BlurPosition position;

    public BlurProgressCallback(int width, int height, int[] progress, BlurPosition position) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
        this.progress = progress;
        this.position = position;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The strip keeps the bar's proportions at the image's width.
        int stripHeight = Math.max(1, Math.min(toTransform.getHeight(), height * toTransform.getWidth() / width));
        int top = position == BlurPosition.TOP ? 0 : toTransform.getHeight() - stripHeight;
        Bitmap strip = Bitmap.createBitmap(toTransform, 0, top, toTransform.getWidth(), stripHeight);
        Bitmap blurred = BlurLayout.a(strip);
        if (progress != null && progress.length > 0) progress[0]++;
        return blurred;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(("BlurProgressCallback" + width + "x" + height + position).getBytes(Charset.forName("UTF-8")));
    }
}
