package com.group.chat.message.presentation.chat;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vanniktech.emoji.GifLoader;
import com.vanniktech.emoji.model.Emoji;
import com.vanniktech.emoji.model.listener.ListListener;

import java.util.ArrayList;

/**
 * The sticker row of the search tab: the stickers found for the search. With none found, tapping
 * the "no results" text puts the search in the input instead.
 */
public class StickerSearchAdapter extends RecyclerView.Adapter<StickerSearchAdapter.ViewHolder> {

    public interface StickerSelectListener {
        /** A sticker was picked: its address and type. */
        void onStickerSelected(String url, String mimeType);

        /** Nothing matched: the search text itself is offered. */
        void onSearchSuggestion(String query);
    }

    private final Context context;
    private final TextView noResultsText;
    private final ChatScreen presenter;
    private final ArrayList<String> stickers = new ArrayList<>();
    private final StickerSelectListener listener;
    private final GifLoader loader;
    private String query = "";

    public StickerSearchAdapter(Context context, TextView noResultsText, ChatScreen presenter, ArrayList<String> stickers,
                                StickerSelectListener listener, GifLoader loader) {
        this.context = context;
        this.noResultsText = noResultsText;
        this.presenter = presenter;
        this.listener = listener;
        this.loader = loader;
        if (stickers != null) this.stickers.addAll(stickers);
    }

    /** Looks up stickers for query; a late answer to an older query is dropped. */
    public void search(final String query) {
        this.query = query == null ? "" : query;
        final String asked = this.query;
        presenter.searchStickers(asked, new ListListener<String>() {
            @Override
            public void onError(String error) {
                show(asked, null);
            }

            @Override
            public void onLoaded(ArrayList<String> ids) {
                show(asked, ids);
            }
        });
    }

    public void clear() {
        query = "";
        stickers.clear();
        notifyDataSetChanged();
    }

    private void show(final String asked, final ArrayList<String> ids) {
        noResultsText.post(() -> {
            if (!asked.equals(query)) return;
            stickers.clear();
            for (Emoji sticker : Emoji.fromIds(ids)) stickers.add(sticker.getUrl());
            notifyDataSetChanged();
            boolean none = stickers.isEmpty();
            noResultsText.setVisibility(none ? View.VISIBLE : View.GONE);
            noResultsText.setOnClickListener(none && !asked.trim().isEmpty() ? view -> listener.onSearchSuggestion(asked) : null);
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(image);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String url = stickers.get(position);
        loader.load(url, holder.image);
        holder.image.setOnClickListener(view -> listener.onStickerSelected(url, "image/gif"));
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
