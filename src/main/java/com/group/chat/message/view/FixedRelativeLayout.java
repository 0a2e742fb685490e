package com.group.chat.message.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Chat content root whose background image keeps the size it was given (the screen size), drawn
 * from the top, so the picture neither stretches nor moves when the keyboard shrinks the layout.
 */
public class FixedRelativeLayout extends RelativeLayout {

    private Drawable backgroundImage;

    public FixedRelativeLayout(Context context) {
        super(context);
    }

    public FixedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A null drawable, or a size below 1, removes the image. */
    public void setBackgroundImage(Drawable drawable, int width, int height) {
        backgroundImage = width > 0 && height > 0 ? drawable : null;
        if (backgroundImage != null) backgroundImage.setBounds(0, 0, width, height);
        setWillNotDraw(backgroundImage == null && getBackground() == null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (backgroundImage != null) backgroundImage.draw(canvas);
        super.onDraw(canvas);
    }
}
