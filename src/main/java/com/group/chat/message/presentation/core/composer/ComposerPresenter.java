package com.group.chat.message.presentation.core.composer;

/**
 * What the composer reports to the chat presenter: keyboard and layout changes, typing, the six
 * emoji suggestions, picked contacts and shared locations.
 */
public interface ComposerPresenter {
    void onKeyboardHeightChanged(int keyboardHeight);

    void onLayoutChanged(int rootHeight, int visibleBottom);

    boolean isKeyboardOpen();

    void onCharactersRemoved(String text, int count);

    boolean isEmojiSuggestionEnabled();

    void onTextEntered(String text);

    void onInputChanged(String text);

    void onContactPicked(String vcardPath);

    boolean hasRecipients();

    boolean isTutorialMode();

    void shareLocation(String text);

    void onSmileyClicked(int index, String text, int start, int end);
}
