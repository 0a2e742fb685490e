// Stand-in for the discrete scroll view library's carousel: a horizontal list that snaps an item to the centre and reports the centred item.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

public class CarousalRecyclerView extends RecyclerView {

    private SnapHelper snapHelper;
    private int transitionMillis = 150;
    private int current = NO_POSITION;
    private c_2<ViewHolder> itemListener;
    private b_2 scrollListener;
    private com.yarolegovich.discretescrollview.e.c_2 transformer;

    public CarousalRecyclerView(Context context) {
        this(context, null);
    }

    public CarousalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        setSlideOnFling(false);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (itemListener == null) return;
                if (newState == SCROLL_STATE_DRAGGING) itemListener.a(holder(current), current);
                if (newState != SCROLL_STATE_IDLE || centredChild() == null) return;
                int centred = getChildAdapterPosition(centredChild());
                itemListener.b(holder(centred), centred);
                if (centred != current && centred != NO_POSITION) {
                    current = centred;
                    itemListener.c(holder(centred), centred);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                transform();
                View child = centredChild();
                if (scrollListener == null || child == null || child.getWidth() == 0) return;
                float shift = (getWidth() / 2f - (child.getLeft() + child.getRight()) / 2f) / child.getWidth();
                int from = getChildAdapterPosition(child);
                int to = dx > 0 ? from + 1 : from - 1;
                scrollListener.a(shift, from, to, holder(from), holder(to));
            }
        });
    }

    /** true: a fling may pass several items; false: one item per fling. */
    public void setSlideOnFling(boolean slide) {
        if (snapHelper != null) snapHelper.attachToRecyclerView(null);
        snapHelper = slide ? new LinearSnapHelper() : new PagerSnapHelper();
        snapHelper.attachToRecyclerView(this);
    }

    /** Duration of a scroll to another item. */
    public void setItemTransitionTimeMillis(int millis) {
        transitionMillis = millis;
    }

    public void a(b_2 listener) {
        scrollListener = listener;
    }

    @SuppressWarnings("unchecked")
    public void a(c_2<?> listener) {
        itemListener = (c_2<ViewHolder>) listener;
    }

    public void setItemTransformer(com.yarolegovich.discretescrollview.e.c_2 transformer) {
        this.transformer = transformer;
        transform();
    }

    @Override
    public void smoothScrollToPosition(int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int calculateTimeForScrolling(int dx) {
                return transitionMillis;
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }
        };
        scroller.setTargetPosition(position);
        getLayoutManager().startSmoothScroll(scroller);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        transform();
        if (current == NO_POSITION && itemListener != null && centredChild() != null) {
            current = getChildAdapterPosition(centredChild());
            post(() -> itemListener.c(holder(current), current));
        }
    }

    private void transform() {
        if (transformer == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getWidth() == 0) continue;
            transformer.a(child, ((child.getLeft() + child.getRight()) / 2f - getWidth() / 2f) / child.getWidth());
        }
    }

    private View centredChild() {
        View best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - getWidth() / 2f);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    private ViewHolder holder(int position) {
        return position == NO_POSITION ? null : findViewHolderForAdapterPosition(position);
    }

    /** The scroll between two items: shift is how far, in items, the centre has moved. */
    public interface b_2 {
        void a(float shift, int currentPosition, int newPosition, ViewHolder currentHolder, ViewHolder newHolder);
    }

    /** a: a scroll starts from the centred item; b: a scroll ended on it; c: another item is centred. */
    public interface c_2<T extends ViewHolder> {
        void a(T holder, int position);

        void b(T holder, int position);

        void c(T holder, int position);
    }
}
