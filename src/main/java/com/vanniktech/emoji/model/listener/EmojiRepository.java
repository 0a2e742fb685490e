/*
 * Data source for emoji categories, recent emojis, the emojis in a category and the variants of an
 * emoji; the load methods hand back results or errors through a list listener.
 */
package com.vanniktech.emoji.model.listener;

import com.vanniktech.emoji.model.Category2;
import java.util.ArrayList;

public interface EmojiRepository {
    ArrayList<Category2> getCategories();
    void loadCategories(ListListener listListener);
    ArrayList<String> getRecents();
    void loadRecents(ListListener listListener);
    void loadEmojis(String category, ListListener listListener);
    void loadVariants(String emoji, ListListener listListener);
}
