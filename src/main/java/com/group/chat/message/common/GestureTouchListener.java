package com.group.chat.message.common;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns vertical flings on a view into onSwipeUp / onSwipeDown. With consumeTouches false the
 * view still gets its own clicks, scrolls and cursor moves.
 */
public class GestureTouchListener implements View.OnTouchListener {

    private static final int SWIPE_DISTANCE_DP = 40;

    private final GestureDetector detector;
    private final boolean consumeTouches;

    public GestureTouchListener(Context context, boolean consumeTouches) {
        this.consumeTouches = consumeTouches;
        final float minDistance = SWIPE_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                if (down == null || up == null) return false;
                float dy = up.getY() - down.getY();
                if (Math.abs(dy) < minDistance || Math.abs(dy) < Math.abs(up.getX() - down.getX())) return false;
                if (dy < 0) {
                    onSwipeUp();
                } else {
                    onSwipeDown();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        return consumeTouches && handled;
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }
}
