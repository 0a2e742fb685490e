package com.group.chat.message.data.persistance;

import com.group.chat.message.domain.entities.persistance.AdCategory;

import io.reactivex.Completable;
import io.reactivex.Flowable;

import java.util.List;

/**
 * Stores the ad categories in ad_categories.
 */
public interface DatabaseHelper {

    Completable insertCategory(AdCategory category);

    Flowable<List<AdCategory>> getCategories(long now);

}
