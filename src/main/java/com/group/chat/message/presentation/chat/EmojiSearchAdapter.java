package com.group.chat.message.presentation.chat;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * The emoji row of the search tab: the default emoji, or those whose names match the search.
 */
public class EmojiSearchAdapter extends RecyclerView.Adapter<EmojiSearchAdapter.ViewHolder> {

    /** An emoji was picked; start and end tell where it goes (the row passes its position). */
    public interface EmojiSelectListener {
        void onEmojiSelected(String emoji, int start, int end);
    }

    private final Context context;
    private final TextView noResultsText;
    private final ChatScreen presenter;
    private final ArrayList<String> emojis = new ArrayList<>();
    private final EmojiSelectListener listener;
    private String query = "";

    public EmojiSearchAdapter(Context context, TextView noResultsText, ChatScreen presenter, ArrayList<String> emojis,
                              EmojiSelectListener listener) {
        this.context = context;
        this.noResultsText = noResultsText;
        this.presenter = presenter;
        this.listener = listener;
        if (emojis != null) this.emojis.addAll(emojis);
    }

    public void setEmojis(ArrayList<String> emojis) {
        query = "";
        show(emojis);
    }

    /** Looks up the emoji named like query; a late answer to an older query is dropped. */
    public void search(final String query) {
        this.query = query;
        presenter.searchEmojis(query, new Observer<ArrayList<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ArrayList<String> found) {
                if (query.equals(EmojiSearchAdapter.this.query)) show(found);
            }

            @Override
            public void onError(Throwable e) {
                if (query.equals(EmojiSearchAdapter.this.query)) show(null);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void clear() {
        query = "";
        emojis.clear();
        notifyDataSetChanged();
    }

    private void show(ArrayList<String> found) {
        emojis.clear();
        if (found != null) emojis.addAll(found);
        notifyDataSetChanged();
        if (noResultsText != null) noResultsText.setVisibility(emojis.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView item = new TextView(context);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        item.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        item.setPadding(padding, padding, padding, padding);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final String emoji = emojis.get(position);
        holder.text.setText(emoji);
        holder.text.setOnClickListener(view -> {
            int at = holder.getAdapterPosition();
            listener.onEmojiSelected(emoji, at, at);
        });
    }

    @Override
    public int getItemCount() {
        return emojis.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
