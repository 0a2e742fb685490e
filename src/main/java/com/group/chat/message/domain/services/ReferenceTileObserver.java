/*
 * Receives the referenced tiles loaded for a TileSubscriber and merges them into that subscriber's
 * shared tile list. It clears hasPendingTiles, and finishes through completeFlightTile only when
 * no provider parse is still counted. This way, whichever of the reference load and the provider
 * parsers ends last finishes the load.
 */
package com.group.chat.message.domain.services;

import com.group.chat.message.domain.entities.DataListBean;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.presentation.messenger.AdConfig;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

class ReferenceTileObserver implements Observer<DataListBean<TileModel>> {
  final TileSubscriber subscriber;

  ReferenceTileObserver(TileSubscriber subscriber) {
    this.subscriber = subscriber;
  }

  /**
   * Stored in the service so a later resolveReference can cancel this load.
   */
  @Override public void onSubscribe(Disposable disposable) {
    subscriber.service.tileDisposable = disposable;
  }

  @Override public void onNext(DataListBean<TileModel> tileModelDataListBean) {

    subscriber.tiles.hasPendingTiles = false;

    List<TileModel> referenceTiles = tileModelDataListBean.getResults();

    TileModel flightTile = null;

    if (referenceTiles != null) {

      if (subscriber.tiles.getResults() == null) {
        subscriber.tiles.setResults(new ArrayList<TileModel>());
      }

      for (int i = 0; i < tileModelDataListBean.getResults().size(); i++) {
        TileModel tileModel = tileModelDataListBean.getResults().get(i);

        if (tileModel != null) {
          if (!(AdConfig.skipTileStorage)) {
            subscriber.service.tileStore.insertTile(tileModel, true);
          }

          if ("flightTickets".equals(tileModel.getSource())) {
            // When several flight tiles are present, the last one in the list is used.
            flightTile = tileModel;
          }
        }
      }

      // Referenced tiles go to the front: results [P] plus referenced [R1, R2] become [R1, R2, P].
      subscriber.tiles.getResults().addAll(0, tileModelDataListBean.getResults());
    }

    // if no tiles are left, go ahead and finish
    if (subscriber.tiles.getUnprocessedCount() == 0) {

      subscriber.service.completeFlightTile(subscriber.tiles, flightTile, subscriber.startId);
    }
  }

  /**
   * An error still clears the pending flag so provider parsers can finish. If no parsers remain,
   * the load ends without the flight price step.
   */
  @Override public void onError(Throwable e) {
    subscriber.tiles.hasPendingTiles = false;
    // if no tiles are left, go ahead and finish the service
    if (subscriber.tiles.getUnprocessedCount() == 0
        && subscriber.tiles.isSuccess() && subscriber.tiles.getResults() != null) {
      subscriber.service.tileRepository.finishLoading(subscriber.tiles);
      subscriber.service.stopSelf(subscriber.startId);
    }
  }

  @Override public void onComplete() {

  }
}
