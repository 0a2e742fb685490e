package com.belmelin.bulent.smartimageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;

/**
 * One tile image of SmartImageViewLayout, loaded from a URL or content URI through Glide.
 */
public class SmartImageView extends AppCompatImageView {

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Keeps the drawable already shown as the placeholder while the image loads.
     */
    public void loadImage(String url, RequestListener<Drawable> listener) {
        Glide.with(getContext()).load(url).placeholder(getDrawable()).listener(listener).into(this);
    }

    /**
     * Cancels a pending load and drops the loaded image.
     */
    public void clearImage() {
        Glide.with(getContext()).clear(this);
    }
}
