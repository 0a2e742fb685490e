// Stand-in for the carousel layout manager library: lays items out in a row around a centred one, shaped by a post-layout listener.
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CarouselLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    final int orientation;
    private final boolean circle;
    private int maxVisibleItems = 2;
    private int itemSize;
    private int scroll;
    private int centerItem = -1;
    private int pendingPosition = -1;
    private RecyclerView view;
    private PostLayoutListener postLayoutListener;
    private OnCenterItemSelectionListener selectionListener;

    public CarouselLayoutManager(int orientation) {
        this(orientation, false);
    }

    /** circle: the row wraps round, so the first item follows the last. */
    public CarouselLayoutManager(int orientation, boolean circle) {
        this.orientation = orientation;
        this.circle = circle;
    }

    public void a(PostLayoutListener listener) {
        postLayoutListener = listener;
        requestLayout();
    }

    public void a(OnCenterItemSelectionListener listener) {
        selectionListener = listener;
    }

    /** How many items show on each side of the centred one. */
    public void l(int count) {
        maxVisibleItems = count;
        requestLayout();
    }

    /** Centres the item at position. */
    public void k(int position) {
        scrollToPosition(position);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        this.view = view;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        int distance = position * itemSize - scroll;
        if (orientation == HORIZONTAL) recyclerView.smoothScrollBy(distance, 0);
        else recyclerView.smoothScrollBy(0, distance);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler, state);
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0 || itemSize == 0) return 0;
        int target = circle ? scroll + delta : Math.max(0, Math.min(scroll + delta, (getItemCount() - 1) * itemSize));
        int moved = target - scroll;
        scroll = target;
        onLayoutChildren(recycler, state);
        return moved;
    }

    /** Distance to scroll to bring the nearest item to the centre. */
    int offsetToCenter() {
        return itemSize == 0 ? 0 : Math.round((float) scroll / itemSize) * itemSize - scroll;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = getItemCount();
        if (count == 0) return;
        if (itemSize == 0) {
            View first = recycler.getViewForPosition(0);
            measureChildWithMargins(first, 0, 0);
            itemSize = orientation == HORIZONTAL ? getDecoratedMeasuredWidth(first) : getDecoratedMeasuredHeight(first);
            recycler.recycleView(first);
            if (itemSize == 0) return;
        }
        if (pendingPosition >= 0) {
            scroll = pendingPosition * itemSize;
            pendingPosition = -1;
        }
        float center = (float) scroll / itemSize;
        int middle = Math.round(center);
        int side = Math.min(maxVisibleItems, circle ? (count - 1) / 2 : count);
        for (int slot = middle - side; slot <= middle + side; slot++) {
            int position = circle ? Math.floorMod(slot, count) : slot;
            if (position < 0 || position >= count) continue;
            View child = recycler.getViewForPosition(position);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = getDecoratedMeasuredWidth(child);
            int height = getDecoratedMeasuredHeight(child);
            float distance = slot - center;
            int left, top;
            if (orientation == HORIZONTAL) {
                left = Math.round(getWidth() / 2f - width / 2f + distance * itemSize);
                top = (getHeight() - height) / 2;
            } else {
                left = (getWidth() - width) / 2;
                top = Math.round(getHeight() / 2f - height / 2f + distance * itemSize);
            }
            layoutDecorated(child, left, top, left + width, top + height);
            if (postLayoutListener != null) {
                ItemTransformation transformation = postLayoutListener.transformChild(child, distance, orientation);
                child.setScaleX(transformation.scaleX);
                child.setScaleY(transformation.scaleY);
                child.setTranslationX(transformation.translationX);
                child.setTranslationY(transformation.translationY);
            }
        }
        int selected = Math.floorMod(middle, count);
        if (selected != centerItem) {
            centerItem = selected;
            if (selectionListener != null && view != null) view.post(() -> selectionListener.a(selected));
        }
    }

    /** Shapes each item after layout by its distance, in items, from the centre. */
    public interface PostLayoutListener {
        ItemTransformation transformChild(View child, float itemPositionToCenterDistance, int orientation);
    }

    /** The item in the centre changed. */
    public interface OnCenterItemSelectionListener {
        void a(int adapterPosition);
    }
}
