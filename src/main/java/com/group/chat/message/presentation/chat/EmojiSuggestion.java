package com.group.chat.message.presentation.chat;

import android.content.Context;

import com.google.gson.JsonObject;

import java.io.File;

/**
 * A sticker offered for typed text: one entry of the sticker search dictionary, {"sticker":
 * "<pack>/<file>", "rank": n}. The file lies in the private "stickers" directory; a lower rank
 * comes first.
 */
public class EmojiSuggestion implements Comparable<EmojiSuggestion> {
    private final String path;
    private final int rank;

    public EmojiSuggestion(Context context, JsonObject entry) {
        File stickers = context.getDir("stickers", Context.MODE_PRIVATE);
        path = new File(stickers, entry.get("sticker").getAsString()).getAbsolutePath();
        rank = entry.has("rank") ? entry.get("rank").getAsInt() : Integer.MAX_VALUE;
    }

    @Override
    public int compareTo(EmojiSuggestion other) {
        return Integer.compare(rank, other.rank);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EmojiSuggestion && path.equals(((EmojiSuggestion) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
