package com.group.chat.message.di.factory;

import android.content.Context;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.util.concurrent.TimeUnit;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkModule {
    Cache provideHttpCache(Context context) {

        // 10 * 1024 * 1024 = 10,485,760 bytes (10 MiB) of response cache, kept in the app's cache
        // directory.
        return new Cache(context.getCacheDir(), 10 * 1024 * 1024);
    }

    Gson provideGson() {

        return new GsonBuilder().create();
    }


    OkHttpClient provideOkHttpClient(Cache cache) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Connect and read each wait up to 60 s. The write timeout stays at OkHttp's default.
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.cache(cache);

        // Stetho in-app debugger
        builder.addNetworkInterceptor(new StethoInterceptor());

        return builder.build();
    }

    Retrofit provideRetrofit(Gson gson, OkHttpClient client) {

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.addConverterFactory(GsonConverterFactory.create(gson));
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        // The tile backend is the "app.host" setting (this machine by default). Retrofit rejects a
        // base URL that does not end in "/", and relative endpoint paths resolve against it.
        builder.baseUrl(System.getProperty("app.host", "http://localhost/"));
        builder.client(client);

        return builder.build();
    }
}
