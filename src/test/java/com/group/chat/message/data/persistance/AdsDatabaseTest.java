package com.group.chat.message.data.persistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.group.chat.message.domain.entities.persistance.AdEntry;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsDatabaseTest {

    private static AdEntry entry(String id, String link, long expiry) {
        AdEntry entry = new AdEntry(id);
        entry.mLink = link;
        entry.mCreatedTime = expiry - 10;
        entry.mExpiryTime = expiry;
        return entry;
    }

    @Test
    public void activeAdsAreStoredClickedAndRead() {
        AdEntryDao dao = AdsDatabase.getInstance(RuntimeEnvironment.getApplication()).getAdEntryDao();
        long now = 1000;
        for (AdEntry e : new AdEntry[] {entry("live", "https://a", now + 1), entry("old", "https://b", now), entry("nolink", null, now + 5)}) {
            dao.insert(e).subscribeOn(Schedulers.io()).blockingAwait();
        }
        dao.setClicked("live", true).subscribeOn(Schedulers.io()).blockingAwait();

        List<AdEntry> ads = dao.getActiveAds(now).subscribeOn(Schedulers.io()).blockingFirst();
        assertEquals(1, ads.size());
        assertEquals("https://a", ads.get(0).mLink);
        assertTrue(ads.get(0).mClicked);
    }
}
