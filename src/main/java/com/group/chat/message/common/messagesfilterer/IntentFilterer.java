// Stand-in for the on-device intent model (no model ships in this build): a message has an intent when it names something tiles offer.
package com.group.chat.message.common.messagesfilterer;

import com.group.chat.message.common.WordTokenizer;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Tells whether a message asks for something tiles can offer: places, food, films, flights,
 * stays or shopping. Words are compared in lower case.
 */
public class IntentFilterer {
    private final List<String> intentWords = Arrays.asList("eat", "dinner", "lunch", "breakfast",
            "brunch", "restaurant", "food", "pizza", "sushi", "coffee", "drinks", "bar", "movie",
            "movies", "film", "cinema", "flight", "fly", "flying", "airport", "trip", "hotel",
            "stay", "buy", "shop", "shopping", "store", "order", "amazon", "meet", "address", "where");

    public boolean hasIntent(String text) {
        for (String word : WordTokenizer.INSTANCE.tokenize(text.toLowerCase(Locale.US))) {
            if (intentWords.contains(word)) {
                return true;
            }
        }
        return false;
    }
}
