/*
 * Provides the OkHttpClient from NetworkModule.provideOkHttpClient, which sets 60-second connect
 * and read timeouts, connection retry, the given Cache and a Stetho network interceptor; get()
 * resolves the Cache from its provider first.
 */
package com.group.chat.message.di.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class OkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Cache> httpCacheProvider;

  public OkHttpClientFactory(NetworkModule module, Provider<Cache> httpCacheProvider) {

    this.module = module;
    this.httpCacheProvider = httpCacheProvider;
  }

  public static OkHttpClientFactory create(NetworkModule module, Provider<Cache> httpCacheProvider) {

    return new OkHttpClientFactory(module, httpCacheProvider);
  }

  public static OkHttpClient provideOkHttpClient(NetworkModule instance, Cache cache) {

    return Preconditions.checkNotNull(instance.provideOkHttpClient(cache), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public OkHttpClient get() {

    // Every call builds a new client, while whether clients share one cache depends on what the
    // cache provider returns.
    return provideOkHttpClient(module, httpCacheProvider.get());
  }
}
