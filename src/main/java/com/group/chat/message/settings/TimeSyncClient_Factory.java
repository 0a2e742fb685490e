/*
 * Dagger factory for TimeSyncClient, holding providers for Gson, Context, Retrofit and
 * OkHttpClient. get() asks each provider once per call and passes the values, in that same order,
 * to the constructor. Whether any of them is shared therefore comes from the providers' scoping,
 * not from this class.
 */
package com.group.chat.message.settings;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class TimeSyncClient_Factory implements Factory<TimeSyncClient> {
  private final Provider<Gson> gsonProvider;
    private final Provider<Context> contextProvider;

    private final Provider<Retrofit> retrofitProvider;
    private final Provider<OkHttpClient> clientProvider;


    public TimeSyncClient_Factory(Provider<Gson> gsonProvider, Provider<Context> contextProvider, Provider<Retrofit> retrofitProvider, Provider<OkHttpClient> clientProvider) {
        this.gsonProvider = gsonProvider;
        this.contextProvider = contextProvider;
        this.retrofitProvider = retrofitProvider;
        this.clientProvider = clientProvider;
    }

  public static TimeSyncClient_Factory create(Provider<Gson> gsonProvider, Provider<Context> contextProvider, Provider<Retrofit> retrofitProvider, Provider<OkHttpClient> clientProvider) {
        return new TimeSyncClient_Factory(gsonProvider, contextProvider, retrofitProvider , clientProvider);
  }

  /**
   * Lets generated code build a TimeSyncClient from values it already holds, bypassing the
   * providers. The argument order must match the constructor: gson, context, retrofit, client.
   */
  public static TimeSyncClient newInstance(Gson gson, Context context, Retrofit retrofit, OkHttpClient client) {
        return new TimeSyncClient(gson, context, retrofit,   client);
  }

  @Override public TimeSyncClient get() {
        return newInstance(gsonProvider.get(), contextProvider.get(), retrofitProvider.get(),  clientProvider.get());
  }
}
