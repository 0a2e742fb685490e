// Stand-in for the carousel layout manager library's scroll listener: when scrolling stops, brings the nearest item to the centre.
package com.azoft.carousellayoutmanager;

import androidx.recyclerview.widget.RecyclerView;

public class CenterScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager() instanceof CarouselLayoutManager) {
            int distance = ((CarouselLayoutManager) recyclerView.getLayoutManager()).offsetToCenter();
            if (distance == 0) return;
            if (((CarouselLayoutManager) recyclerView.getLayoutManager()).orientation == CarouselLayoutManager.HORIZONTAL) {
                recyclerView.smoothScrollBy(distance, 0);
            } else {
                recyclerView.smoothScrollBy(0, distance);
            }
        }
    }
}
