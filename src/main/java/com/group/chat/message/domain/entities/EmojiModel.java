package com.group.chat.message.domain.entities;

/**
 * An emoji suggested for the text being typed; replacedText is the word it would replace, and
 * shouldRetainEmoji tells whether the emoji stays once the word is replaced.
 */
public class EmojiModel {

    public String emoji;
    public String replacedText;
    public boolean shouldRetainEmoji = true;

    /**
     * Suggestions of the same emoji are equal.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof EmojiModel && emoji != null && emoji.equals(((EmojiModel) obj).emoji);
    }

    @Override
    public int hashCode() {
        return emoji != null ? emoji.hashCode() : 0;
    }
}
