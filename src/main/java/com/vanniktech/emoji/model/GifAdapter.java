/*
 * Shows GIFs in a grid and reloads them from an EmojiRepository for three requests: "trending", a
 * category variant lookup, or a text search. Every request clears the list, bumps searchGeneration
 * and fetches asynchronously. A callback adds results only if no newer request has started since.
 * Tiles have a fixed height and a width from the visible window width and orientation, and a tap
 * reports the Emoji to the EmojiListener.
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

import com.vanniktech.emoji.DisplayUtils;
import com.vanniktech.emoji.GifLoader;
import com.vanniktech.emoji.R;
import com.vanniktech.emoji.model.listener.EmojiListener;
import com.vanniktech.emoji.model.listener.EmojiRepository;
import com.vanniktech.emoji.model.listener.ListListener;

import java.util.ArrayList;

class GifAdapter extends ArrayAdapter<Emoji> {
    private final View emptyView;
    private final GifLoader gifLoader;
    private final EmojiListener emojiListener;
    private final EmojiRepository repository;
    /**
     * Incremented by each load or search; callbacks compare against it to drop results from
     * superseded requests.
     */
    private int searchGeneration;

    GifAdapter(final Context context, final View emptyView, final GifLoader gifLoader, final EmojiRepository repository,
               final EmojiListener emojiListener, final ArrayList<Emoji> gifs) {
        super(context, 0, gifs);
        this.emojiListener = emojiListener;
        this.gifLoader = gifLoader;
        this.repository = repository;
        this.emptyView = emptyView;
    }

    @Override
    public View getView(int position, View gifView, ViewGroup parent) {
        final Context context = getContext();
        final Emoji emoji = getItem(position);

        if (gifView == null) {
            gifView = LayoutInflater.from(context).inflate(R.layout.gif_item, parent, false);
        }

        final ViewGroup.LayoutParams layoutParams = gifView.getLayoutParams();

        final Point screenSize = DisplayUtils.getScreenSize(getContext());

        int screenWidth = screenSize.x;

        if (getContext() instanceof Activity) {
            Rect rectangle = new Rect();
            Window window = ((Activity) getContext()).getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            screenWidth = rectangle.width();
        }

        int dimen = 0;

        // Example: width 1080 and padding 8 give (1080 - 32) / 2 = 524 in portrait, or 1048 / 3 =
        // 349 in landscape; these divisors match GifGridView's 2 and 3 columns.
        if (screenSize.x > screenSize.y) { // landscape
            dimen = (screenWidth - (int) context.getResources().getDimension(R.dimen.gif_padding) * 4) / 3;
        } else { // portrait
            dimen = (screenWidth - (int) context.getResources().getDimension(R.dimen.gif_padding) * 4) / 2;
        }

        layoutParams.width = dimen;
        // Height is a fixed dimension, unlike the square category tiles.
        layoutParams.height = (int) context.getResources().getDimension(R.dimen.gif_height);
        gifView.requestLayout();

        final ImageView gifImageView = (ImageView) gifView.findViewById(R.id.gif_image);

        gifImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiListener.onEmojiClicked(emoji);
            }
        });

        if (gifLoader != null) {
            gifLoader.load(emoji.getUrl(), gifImageView);
        }

        return gifView;
    }

    /**
     * q must be non-null. "trending" shows recents; any other value is passed to loadVariants.
     */
    public void load(String q) {
        clear();
        // Example: load("x") takes generation 1 and then search("y") takes 2; when the "x" results
        // arrive, 1 != 2, so they are discarded.
        final int generation = ++searchGeneration;

        if (q.equals("trending")) {
            // Recents held by the repository are shown at once, and loadRecents results are
            // appended after them.
            ArrayList<Emoji> results = Emoji.fromIds(repository.getRecents());

            addAll(results);

            repository.loadRecents(new ListListener<String>() {
                @Override
                public void onLoaded(ArrayList<String> gifs) {
                    if (generation != searchGeneration) {
                        return;
                    }
                    ArrayList<Emoji> results = Emoji.fromIds(gifs);
                    addAll(results);
                    notifyDataSetChanged();
                }

                @Override
                public void onError(String sq) {

                }
            });
        } else {
            repository.loadVariants(q, new ListListener<String>() {
                @Override
                public void onLoaded(ArrayList<String> gifs) {
                    if (generation != searchGeneration) {
                        return;
                    }
                    ArrayList<Emoji> results = Emoji.fromIds(gifs);
                    addAll(results);
                    notifyDataSetChanged();
                }

                @Override
                public void onError(String sq) {

                }
            });
        }

        // Refreshes right away so the cleared list or cached recents show before any callback
        // arrives.
        notifyDataSetChanged();
    }

    /**
     * Unlike load, search also updates emptyView when results arrive.
     */
    public void search(String q) {
        clear();
        final int generation = ++searchGeneration;

        repository.loadEmojis(q, new ListListener<String>() {
            @Override
            public void onLoaded(ArrayList<String> gifs) {
                if (generation != searchGeneration) {
                    return;
                }
                ArrayList<Emoji> results = Emoji.fromIds(gifs);
                addAll(results);
                notifyDataSetChanged();

                // emptyView is touched only on success, so after an error it keeps its previous
                // visibility.
                if (emptyView != null) {
                    emptyView.setVisibility(getCount() > 0 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onError(String sq) {

            }
        });

        notifyDataSetChanged();
    }
}
