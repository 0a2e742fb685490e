// Stand-in for the toggle switch library's labelled switch: a rounded track with a thumb and an on/off label.
package com.github.angads25.toggle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.angads25.toggle.model.ToggleableView;

public class LabeledSwitch extends ToggleableView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int colorOn = 0xFF3F51B5;
    private String labelOn = "ON";
    private String labelOff = "OFF";
    private float scale = 1f;

    public LabeledSwitch(Context context) {
        this(context, null);
    }

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorOn(int color) {
        colorOn = color;
        invalidate();
    }

    public void setLabelOn(String label) {
        labelOn = label;
        invalidate();
    }

    public void setLabelOff(String label) {
        labelOff = label;
        invalidate();
    }

    /** Size relative to the default 60 x 28 dp. */
    public void setScaleFactor(float factor) {
        scale = factor;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(60 * density * scale), widthMeasureSpec),
                resolveSize(Math.round(28 * density * scale), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2f;
        paint.setColor(!isEnabled() ? Color.LTGRAY : isOn() ? colorOn : Color.GRAY);
        canvas.drawRoundRect(0, 0, getWidth(), height, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float thumbX = isOn() ? getWidth() - radius : radius;
        canvas.drawCircle(thumbX, radius, radius * 0.8f, paint);
        paint.setTextSize(height * 0.4f);
        paint.setTextAlign(Paint.Align.CENTER);
        String label = isOn() ? labelOn : labelOff;
        float labelX = isOn() ? (getWidth() - height) / 2f : (getWidth() + height) / 2f;
        canvas.drawText(label, labelX, radius - (paint.descent() + paint.ascent()) / 2f, paint);
    }
}
