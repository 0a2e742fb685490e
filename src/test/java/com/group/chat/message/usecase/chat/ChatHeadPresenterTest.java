package com.group.chat.message.usecase.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.group.chat.message.domain.entities.DataListBean;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.settings.AppConfig;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.stub.MessagingServer;

import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class ChatHeadPresenterTest {

    DataListBean<TileModel> load(ChatHeadPresenter tiles, MessageModel message) {
        TestObserver<DataListBean<TileModel>> observer = new TestObserver<>();
        tiles.loadMessages("+12025550101", new ArrayList<>(List.of(message)), false, false, observer);
        observer.awaitTerminalEvent(10, TimeUnit.SECONDS);
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    @Test
    public void aMessageWithALinkOrPlaceGetsItsTilesSavedPerMessage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ChatPreferences.getInstance(context).acceptPrivacyPolicy(context);
        MessagingServer server = MessagingServer.start(0);
        Gson gson = new Gson();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(System.getProperty("app.host"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        ChatHeadPresenter tiles = new ChatHeadPresenter(Schedulers.trampoline(), new AppConfig(retrofit, gson, context, null));
        MessageModel message = new MessageModel(5);
        message.setMessageId(41);
        message.setDate(1000);
        message.setSmsBody("Meet at Blue Bottle Coffee, menu on https://example.com/menu or call 202-555-0101");

        DataListBean<TileModel> found = load(tiles, message);
        assertEquals("ub_phone", found.getResults().get(0).getSource());
        assertEquals("2025550101", found.getResults().get(0).getLink());
        assertEquals("https://example.com/menu", found.getProviders().get(0).get("href").getAsString());
        assertEquals("Blue Bottle Coffee", found.getProviders().get(1).get("keywords").getAsString());

        // The finished list is kept for the message and comes back from there, with no request.
        tiles.finishLoading(found);
        server.close();
        DataListBean<TileModel> again = load(tiles, message);
        assertTrue(again.isOffline());
        assertEquals("2025550101", again.getResults().get(0).getLink());
        assertEquals(message.getId(), again.getMessageId());
    }
}
