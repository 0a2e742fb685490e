/*
 * Extends RecyclerView so that it takes over a touch gesture only after the finger has moved past
 * a touch-slop distance along an axis its layout manager can scroll. Until then, child views keep
 * the gesture. onInterceptTouchEvent records where the active pointer went down, then compares
 * later moves against that point and against touchSlop. setScrollingTouchSlop keeps touchSlop in
 * step with RecyclerView's own slop setting.
 */
package com.vanniktech.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.recyclerview.widget.RecyclerView;

public class NestedRecyclerView extends RecyclerView {
    /**
     * Pointer whose movement is measured; -1 until the first ACTION_DOWN.
     */
    private int activePointerId = -1;
    private int initialX;
    private int initialY;

    /**
     * Distance in pixels a pointer must move before this view intercepts; set from the scaled
     * default slop in the constructor and changed by setScrollingTouchSlop.
     */
    private int touchSlop;

    public interface ScrollDirectionListener {

    }

    public NestedRecyclerView(Context context) {
        this(context, null);
    }

    public NestedRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        touchSlop = viewConfiguration.getScaledTouchSlop();
    }

    public void setScrollDirectionListener(ScrollDirectionListener scrollDirectionListener) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // A new down or pointer-down resets the reference point, so each drag is measured from
        // where its latest pointer landed; adding 0.5f before the int cast rounds to the nearest
        // pixel.
        final int action = e.getActionMasked();
        final int actionIndex = e.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = e.getPointerId(0);
                initialX = (int) (e.getX() + 0.5f);
                initialY = (int) (e.getY() + 0.5f);
                return super.onInterceptTouchEvent(e);
            case MotionEventCompat.ACTION_POINTER_DOWN:
                activePointerId = e.getPointerId(actionIndex);
                initialX = (int) (MotionEventCompat.getX(e, actionIndex) + 0.5f);
                initialY = (int) (MotionEventCompat.getY(e, actionIndex) + 0.5f);
                return super.onInterceptTouchEvent(e);

            case MotionEvent.ACTION_MOVE: {
                final int index = MotionEventCompat.findPointerIndex(e, activePointerId);
                // The tracked pointer is not in this event, so the move is not intercepted.
                if (index < 0) {
                    return false;
                }

                final int x = (int) (e.getX(index) + 0.5f);
                final int y = (int) (e.getY(index) + 0.5f);

                // Once RecyclerView is already dragging, its own handling decides and the slop
                // test is skipped.
                if (getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
                    final int dx = x - initialX;
                    final int dy = y - initialY;

                    boolean startScroll = false;

                    // When both axes can scroll, the dominant-axis check is bypassed. Example with
                    // touchSlop 8 and a vertical-only layout: dx=10, dy=3 fails here because the
                    // layout cannot scroll horizontally, and fails below because 3 is not more
                    // than 8, so the child keeps the move.
                    if (getLayoutManager().canScrollHorizontally() && Math.abs(dx) > touchSlop && (Math.abs(dx) >= Math.abs(dy) || getLayoutManager().canScrollVertically())) {
                        startScroll = true;
                    }

                    if (getLayoutManager().canScrollVertically() && Math.abs(dy) > touchSlop && (Math.abs(dy) >= Math.abs(dx) || getLayoutManager().canScrollHorizontally())) {
                        startScroll = true;
                    }

                    // Because of the short circuit, super sees this move only when the slop test
                    // passes.
                    return startScroll && super.onInterceptTouchEvent(e);
                }
                return super.onInterceptTouchEvent(e);
            }
        }

        return super.onInterceptTouchEvent(e);
    }


    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        // Constants other than the default and paging slop leave touchSlop unchanged.
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                touchSlop = viewConfiguration.getScaledTouchSlop();
                break;

            case TOUCH_SLOP_PAGING:
                touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(viewConfiguration);
                break;
            default:
                break;
        }
    }
}
