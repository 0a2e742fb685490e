package com.group.chat.message.settings;

import com.group.chat.message.domain.entities.TileModel;

import io.reactivex.functions.Function;

class TileSaver implements Function {
    final TileLoader loader;

    TileSaver(TileLoader loader) {
        this.loader = loader;
    }

    public TileModel saveTile(TileModel fetchedTile) throws Exception {
        if (fetchedTile.getSource()==null || (fetchedTile.getImage()==null && !fetchedTile.getSource().equals("ub_website"))) {
            throw new Exception("Not a tile url");
        }
        ChatPreferences prefs = ChatPreferences.getInstance(loader.appConfig.context);
        prefs.saveTile(loader.appConfig.gson, loader.link, fetchedTile);
        return fetchedTile;
    }

    @Override
    public Object apply(Object o) throws Exception {
        TileModel fetchedTile = (TileModel) o;
        saveTile(fetchedTile);
        return fetchedTile;
    }
}
