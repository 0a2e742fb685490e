/*
 * Provides a Retrofit instance by resolving a Gson and an OkHttpClient from their providers and
 * passing them to NetworkModule.provideRetrofit. That method adds a Gson converter and an RxJava2
 * call adapter and takes its base URL from the app.host system property, defaulting to localhost.
 * A null result throws NullPointerException.
 */
package com.group.chat.message.di.factory;

import com.google.gson.Gson;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class RetrofitFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public RetrofitFactory(NetworkModule module,
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient> okHttpClientProvider) {

    this.module = module;
    this.gsonProvider = gsonProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static RetrofitFactory create(NetworkModule module, Provider<Gson> gsonProvider,
      Provider<OkHttpClient> okHttpClientProvider) {

    return new RetrofitFactory(module, gsonProvider, okHttpClientProvider);
  }

  public static Retrofit provideRetrofit(NetworkModule instance, Gson gson, OkHttpClient client) {

    return Preconditions.checkNotNull(instance.provideRetrofit(gson, client), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Retrofit get() {

    // Gson is resolved before the client, and both on every call, so each get() yields a new
    // Retrofit.
    return provideRetrofit(module, gsonProvider.get(), okHttpClientProvider.get());
  }
}
