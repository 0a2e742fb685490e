package com.group.chat.message.presentation.messenger;

/**
 * A row that shows a thread found by a search: time, title, snippet and avatar.
 */
public interface SearchItemView {
    void setTime(String text, int fontSize);

    void setTitle(String text, int fontSize);

    void setSnippet(String text, int fontSize);

    void setAvatarImageFromUri(String[] uri);

    void setAvatarImages(String[] uris, String[] letters, int[] colors);

    void setAvatarColor(int color);

    void setAvatarLetters(String[] letters, boolean messagesThread, int[] colors);
}
