package com.group.chat.message.usecase.chat;

import com.google.gson.JsonObject;
import com.group.chat.message.domain.entities.DataListBean;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.settings.AppConfig;
import com.group.chat.message.usecase.UseCase;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Tiles ("magic cards") for messages, through AppConfig: a cached list when the message has one,
 * else a request to the tile server; referenced tiles and single tiles by link.
 */
public class ChatHeadPresenter extends UseCase {

    public enum LoadType {
        REFERENCED,
        REFERENCED_TUTORIAL,
        GET_TILE_FROM_URL
    }

    private final AppConfig appConfig;
    private ArrayList<MessageModel> messages;
    private boolean forceReload;

    public ChatHeadPresenter(Scheduler observeScheduler, AppConfig appConfig) {
        super(observeScheduler);
        this.appConfig = appConfig;
    }

    @Override
    protected Observable createObservable() {
        DataListBean<TileModel> cached = forceReload ? null : appConfig.cachedTiles(messages);
        return cached != null ? Observable.just(cached) : appConfig.requestTiles(messages);
    }

    public void loadMessages(String phoneNumber, ArrayList<MessageModel> messages, boolean reload, boolean forceReload,
                             Observer<DataListBean<TileModel>> observer) {
        this.messages = messages;
        this.forceReload = forceReload;
        execute2(observer);
    }

    /** A tile by its link, or the tiles a message refers to, dated and placed as given. */
    public void loadReferenced(LoadType type, String reference, JsonObject dateEntity, JsonObject locationEntity,
                               long messageDate, Observer observer) {
        Observable source = type == LoadType.GET_TILE_FROM_URL ? appConfig.loadTile(reference)
                : appConfig.requestReferencedTiles(reference, dateEntity, locationEntity, messageDate, false);
        source.subscribeOn(Schedulers.io()).observeOn(observeScheduler).subscribe(observer);
    }

    /** Keeps the finished tiles for their message, which also clears the pending request. */
    public void finishLoading(DataListBean<TileModel> tiles) {
        appConfig.cacheTileList(tiles);
    }

    /** The message whose tile request was left unfinished, if any. */
    public void subscribeMessages(Observer<MessageModel> observer) {
        MessageModel pending = appConfig.getLastMessage();
        (pending == null ? Observable.<MessageModel>empty() : Observable.just(pending)).observeOn(observeScheduler).subscribe(observer);
    }
}
