package com.group.chat.message.presentation.core.composer;

/**
 * The message composer of the chat screens: input text, emoji suggestion row and panels.
 */
public interface ComposerView {
    void clearInput();

    void onMediaClosed();

    void hideEmojiPanel();

    void onEmojiHidden();

    boolean isInputEmpty();

    void sendText(String msgBody);

    void insertAtCursor(String text, String msgBody);

    void setInputText(String quickMessage);

    void setEmojiLabels(String one, String two, String three, String four, String five, String six);
}
