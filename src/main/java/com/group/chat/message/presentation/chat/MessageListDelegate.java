package com.group.chat.message.presentation.chat;

import java.util.ArrayList;

/**
 * What the conversation screens ask of a message list adapter beyond the list itself: refreshes,
 * read receipts and the magic card row.
 */
public interface MessageListDelegate {

    void updateAdapterView();

    int getMessagePosition(String id);

    void updateReadReceipts(ArrayList<String> readIds);

    void markNoTileUrl(com.stfalcon.chatkit.commons.e.b_2 message);

    void setAnimationPending(boolean pending);

    void setScrollOffset(int y);

    void notifyMessageChanged(String body);

    void notifyPositionChanged(int pos);

    void showMagicCard(boolean skip, boolean full);
}
