package com.group.chat.message.settings;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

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

    /** The status and verification server: the "app.host" setting, as for the app's other hosts. */
    public String getBaseUrl() {
        return System.getProperty("app.host", "http://localhost/");
    }

    /** Posts body as JSON to path on the server and returns its JSON reply; an HTTP error throws. */
    public JsonObject post(String path, JsonObject body) throws IOException {
        Request request = new Request.Builder().url(getBaseUrl() + path)
                .post(RequestBody.create(MediaType.get("application/json"), gson.toJson(body))).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + path);
            }
            return gson.fromJson(response.body().string(), JsonObject.class);
        }
    }

    public WebSocket openSocket(String path, WebSocketListener listener) {
        return client.newWebSocket(new Request.Builder().url(getBaseUrl() + path).build(), listener);
    }
}
