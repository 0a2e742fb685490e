/*
 * Receives the tile list the service requested for one message load and drives the rest of that
 * load. It stores the tiles, starts a referenced-tile load through ReferenceTileObserver, and
 * starts one ProviderWebView per supported provider, each reporting to a TileParsedHandler.
 * unprocessedCount counts the parsers still outstanding and hasPendingTiles marks a referenced
 * load; both live on the tiles object shared by these three classes. Each end of the load calls
 * stopSelf with startId, the start id captured when the subscriber was created.
 */
package com.group.chat.message.domain.services;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.usecase.chat.ChatHeadPresenter;
import com.group.chat.message.domain.entities.DataListBean;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.presentation.messenger.AdConfig;
import com.group.chat.message.view.ProviderWebView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;

class TileSubscriber implements Observer<DataListBean<TileModel>> {
  /**
   * The latest list received, replaced on each onNext and read by the handlers.
   */
  DataListBean<TileModel> tiles;
  final NotificationService service;
  /** The service's start this load runs for, so a later start's load keeps the service. */
  final int startId;

  TileSubscriber(NotificationService service) {
    this.service = service;
    startId = service.lastStartId;
  }

  /**
   * Stored in the service so fetchThreadAndNotify can cancel this load when newer messages arrive.
   */
  @Override public void onSubscribe(Disposable disposable) {
    this.service.listDisposable = disposable;
  }

  @Override public void onNext(DataListBean<TileModel> tileModelDataListBean) {
    // Action tiles from the previous emission are carried into the new one at the front. Walking
    // backwards keeps their order: previous [A phone, B, C copy_code] puts C and then A at index
    // 0, giving [A, C, ...new].
    if (tiles != null && tiles.getResults() != null && tileModelDataListBean.getResults() != null) {
      for (int i = tiles.getResults().size() - 1; i >= 0; i--) {
        TileModel tileModel = tiles.getResults().get(i);
        if (tileModel != null && tileModel.getSource() != null
            && (tileModel.getSource().equals("ub_phone")
            || tileModel.getSource().equals("add_contact") || tileModel.getSource()
            .equals("copy_code") || tileModel.getSource().equals("stop") || tileModel.getSource()
            .equals("ub_email") || tileModel.getSource().equals("ub_website"))) {
          tileModelDataListBean.getResults().add(0, tileModel);
        }
      }
    }

    tiles = tileModelDataListBean;
    if (tileModelDataListBean.getResults() != null) {
      for (int i = 0; i < tileModelDataListBean.getResults().size(); i++) {
        TileModel tileModel = tileModelDataListBean.getResults().get(i);
        if (!(AdConfig.skipTileStorage)) {
          service.tileStore.insertTile(tileModel, true);
        }
      }
    }

    // With neither providers nor a reference there is nothing left to wait for, so a successful
    // load ends here.
    if ((tiles.getProviders() == null || tiles.getProviders().size() == 0) && (
        tiles.getReference() == null || tiles.getReference().isEmpty())) {
      if (tiles.isSuccess() && tiles.getResults() != null) {
        service.tileRepository.finishLoading(tiles);
        service.stopSelf(startId);
      }
    }

    resolveReference();


    // When providers is null, the load stops here without starting any parsers.
    if (tiles.getProviders() == null) {
      service.stopSelf(startId);
      return;
    }

    // Every provider is counted up front and each skipped or failing one is subtracted, so the
    // count reaches zero when every started parser has reported.
    tiles.setUnprocessedCount(tiles.getProviders().size());


    for (final JsonObject providerJson : tiles.getProviders()) {
      try {
        if (!(AdConfig.skipTileStorage)) {
          service.tileStore.insertCategory(providerJson, tiles.getMessageDate());
        }
        JsonArray types;
        // A missing or JSON-null provider field counts as no provider.
        String provider = providerJson.get("provider") == null || providerJson.get("provider")
            .isJsonNull() ? null : providerJson.get("provider").getAsString();
        if (provider == null) {
          tiles.setUnprocessedCount(tiles.getUnprocessedCount() - 1);
          continue;
        }

        if (!Arrays.asList(AdConfig.supportedProviders).contains(provider)) {
          tiles.setUnprocessedCount(tiles.getUnprocessedCount() - 1);
          continue;
        }

        // Map providers need an entity typed "location" and maps enabled; an entity that cannot be
        // read is treated as having no location.
        if (provider.equals("google_maps") || provider.equals("googlemaps")) {

          boolean hasLocation = false;
          try {
            if (MessageUtils.hasKey(providerJson, "entity")) {
              types = providerJson.getAsJsonObject("entity").getAsJsonArray("type");

              for (int i = 0; i < types.size(); i++) {
                if ("location".equals(types.get(i).getAsString())) {
                  hasLocation = true;
                  break;
                }
              }
            }
          } catch (Exception e) {

          }

          if (!hasLocation || MessageUtils.mapsDisabled) {
            tiles.setUnprocessedCount(tiles.getUnprocessedCount() - 1);
            continue;
          }
        }

        final ProviderWebView parser =
            new ProviderWebView(service, service.locationModel, new Gson(), providerJson,
                null);
        // Added to pendingParsers before the listener is set, and stays there until
        // TileParsedHandler removes it.
        service.pendingParsers.add(parser);
        parser.setOnDataParseListener(new TileParsedHandler(this, providerJson, parser));
      } catch (Exception e) {
        tiles.setUnprocessedCount(tiles.getUnprocessedCount() - 1);
      }
    }
  }

  /**
   * A failed load calls stopSelf with this subscriber's startId.
   */
  @Override public void onError(Throwable e) {
    service.stopSelf(startId);
  }

  /**
   * When a reference is present, starts the referenced-tile load, cancelling an earlier one first,
   * and sets hasPendingTiles so TileParsedHandler waits for it.
   */
  private void resolveReference() {
    if (tiles.getReference() != null && !tiles.getReference().isEmpty()) {
      tiles.hasPendingTiles = true;
      if (!service.tileDisposable.isDisposed()) {
        service.tileDisposable.dispose();
      }
      service.tileRepository.loadReferenced(ChatHeadPresenter.LoadType.REFERENCED,
          tiles.getReference(), tiles.getDateEntity(), tiles.getLocationEntity(),
          tiles.getMessageDate(), new ReferenceTileObserver(this));
    } else {
      tiles.hasPendingTiles = false;
    }
  }

  @Override public void onComplete() {

  }
}
