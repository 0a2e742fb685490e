package com.group.chat.message.usecase.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import com.google.gson.Gson;
import com.group.chat.message.data.persistance.AdsDatabase;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.domain.entities.persistance.AdEntry;
import com.group.chat.message.settings.AdRepository;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdUseCaseTest {
    private AdsDatabase db;
    private AdRepository repository;
    private AdUseCase useCase;

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AdsDatabase.class).allowMainThreadQueries().build();
        repository = new AdRepository(RuntimeEnvironment.getApplication(), db.getDatabaseHelper(), db.getAdEntryDao());
        useCase = new AdUseCase(Schedulers.trampoline(), repository);
    }

    @After
    public void tearDown() {
        db.close();
        RxJavaPlugins.reset();
    }

    private static TileModel tile(String source, long messageDate) {
        return new Gson().fromJson("{source:'" + source + "',title:'Shoes',link:'https://shop/1',messageDate:" + messageDate
                + ",requestCreationInformation:{useCase:'ecommerce',entities:[{name:'shoes',type:['item']}]}}", TileModel.class);
    }

    private List<AdEntry> fetch(boolean updatable) throws InterruptedException {
        TestObserver<List<AdEntry>> ads = new TestObserver<>();
        if (updatable) {
            useCase.fetchUpdatableAds((TestObserver) ads);
        } else {
            useCase.fetchAds(ads);
        }
        assertTrue(ads.await(5, TimeUnit.SECONDS));
        return ads.values().get(0);
    }

    @Test
    public void tileBecomesAdThatCanBeClicked() throws Exception {
        long now = System.currentTimeMillis();
        useCase.insertTile(tile("amazon", now), false);

        List<AdEntry> ads = fetch(false);
        assertEquals(1, ads.size());
        AdEntry ad = ads.get(0);
        assertEquals("amazon", ad.mSource);
        assertEquals("shoes", ad.mExtra);
        assertTrue(ad.mExpiryTime <= now + 3600_000L + 1000 && ad.mExpiryTime > now);

        ad.mClicked = true;
        useCase.clickAd(ad);
        assertTrue(fetch(false).get(0).mClicked);
    }

    @Test
    public void oldOrUnsupportedTilesMakeNoAd() throws Exception {
        useCase.insertTile(tile("amazon", System.currentTimeMillis() - 8 * 24 * 3600_000L), false);
        useCase.insertTile(tile("ebay", System.currentTimeMillis()), false);
        assertEquals(0, fetch(false).size());
    }

    @Test
    public void expiredEntriesOfLiveCategoriesAreUpdatable() throws Exception {
        useCase.insertTile(tile("amazon", System.currentTimeMillis()), false);
        assertEquals(0, fetch(true).size());

        AdEntry ad = fetch(false).get(0);
        ad.mExpiryTime = System.currentTimeMillis() - 1;
        useCase.updateAd(ad);
        assertEquals(0, fetch(false).size());
        assertEquals(ad.mId, fetch(true).get(0).mId);
    }
}
