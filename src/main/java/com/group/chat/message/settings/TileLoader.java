package com.group.chat.message.settings;

import android.net.Uri;

import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.TileModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.Callable;

class TileLoader implements Callable<ObservableSource<? extends TileModel>> {
    final AppConfig appConfig;
    final String link;

    TileLoader(AppConfig appConfig, String link) {
        this.appConfig = appConfig;
        this.link = link;

    }
    @Override
    public ObservableSource<? extends TileModel> call() throws Exception {
        ChatPreferences prefs = ChatPreferences.getInstance(appConfig.context);
        TileModel cachedTile = prefs.getTile(appConfig.gson, link);
        if (cachedTile != null) {
            return Observable.just(cachedTile);
        } else {
            Uri uri = Uri.parse(link);
            TileService getTile = appConfig.retrofit
                    .create(TileService.class);
            String content = "unLitlCLZOMl0NVHUWnub6HuPWcOP69VFqYvLOpdO3f8JYZLUeZfIDYS5rLz8qlTbFkDgki7ShZUlgMRMpvklYEXf69sFZArO6txrJBaR9GVBSAWhkmKUR+ueY2ND9ewJRtVj2ZAIrZsgui3LDph4mc7s10b2VcmUpFEV1HdmX1oHQlwQGwMmab293cASOi1nLAD7mpLLDYJ7g24Az8cr2Cdcd0tdZ+B+CdwZRpno+pu9S7uh8wlCuUNxS7mRyh3+y42N19SNrOz0wvBHqZP+CtOqa8UkYzMKgBXdj5HWo5hvMmPSKBlpuiZ7ue29qw7zuAWg38ZbPl57pqHDk4O/PGiZ/GOfjiYyr4eqK4mtgjXgSaqRT532Ryapgd1cYidig1MlAKiNLjKMRcbumErmqU5fbNb8N7n9EhUCubka8U29TzvoqyhO7UhJVveYxiNNSNC7U4pOGqScrKHRsWFDuNTnrO+E27kYhlGZqtRcNs+KmF9qB2KtcVR5Bcg96CXgQpg2jbjSCs7B9J6+Fpp0Dr4eVQILEMMHBzU4Kkcvm25wfTOG+HzqEqOuPMLBDr/gjekneSgMSL4ScZ8fGx9cRKn2Y7jFJRmsihZCIyu2CBAUpb7O8RGGCd1bVnZdqLmD4uNX4BqpZmeg07mP98NtB6JUaU3BnQkAbLtEOIBuTOM0MAcI9Ojz0BhrvoINtFyP+uX4k2ZWlPM+ENkob/LBpEu9Wd3xd7hAj8SXePA/NIdYGO58/3R4kMWcHx1PYJMZT+I18zdz4cuQl536izFhHxJeXSFYCah6c4l7xgxqhDOHgyoYcTEPDC9KH9mguF+pCFrqJgpAdpqGKoM4B+U+QNtSymfKrjHpPhBaTxOk3IRvGtsIyLvm0Xv201esnvGy0HuXS7l43NUZEzkXUKZogvH5zvuHCNnuIrxNUJG6co4jAlaXEpVDXmgG28MCoZ7QgCCd2EYgLe/sIXdYE/H66K8dcAATG745VDMZRhIApXB3vmf6wBXsUxaUo1GwBYGx49pm+hwBlZFlhdSqUPQmINSfOPIeJhpVt5hgREjdV8=";
            String key = "TKyz2AU66~s7a/K-";
            String token = MessageUtils.decrypt(content,key);
            Observable<TileModel> tile = getTile.fetchTile(System.getProperty("app.host", "http://localhost/") + uri.getLastPathSegment(), token);
            return tile.map(new TileSaver(this));

        }
    }
}
