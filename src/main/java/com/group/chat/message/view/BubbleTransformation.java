package com.group.chat.message.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.stfalcon.chatkit.commons.ImageLoader;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Shapes a picture as a message bubble: scaled to the bubble width, corners rounded, and the
 * corner on the sender's side kept small for incoming and outgoing bubbles.
 */
public class BubbleTransformation extends BitmapTransformation {

    private static final String ID = "com.group.chat.message.view.BubbleTransformation";

    private final int radius;
    private final int width;
    private final ImageLoader.a_2 side;

    public BubbleTransformation(int radius, int width, ImageLoader.a_2 side) {
        this.radius = radius;
        this.width = width;
        this.side = side;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
        int targetWidth = width > 0 ? width : source.getWidth();
        int targetHeight = Math.max(1, Math.round(source.getHeight() * (targetWidth / (float) source.getWidth())));
        Bitmap scaled = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
        Bitmap result = pool.get(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        float r = radius;
        float tail = radius / 4f;
        float bottomLeft = side == ImageLoader.a_2.INCOMING ? tail : r;
        float bottomRight = side == ImageLoader.a_2.OUTGOING ? tail : r;
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, targetWidth, targetHeight),
                new float[]{r, r, r, r, bottomRight, bottomRight, bottomLeft, bottomLeft}, Path.Direction.CW);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawPath(path, paint);
        if (scaled != source) scaled.recycle();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BubbleTransformation && ((BubbleTransformation) o).radius == radius
                && ((BubbleTransformation) o).width == width && ((BubbleTransformation) o).side == side;
    }

    @Override
    public int hashCode() {
        return (ID + radius + "," + width + "," + side).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius + "," + width + "," + side).getBytes(Charset.forName("UTF-8")));
    }
}
