/*
 * A GridView that switches between a category grid and a GIF grid. setup builds both adapters,
 * starts on categories and routes a category tap through a proxy that switches to GIFs and loads
 * that category. setupGifs builds only the GIF adapter and shows trending. updateColumns must run
 * after each adapter change, because each adapter sizes tiles for a fixed column count. An
 * optional scroll listener reports the scroll direction to a VisibilityListener.
 */
package com.vanniktech.emoji.model;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.vanniktech.emoji.DisplayUtils;
import com.vanniktech.emoji.GifLoader;
import com.vanniktech.emoji.R;
import com.vanniktech.emoji.model.listener.EmojiListener;
import com.vanniktech.emoji.model.listener.EmojiRepository;
import com.vanniktech.emoji.model.listener.ErrorListener;
import com.vanniktech.emoji.ui.VisibilityListener;

import java.util.ArrayList;

public class GifGridView extends GridView {
    protected GifAdapter gifAdapter;
    protected CategoryAdapter categoryAdapter;

    /**
     * Last query passed to search; used to skip repeated identical queries.
     */
    private String q;
    private VisibilityListener visibilityListener;

    /**
     * Padding is twice gif_padding on every side.
     */
    public GifGridView(final Context context) {
        super(context);
        int padding = (int) context.getResources().getDimension(R.dimen.gif_padding) * 2;
        setPadding(padding, padding, padding, padding);
        setClipToPadding(true);
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Column counts are 5/3 for categories and 3/2 for GIFs in landscape/portrait, matching each
     * adapter's width divisor; both adapters are refreshed so their tiles are resized.
     */
    private void updateColumns() {
        final Point screenSize = DisplayUtils.getScreenSize(getContext());
        if (screenSize.x > screenSize.y) { // landscape
            if (getAdapter() instanceof CategoryAdapter) {
                setNumColumns(5);
            } else if (getAdapter() instanceof GifAdapter) {
                setNumColumns(3);
            }

            if (gifAdapter != null) {
                gifAdapter.notifyDataSetChanged();
            }

            if (categoryAdapter != null) {
                categoryAdapter.notifyDataSetChanged();
            }
        } else { // portrait
            if (getAdapter() instanceof CategoryAdapter) {
                setNumColumns(3);
            } else if (getAdapter() instanceof GifAdapter) {
                setNumColumns(2);
            }

            if (gifAdapter != null) {
                gifAdapter.notifyDataSetChanged();
            }

            if (categoryAdapter != null) {
                categoryAdapter.notifyDataSetChanged();
            }
        }
    }

    public void refresh() {
        updateColumns();
    }

    /**
     * Returns false, changing nothing, unless the GIF adapter is showing.
     */
    public boolean switchToCategories() {
        boolean switched = getAdapter() instanceof GifAdapter;
        if (switched) {
            setAdapter(categoryAdapter);
            updateColumns();
        }
        return switched;
    }

    /**
     * Direction is judged from the first visible item's index, or from its top offset when the
     * index is unchanged: top growing means scrolling up (false), shrinking means down (true).
     */
    public void attachScrollListener() {
        super.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int lastFirstVisibleItem;
            private int lastTop;

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                if (GifGridView.this.visibilityListener != null) {
                    final View current = view.getChildAt(0);
                    // With no children the offset is taken as 0.
                    final int top = current == null ? 0 : current.getTop();
                    if (firstVisibleItem == lastFirstVisibleItem) {
                        if (top > lastTop) {
                            GifGridView.this.visibilityListener.onVisibilityChanged(false); // up
                        } else if (top < lastTop) {
                            GifGridView.this.visibilityListener.onVisibilityChanged(true); // down
                        }
                    } else {
                        if (firstVisibleItem < lastFirstVisibleItem) {
                            GifGridView.this.visibilityListener.onVisibilityChanged(false); // scrolling up
                        } else {
                            GifGridView.this.visibilityListener.onVisibilityChanged(true); // scrolling down
                        }
                    }
                    // Stored only while a listener is set, so the first callback after one is
                    // attached compares against stale or zero values.
                    lastFirstVisibleItem = firstVisibleItem;
                    lastTop = top;
                }
            }

        });
    }

    /**
     * Recents fill the adapter first, but search("") then clears them and loads "trending".
     */
    public GifGridView setupGifs(final View emptyView, final GifLoader gifLoader, final EmojiRepository repository, final EmojiListener emojiListener) {
        final ArrayList<Emoji> recents = Emoji.fromIds(repository.getRecents());

        gifAdapter = new GifAdapter(getContext(), emptyView, gifLoader, repository, emojiListener, recents);

        setAdapter(gifAdapter);
        updateColumns();

        // q starts null, so "" never matches it and always triggers the trending load here.
        search("");

        return this;
    }

    public boolean isShowingCategories() {
        return getAdapter() instanceof CategoryAdapter;
    }

    /**
     * Returns this for chaining; visibilityListener may be null, in which case scroll callbacks do
     * nothing.
     */
    public GifGridView setup(final GifLoader gifLoader, final EmojiRepository repository, final ErrorListener errorListener, final EmojiListener emojiListener, final VisibilityListener visibilityListener) {
        final ArrayList<Emoji> recents = Emoji.fromIds(repository.getRecents());
        final ArrayList<Category2> categories = repository.getCategories();
        // A category tap arrives here, switches to the GIF grid, loads that category's variants,
        // then notifies the caller's listener if present.
        final ErrorListener errorListenerProxy = new ErrorListener() {
            @Override
            public void onError(String q) {
                setAdapter(gifAdapter);
                updateColumns();
                gifAdapter.load(q);
                if (errorListener != null) {
                    errorListener.onError(q);
                }
            }
        };

        categoryAdapter = new CategoryAdapter(getContext(), gifLoader, repository, errorListenerProxy, categories);
        gifAdapter = new GifAdapter(getContext(), null, gifLoader, repository, emojiListener, recents);
        this.visibilityListener = visibilityListener;

        setAdapter(categoryAdapter);
        updateColumns();
        attachScrollListener();

        return this;
    }

    /**
     * Null is never treated as a repeat. Example: q is null at first; search("") stores "" and
     * loads trending, and a second search("") returns early. gifAdapter must already exist.
     */
    public void search(final String q) {
        if (q != null && q.equals(this.q)) {
            return;
        }

        this.q = q;

        if (q == null || q.isEmpty()) {
            gifAdapter.load("trending");
        } else {
            gifAdapter.search(q);
        }
    }

    /**
     * Does nothing before an adapter has been set up.
     */
    public void clearGifs() {
        if (gifAdapter != null) {
            gifAdapter.clear();
        }
    }
}
