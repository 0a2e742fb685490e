package com.group.chat.message.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.Gson;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.stub.MessagingServer;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class TileLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();
    private MessagingServer server;
    private AppConfig config;

    @Before
    public void setUp() throws Exception {
        FreshPreferences.reset();
        server = MessagingServer.start(0);
        config = new AppConfig(new Retrofit.Builder().baseUrl(System.getProperty("app.host"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build(), gson, context, null);
    }

    private static <T> T first(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.trampoline()).blockingFirst();
    }

    private void share(String source, String link) {
        TileModel tile = new TileModel();
        tile.setSource(source);
        tile.setTitle("Menu");
        tile.setLink(link);
        first(config.shortenUrl(tile));
    }

    @Test
    public void sharedTileIsFetchedOnceThenReadFromItsCache() throws Exception {
        share("ub_website", "https://example.com/menu");
        String link = System.getProperty("app.host") + "1";
        assertEquals("https://example.com/menu", first(config.loadTile(link)).getLink());

        server.close();
        TileModel cached = first(config.loadTile(link));
        assertEquals("ub_website", cached.getSource());
        assertEquals("Menu", cached.getTitle());
    }

    @Test
    public void tileWithoutImageIsNotKept() throws Exception {
        share("ub_phone", "2025550101");
        String link = System.getProperty("app.host") + "1";
        config.loadTile(link).subscribeOn(Schedulers.trampoline()).test().assertErrorMessage("Not a tile url");
        server.close();
        assertNull(ChatPreferences.getInstance(context).getTile(gson, link));
    }
}
