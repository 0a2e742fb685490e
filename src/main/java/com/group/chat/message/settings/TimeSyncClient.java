package com.group.chat.message.settings;

import android.content.Context;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Network client shared by the status-sync, verification and validation use cases. It holds what
 * TimeSyncClient_Factory hands it.
 */
public class TimeSyncClient {
    final Gson gson;
    final Context context;
    final Retrofit retrofit;
    final OkHttpClient client;

    public TimeSyncClient(Gson gson, Context context, Retrofit retrofit, OkHttpClient client) {
        this.gson = gson;
        this.context = context;
        this.retrofit = retrofit;
        this.client = client;
    }

    public Context getContext() {
        return context;
    }
}
