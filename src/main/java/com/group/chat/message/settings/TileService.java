package com.group.chat.message.settings;

import com.group.chat.message.domain.entities.DataListBean;
import com.group.chat.message.domain.entities.ReferencedRequest;
import com.group.chat.message.domain.entities.ShortenerResponse;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.domain.entities.TileRequest;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Tile backend calls. Paths and relative urls resolve against the Retrofit base url.
 */
public interface TileService {
    @POST("tiles")
    Observable<DataListBean<TileModel>> fetchTiles(@Header("Authorization") String token, @Body TileRequest request);

    @POST("tiles/referenced")
    Observable<DataListBean<TileModel>> fetchReferencedTiles(@Header("Authorization") String token, @Body ReferencedRequest request);

    @GET
    Observable<TileModel> fetchTile(@Url String url, @Header("Authorization") String token);

    @FormUrlEncoded
    @POST
    Observable<ShortenerResponse> shorten(@Url String url, @Header("Authorization") String token, @Field("url") String longUrl);
}
