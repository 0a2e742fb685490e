package com.group.chat.message.presentation.chat;

import com.group.chat.message.domain.entities.TileModel;
import com.stfalcon.chatkit.commons.e.b_2;

/**
 * A tile strip shown for one message: it takes the tile loaded for the message (null clears it)
 * and redraws.
 */
public interface TileUpdateListener {
    void updateAdapterView();

    void setTiles(TileModel tile, b_2 message);
}
