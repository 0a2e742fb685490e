// Stand-in for the blur library's (BlurKit fork) layout: draws its children over a blurred copy of the view behind it, a loaded image, and a tint.
package io.alterac.blurkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class BlurLayout extends FrameLayout {

    private static final int SCALE = 8;
    private static final float FAST = 2000f;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int[] progress = new int[1];
    private View source;
    private Bitmap blurred;
    private int tint;
    private boolean paused;
    private boolean forceBlur;
    private float velocity;
    private int blurredAtOffset;
    private k_2 scrollRequester;
    private j_2 layoutListener;

    public BlurLayout(Context context) {
        this(context, null);
    }

    public BlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** A blurred copy of bitmap, made by shrinking it and drawing it back at full size. */
    public static Bitmap a(Bitmap bitmap) {
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / SCALE), Math.max(1, bitmap.getHeight() / SCALE), true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    /** Tint laid over the blur. */
    public void a(int color) {
        tint = color;
        invalidate();
    }

    /** The view whose content is blurred behind this layout. */
    public void a(View view) {
        source = view;
        b();
    }

    /** Detaches the blurred view. */
    public void e() {
        source = null;
        blurred = null;
        invalidate();
    }

    /** Shows the image file blurred behind the children; loader puts it on this view as its background. */
    public void a(String file, h_2 loader) {
        loader.a(this, file, progress, getWidth(), getHeight());
    }

    /** Removes the loaded image. */
    public void a() {
        setBackground(null);
    }

    /** Removes the loaded image and the blur made so far. */
    public void f() {
        a();
        b();
    }

    /** Makes the next draw blur the view behind again. */
    public void b() {
        blurred = null;
        invalidate();
    }

    /** Stops blurring the view behind. */
    public void c() {
        paused = true;
        invalidate();
    }

    /** Blurs the view behind again. */
    public void g() {
        paused = false;
        invalidate();
    }

    public void i() {
        invalidate();
    }

    /** While the view behind moves fast, the last blur is kept. */
    public void setVelocity(float velocity) {
        this.velocity = velocity;
    }

    public void setForceBlur(boolean force) {
        forceBlur = force;
    }

    public void setScrollRequester(k_2 requester) {
        scrollRequester = requester;
    }

    public void setOnLayoutCompleteListener(j_2 listener) {
        layoutListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (source != null && !paused && getWidth() > 0 && getHeight() > 0
                && (layoutListener == null || layoutListener.a())) {
            int offset = scrollRequester != null ? scrollRequester.a() : 0;
            if (blurred == null || forceBlur || (offset != blurredAtOffset && Math.abs(velocity) < FAST)) {
                blurBehind();
                blurredAtOffset = offset;
                forceBlur = false;
            }
            canvas.drawBitmap(blurred, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        }
        if (tint != 0) canvas.drawColor((tint & 0x00FFFFFF) | 0xB0000000);
        super.dispatchDraw(canvas);
    }

    private void blurBehind() {
        int[] mine = new int[2];
        int[] theirs = new int[2];
        getLocationInWindow(mine);
        source.getLocationInWindow(theirs);
        blurred = Bitmap.createBitmap(Math.max(1, getWidth() / SCALE), Math.max(1, getHeight() / SCALE), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blurred);
        canvas.scale(1f / SCALE, 1f / SCALE);
        canvas.translate(theirs[0] - mine[0], theirs[1] - mine[1]);
        source.draw(canvas);
    }

    /** Loads file blurred into target at width x height, counting its progress in progress[0]. */
    public interface h_2 {
        void a(View target, String file, int[] progress, int width, int height);
    }

    /** Whether the view behind is laid out and may be blurred now. */
    public interface j_2 {
        boolean a();
    }

    /** How far the view behind has scrolled. */
    public interface k_2 {
        int a();
    }
}
