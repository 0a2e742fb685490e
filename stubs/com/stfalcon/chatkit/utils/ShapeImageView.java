// Stand-in for the chat UI library's (chatkit fork) round avatar view: draws its image clipped to a circle.
package com.stfalcon.chatkit.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ShapeImageView extends AppCompatImageView {

    private final Path circle = new Path();
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShapeImageView(Context context) {
        super(context);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colour drawn behind the image inside the circle; 0 draws none. */
    public void setCircleBackgroundColor(int color) {
        fill.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        if (fill.getColor() != 0) canvas.drawPath(circle, fill);
        super.onDraw(canvas);
        canvas.restore();
    }
}
