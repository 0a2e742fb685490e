package com.group.chat.message.common;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits chat text into words (letters, digits and apostrophes, so "don't" stays one word) and
 * single other signs such as punctuation or emoji. Whitespace only separates.
 */
public enum WordTokenizer {
    INSTANCE;

    private final Pattern token = Pattern.compile("[\\p{L}\\p{N}'_]+|\\S");

    public String[] tokenize(String text) {
        ArrayList<String> words = new ArrayList<>();
        Matcher matcher = token.matcher(text);
        while (matcher.find()) {
            words.add(matcher.group());
        }
        return words.toArray(new String[0]);
    }
}
