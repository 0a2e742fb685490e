// Stand-in for the chat UI library's (chatkit fork) bubble picture view: draws its image with rounded corners and reports its image tag.
package com.stfalcon.chatkit.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.group.chat.message.R;

public class RoundedImageView extends AppCompatImageView {

    private final Path corners = new Path();
    private final RectF bounds = new RectF();
    private e_2 tagHandler;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageTagHandler(e_2 handler) {
        tagHandler = handler;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (tagHandler != null && tag() != null) tagHandler.b(tag());
    }

    @Override
    protected void onDetachedFromWindow() {
        if (tagHandler != null && tag() != null) tagHandler.a(tag());
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable == null && tagHandler != null && tag() != null) tagHandler.c(tag());
        super.setImageDrawable(drawable);
    }

    private String tag() {
        Object tag = getTag(R.id.image_tag);
        return tag instanceof String ? (String) tag : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 12 * getResources().getDisplayMetrics().density;
        bounds.set(0, 0, getWidth(), getHeight());
        corners.reset();
        corners.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(corners);
        super.onDraw(canvas);
        canvas.restore();
    }

    /** Told when the picture under the view's image tag is shown (b), gone from screen (a) or cleared (c). */
    public interface e_2 {
        void a(String url);

        void b(String url);

        void c(String url);
    }
}
