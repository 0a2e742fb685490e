/*
 * Handles the result of one provider ProviderWebView started by TileSubscriber. Each result lowers
 * the subscriber's unprocessed count, adds and stores the parsed tile, and removes the parser from
 * pendingParsers. When the count reaches zero and no referenced load is pending, it finds the
 * flight tile and hands the list to completeFlightTile.
 */
package com.group.chat.message.domain.services;

import com.google.gson.JsonObject;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.presentation.messenger.AdConfig;
import com.group.chat.message.view.ProviderWebView;

import java.util.ArrayList;

class TileParsedHandler implements ProviderWebView.DataParseListener {
  final TileSubscriber subscriber;
  final JsonObject providerJson;
  final ProviderWebView parser;

  TileParsedHandler(TileSubscriber subscriber, JsonObject providerJson,
      ProviderWebView parser) {
    this.subscriber = subscriber;
    this.providerJson = providerJson;
    this.parser = parser;
  }

  @Override public void onPageLoaded() {

  }

  @Override public void onDataReady(TileModel model, String data) {
    // The count is lowered even for a null model, so a parser that produced nothing still counts
    // as done.
    subscriber.tiles.setUnprocessedCount(subscriber.tiles.getUnprocessedCount() - 1);
    if (subscriber.tiles != null) {
      if (subscriber.tiles.getResults() == null) {
        subscriber.tiles.setResults(new ArrayList<TileModel>());
      }
      if (model != null) {
        subscriber.tiles.getResults().add(model);
      }
    }
    if (model != null) {
      // The provider JSON is stored with the tile as its update JSON before the tile is inserted.
      model.setUpdateJson(providerJson.toString());
      if (!(AdConfig.skipTileStorage)) {
        subscriber.service.tileStore.insertTile(model, true);
      }
    }
    subscriber.service.pendingParsers.remove(parser);
    if (subscriber.tiles.getUnprocessedCount() == 0
        && !subscriber.tiles.hasPendingTiles) {
      if (subscriber.tiles.isSuccess() && subscriber.tiles.getResults() != null) {

        TileModel flightModel = null;

        // The loop keeps the last flightTickets tile when several exist.
        for (int i = 0; i < subscriber.tiles.getResults().size(); i++) {
          TileModel tileModel = subscriber.tiles.getResults().get(i);
          if (tileModel != null && "flightTickets".equals(tileModel.getSource())) {
            flightModel = tileModel;
          }
        }

        subscriber.service.completeFlightTile(subscriber.tiles, flightModel, subscriber.startId);
      }
    }
  }
}
