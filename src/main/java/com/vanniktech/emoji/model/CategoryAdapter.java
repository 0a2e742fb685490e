/*
 * Lists GIF categories as square grid tiles showing a name overlay. If it starts with no
 * categories, it asks the repository to load them, fills itself and preloads each category's GIF.
 * Tile size comes from the visible window width and orientation, using the same column counts that
 * GifGridView sets for this adapter. A tap on a tile reports the category name through the
 * ErrorListener, which GifGridView's proxy uses to switch to GIFs for that category.
 */
package com.vanniktech.emoji.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vanniktech.emoji.DisplayUtils;
import com.vanniktech.emoji.GifLoader;
import com.vanniktech.emoji.R;
import com.vanniktech.emoji.model.listener.EmojiRepository;
import com.vanniktech.emoji.model.listener.ErrorListener;
import com.vanniktech.emoji.model.listener.ListListener;

import java.util.ArrayList;
import java.util.Collection;

class CategoryAdapter extends ArrayAdapter<Category2> {
    private final GifLoader gifLoader;
    private final ErrorListener errorListener;

    CategoryAdapter(final Context context, final GifLoader gifLoader, final EmojiRepository element, final ErrorListener errorListener, final ArrayList<Category2> gifs) {
        super(context, 0, gifs);
        this.errorListener = errorListener;

        this.gifLoader = gifLoader;

        // Categories are fetched only when none were passed in; a load error leaves the list
        // empty.
        if (gifs.size() == 0) {
            element.loadCategories(new ListListener<Category2>() {
                @Override
                public void onLoaded(ArrayList<Category2> gifs) {
                    setItems(gifs);

                    for (Category2 category : gifs) {
                        // Preloads every loaded category's URL through the loader, so gifLoader
                        // must be non-null when this callback runs.
                        gifLoader.preload(category.getUrl());
                    }
                }

                @Override
                public void onError(String q) {

                }
            });
        }
    }

    @Override
    public View getView(int position, View gifView, ViewGroup parent) {
        final Context context = getContext();
        final Category2 category = getItem(position);

        // A recycled view is reused as is; size, label and click listener are reset below on every
        // call.
        if (gifView == null) {
            gifView = LayoutInflater.from(context).inflate(R.layout.gif_item, parent, false);
        }

        final ViewGroup.LayoutParams layoutParams = gifView.getLayoutParams();

        final Point screenSize = DisplayUtils.getScreenSize(getContext());


        int screenWidth = screenSize.x;

        // For an Activity, the width comes from the window's visible frame, but orientation is
        // still judged from screenSize.
        if (getContext() instanceof Activity) {
            Rect rectangle = new Rect();
            Window window = ((Activity) getContext()).getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            screenWidth = rectangle.width();
        }

        int dimen = 0;

        // The cast applies to getDimension before the multiplication. Example: width 1080 and
        // padding 8 give (1080 - 32) / 3 = 349 in portrait, or (1080 - 32) / 5 = 209 in landscape.
        if (screenSize.x > screenSize.y) { // landscape
            dimen = (screenWidth - (int) context.getResources().getDimension(R.dimen.gif_padding) * 4) / 5;
        } else { // portrait
            dimen = (screenWidth - (int) context.getResources().getDimension(R.dimen.gif_padding) * 4) / 3;
        }

        // Height equals width, so category tiles are square.
        layoutParams.width = dimen;
        layoutParams.height = dimen;
        gifView.requestLayout();

        final ImageView gifImageView = (ImageView) gifView.findViewById(R.id.gif_image);
        View overlayView = gifView.findViewById(R.id.overlay_view);
        TextView label = (TextView) gifView.findViewById(R.id.category_text);
        overlayView.setVisibility(View.VISIBLE);
        label.setVisibility(View.VISIBLE);

        label.setText(category.getName());

        // Each bind installs a new listener capturing this position's category, so a recycled view
        // reports its current category.
        gifImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorListener.onError(category.getName());
            }
        });

        // Without a loader the image view keeps whatever content it already had.
        if (gifLoader != null) {
            gifLoader.load(category.getUrl(), gifImageView);
        }

        return gifView;
    }

    /**
     * Replaces the whole list and then refreshes the grid.
     */
    void setItems(final Collection<Category2> gifs) {
        clear();
        addAll(gifs);
        notifyDataSetChanged();
    }
}
