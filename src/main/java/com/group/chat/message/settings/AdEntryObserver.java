/*
 * Turns a category id into a stored ad entry. Given the id that AdRepository.saveCategory emits,
 * onNext copies the tile's fields into an AdEntry, fills source-specific extras and an update
 * payload, caps the expiry, and inserts the entry through the repository's adEntryDao. The result
 * goes to the wrapped emitter: true and then completion once the insert finishes, or the error
 * from the insert or from upstream. Completion from upstream is ignored, so the emitter completes
 * only from the insert callback.
 */
package com.group.chat.message.settings;

import com.google.gson.JsonObject;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.domain.entities.persistance.AdEntry;
import com.group.chat.message.presentation.messenger.AdConfig;

import io.reactivex.CompletableObserver;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class AdEntryObserver implements Observer<String> {
    final AdRepository repository;
    final TileModel model;
    final String city;
    final JsonObject locationEntity;
    final String itemName;
    /**
     * Upper bound for the entry's expiry, in epoch milliseconds, computed by the caller from the
     * message date or from a parsed date entity.
     */
    final long maxExpiry;
    /**
     * Downstream observer that receives the final result; this class's own onComplete never
     * completes it.
     */
    final Observer emitter;

    AdEntryObserver(AdRepository repository,
                    final TileModel model,
                    final String city,
                    final JsonObject locationEntity,
                    final String itemName,
                    final long maxExpiry,
                    final Observer emitter) {
        this.repository = repository;
        this.model = model;
        this.city = city;
        this.locationEntity = locationEntity;
        this.itemName = itemName;
        this.maxExpiry = maxExpiry;
        this.emitter = emitter;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(String mCategoryId) {
        if (mCategoryId != null) {
            // The entry id joins the category id and the source, so category "c1" with source
            // "hotel" gives "c1hotel".
            AdEntry entry = new AdEntry(mCategoryId + model.getSource());
            entry.mCategoryId = mCategoryId;
            entry.mSource = model.getSource();
            entry.mTitle = model.getTitle();
            entry.mDescription = model.getDescription();
            entry.mCurrency = model.getCurrency();
            entry.mImage = model.getImage();
            entry.mLink = model.getLink();
            if ("sephora".equals(model.getSource())) {
                // A range is stored only when it differs from the single price. For "10.00-25.00"
                // the two replacements give "From 10to25".
                if (model.getPriceRange() != null && !model.getPriceRange().equals(model.getPrice())) {
                    entry.mPriceRange = "From " + model.getPriceRange().replace(".00", "").replace("-", "to");
                }
            }
            entry.mPrice = model.getPrice();
            entry.mRating = model.getRating();
            entry.mUpdateJson = model.getUpdateJson();
            // For flights, the destination label comes from the explicit city first, then the
            // tile's destination city, then the location entity's name.
            if (model.getSource().equals("flightTickets")) {
                if (city != null) {
                    entry.mExtra = city;
                } else if (model.getDestinationCity() != null) {
                    entry.mExtra = model.getDestinationCity();
                } else if (locationEntity != null) {
                    entry.mExtra = locationEntity.get("name").getAsString();
                }

                // When the tile has no update payload, one is built from a fixed provider value
                // and "+"-joined keywords. Source airport "AAA", destination "BBB" and no dates
                // give "AAA+BBB", and an empty source gives "+BBB". A to date is appended only
                // after a from date.
                if (model.getUpdateJson() == null) {
                    JsonObject flightUpdateJsonObj = new JsonObject();
                    flightUpdateJsonObj.addProperty("provider", "biggerpan_flight");
                    String keywords = "";
                    if (model.getSourceAirportCode() != null && !model.getSourceAirportCode().isEmpty()) {
                        keywords += model.getSourceAirportCode();
                    }
                    keywords += "+";
                    keywords += model.getDestinationAirportCode();
                    if (model.getFromDate() != null && !model.getFromDate().isEmpty()) {
                        keywords += "+";
                        keywords += model.getFromDate();
                        if (model.getToDate() != null && !model.getToDate().isEmpty()) {
                            keywords += "+";
                            keywords += model.getToDate();
                        }
                    }
                    flightUpdateJsonObj.addProperty("keywords", keywords);
                    entry.mUpdateJson = flightUpdateJsonObj.toString();
                }

            } else if (model.getSource().equals("hotel")) {
                if (city != null) {
                    entry.mExtra = city;
                } else if (locationEntity != null) {
                    entry.mExtra = locationEntity.get("name").getAsString();
                }
            } else if (model.getSource().equals("amazon")) {
                // For this source, mExtra is filled only by the item name found in the request
                // entities.
                if (itemName != null) {
                    entry.mExtra = itemName;
                }
            }
            // Example: with a lifetime of 3600 seconds, the entry expires 3,600,000 ms after
            // creation, unless maxExpiry is earlier, in which case maxExpiry is used.
            entry.mCreatedTime = System.currentTimeMillis();
            // lifetimes in AdConfig are given in seconds
            entry.mExpiryTime = entry.mCreatedTime + AdConfig.entryLifetime * 1000L;
            if (entry.mExpiryTime > maxExpiry) {
                entry.mExpiryTime = maxExpiry;
            }

            // The insert's completion, not upstream completion, is what reports success to the
            // emitter.
            repository.adEntryDao.insert(entry)
                    .subscribe(new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onComplete() {
                    emitter.onNext(true);
                    emitter.onComplete();
                }

                @Override
                public void onError(Throwable e) {
                    emitter.onError(e);
                }
            });
        }
    }

    @Override
    public void onError(Throwable e) {
        // Errors from saveCategory, such as an unknown use case, arrive here and reach the emitter
        // without any entry being inserted.
        emitter.onError(e);
    }

    @Override
    public void onComplete() {

    }
}
