package com.group.chat.message.data.persistance;

import com.group.chat.message.domain.entities.persistance.AdEntry;

import io.reactivex.Completable;
import io.reactivex.Flowable;

import java.util.List;

public interface AdEntryDao {

    Completable insert(AdEntry ad);

    Completable setClicked(String id, boolean clicked);

    Flowable<List<AdEntry>> getActiveAds(long now);

    Flowable<List<AdEntry>> getAdsByCategories(String[] categories, long now);

}
