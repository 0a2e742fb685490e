// Stand-in for the colour picker library's view: a hue/saturation wheel and a brightness bar that report the colour touched.
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.group.chat.message.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ColorPickerView extends View {

    private static final int[] HUES = {Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED};

    private final float[] hsv = {0f, 0f, 1f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ColorObserver> observers = new ArrayList<>();
    private ColorListener colorListener;
    private int alpha = 255;
    private boolean alphaEnabled = true;
    private boolean brightnessEnabled = true;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The picker sheet: this view, a colour preview, a hex field and cancel/OK buttons. */
    public static View a(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.colorpicker_sheet, null);
    }

    /** The colour as six hex digits, e.g. FF8800. */
    public static String a(int color) {
        return String.format(Locale.US, "%06X", color & 0xFFFFFF);
    }

    /** Told of every change: by the user or by a set call, and whether the touch ended. */
    public void b(ColorObserver observer) {
        observers.add(observer);
    }

    /** Told of colours the user picks. */
    public void setColorListener(ColorListener listener) {
        colorListener = listener;
    }

    public void setEnabledAlpha(boolean enabled) {
        alphaEnabled = enabled;
    }

    public void setEnabledBrightness(boolean enabled) {
        brightnessEnabled = enabled;
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(alphaEnabled ? alpha : 255, hsv);
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        alpha = Color.alpha(color);
        changed(false, true);
    }

    public void setInitialColor(int color) {
        setColor(color);
    }

    private void changed(boolean fromUser, boolean finished) {
        invalidate();
        for (ColorObserver observer : observers) observer.onColor(getColor(), fromUser, finished);
        if (fromUser && colorListener != null) colorListener.onColorSelected(getColor());
    }

    private float barHeight() {
        return brightnessEnabled ? getHeight() / 8f : 0f;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight() - barHeight() * 1.5f) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = radius();
        paint.setShader(new ComposeShader(new SweepGradient(cx, cy, HUES, null),
                new RadialGradient(cx, cy, radius(), Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP), PorterDuff.Mode.SRC_OVER));
        canvas.drawCircle(cx, cy, radius(), paint);
        paint.setShader(null);
        paint.setColor(Color.argb(Math.round(255 * (1 - hsv[2])), 0, 0, 0));
        canvas.drawCircle(cx, cy, radius(), paint);
        double angle = Math.toRadians(-hsv[0]);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(cx + (float) Math.cos(angle) * hsv[1] * radius(), cy + (float) Math.sin(angle) * hsv[1] * radius(), 12, paint);
        paint.setStyle(Paint.Style.FILL);
        if (brightnessEnabled) {
            float top = getHeight() - barHeight();
            paint.setShader(new LinearGradient(0, 0, getWidth(), 0, Color.BLACK, Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f}), Shader.TileMode.CLAMP));
            canvas.drawRect(0, top, getWidth(), getHeight(), paint);
            paint.setShader(null);
            paint.setColor(Color.WHITE);
            canvas.drawRect(hsv[2] * getWidth() - 3, top, hsv[2] * getWidth() + 3, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (brightnessEnabled && y >= getHeight() - barHeight()) {
            hsv[2] = Math.max(0f, Math.min(1f, x / getWidth()));
        } else {
            float dx = x - getWidth() / 2f;
            float dy = y - radius();
            hsv[0] = (float) ((Math.toDegrees(-Math.atan2(dy, dx)) + 360) % 360);
            hsv[1] = (float) Math.min(1, Math.hypot(dx, dy) / radius());
        }
        int action = event.getActionMasked();
        changed(true, action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL);
        return true;
    }

    public interface ColorObserver {
        void onColor(int color, boolean fromUser, boolean finished);
    }

    public interface ColorListener {
        void onColorSelected(int color);
    }
}
