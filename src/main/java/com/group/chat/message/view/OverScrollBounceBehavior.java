package com.group.chat.message.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * Lets a scrolling list be pulled past its top and bounce back, telling its listener how far it is
 * pulled (negative), when it is let go, and whether the pull went far enough to refresh. Every
 * scroll it sees is stamped in lastScrollTime.
 */
public class OverScrollBounceBehavior extends CoordinatorLayout.Behavior<View> {

    /** Pulls this far (px, negative) or further refresh when let go. */
    private static final int REFRESH_OFFSET = -120;
    private static final long SNAP_BACK_MILLIS = 200;

    public static long lastScrollTime;

    private OverScrollListener listener;
    private int overScroll;

    public interface OverScrollListener {
        /** dY: how far the list is pulled; willSnap: it was let go and goes back now. */
        boolean onOverScrolled(int dY, boolean willSnap);

        void onSnapBack(long duration);

        void onRefreshTriggered();

        void cancel();

        void onReleased();
    }

    public OverScrollBounceBehavior() {
    }

    public OverScrollBounceBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOverScrollListener(OverScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, View child, View directTarget, View target, int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0 && type == ViewCompat.TYPE_TOUCH;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout parent, View child, View target, int dx, int dy, int[] consumed, int type) {
        lastScrollTime = System.currentTimeMillis();
        if (overScroll < 0 && dy > 0) {
            int used = Math.min(dy, -overScroll);
            consumed[1] = used;
            pull(child, overScroll + used);
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout parent, View child, View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        lastScrollTime = System.currentTimeMillis();
        if (dyUnconsumed < 0) {
            pull(child, overScroll + dyUnconsumed / 2);
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout parent, View child, View target, int type) {
        if (overScroll == 0) {
            return;
        }
        boolean refresh = overScroll <= REFRESH_OFFSET;
        if (listener != null) {
            listener.onReleased();
            listener.onOverScrolled(overScroll, true);
            if (refresh) listener.onRefreshTriggered();
            else listener.cancel();
        }
        overScroll = 0;
        child.animate().translationY(0).setDuration(SNAP_BACK_MILLIS).start();
    }

    private void pull(View child, int offset) {
        overScroll = Math.min(0, offset);
        child.setTranslationY(-overScroll);
        if (listener != null) listener.onOverScrolled(overScroll, false);
    }
}
