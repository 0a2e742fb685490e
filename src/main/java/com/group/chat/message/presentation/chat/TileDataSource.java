package com.group.chat.message.presentation.chat;

import com.group.chat.message.domain.entities.TileModel;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.e.b_2;
import com.stfalcon.chatkit.commons.e.c_2;

import java.util.ArrayList;

/**
 * What the conversation's adapters ask of the presenter: the recipient contact list and its fast
 * contacts grid, media taps, and the magic card (the tile strip under the last message).
 */
public interface TileDataSource {
    // recipient contact list and fast contacts grid (fast = the grid)
    void loadFastContacts();

    boolean isHeaderPosition(int position);

    int getContactCount();

    int getCount();

    void bindContact(ContactItem item, int position, boolean fast);

    void bindSubheader(SubheaderItem item, int position);

    void onContactClicked(int position, boolean fast);

    // media in messages
    void addImageTag(String url);

    void removeImageTag(String url);

    void openFile(ImageLoader.b_2 request);

    void openMedia(String title, ArrayList<c_2> media);

    // magic card
    void loadTiles(MainRecyclerViewAdapter adapter, b_2 message, String url, boolean selected);

    boolean hasMagicCard();

    int getMagicCardPosition();

    boolean shouldAnimateMagicCard();

    void setMagicCardVisible(boolean visible);

    void setMagicCardOffset(int offset);

    void onMagicCardBound();

    void onMagicCardShown();

    void onMagicCardDismissed();

    void refreshMagicCard();

    void onOverScrollReleased();

    // tiles of the magic card (MainRecyclerViewAdapter)
    int getTileCount();

    TileModel getTile(int index);

    void updateTile(TileModel tile);

    void removeTile(TileModel tile);

    String getFlightPrice(String link);

    void setFlightPrice(String link, String price);

    void sendStopMessage(String text, String address);

    void shareContact(String name);

    void requestLocation();

    boolean isFirstTileClick();

    boolean isFirstIntentTileClick();

    boolean isFirstProviderTileClick();

    // list state
    void onBindStarted();

    void onListSettled();

    void scrollListBy(int dy);

    void dispatchEvent(ChatEvent event);
}
