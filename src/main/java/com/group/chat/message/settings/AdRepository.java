/*
 * Stores and reads ad data for chat messages with RxJava. Categories are derived from a message's
 * request information and its date and location entities, ad entries come from tiles, and both go
 * through DatabaseHelper and AdEntryDao. Every public Observable is built with defer, so its work
 * and its current-time checks run again on each subscription. saveFromMessage and fetchAd follow
 * one path: reject messages older than AdConfig.messageLifetime, compute a maximum expiry, then
 * call saveCategory, which emits the new category id. fetchAd wraps its emitter in
 * AdEntryObserver, so that id becomes an inserted AdEntry.
 */
package com.group.chat.message.settings;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.data.persistance.AdEntryDao;
import com.group.chat.message.data.persistance.DatabaseHelper;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.domain.entities.persistance.AdCategory;
import com.group.chat.message.domain.entities.persistance.AdEntry;
import com.group.chat.message.presentation.messenger.AdConfig;

import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class AdRepository {
    final AdEntryDao adEntryDao;

    /**
     * Use-case keys are paired by index with categoryActions: "hotel" at 0 maps to "travel" and
     * "video_games" at 2 maps to "practice_activity". Both lists must keep the same length and
     * order.
     */
    private List<String> categoryKeys = Arrays.asList("hotel",
            "flight",
            "video_games",
            "ecommerce",
            "movie_tickets",
            "trailer",
            "movie_review"
            );
    String[] categoryActions = {"travel", "travel", "practice_activity", "buy", "watch_movie", "watch_movie", "watch_movie"};
    private final DatabaseHelper databaseHelper;

    public AdRepository(Context context, DatabaseHelper databaseHelper, AdEntryDao adEntryDao) {
        this.databaseHelper = databaseHelper;
        this.adEntryDao = adEntryDao;
    }

    /**
     * Reads the categories that are valid at subscribe time and hands the results to
     * CategoriesObserver together with this repository and the emitter.
     */
    public Observable fetchCategories() {
        return Observable.defer((Callable) ((Callable<ObservableSource>) () -> emitter -> {
            databaseHelper.getCategories(System.currentTimeMillis())
            .subscribe(new CategoriesObserver(this, emitter));
        }));
    }

    public Observable saveFromMessage(JsonObject response, long date) {
        return Observable.defer((Callable) ((Callable<ObservableSource>) () -> emitter -> {
            // lifetimes in AdConfig are given in seconds
            if (date < System.currentTimeMillis() - AdConfig.messageLifetime * 1000L) {
                emitter.onError(new Throwable("Old message"));
                return;
            }
            // This is the default cap on category expiry. A parseable date entity replaces it
            // below and may move it later or earlier.
            long maxExpiry = date + AdConfig.messageLifetime * 1000L;
            if (MessageUtils.hasKey(response, "output_information")) {
                JsonObject output_information = response.getAsJsonObject("output_information");
                if (output_information != null) {
                    if (MessageUtils.hasKey(output_information, "requestCreationInformation")) {
                        JsonObject requestCreationInformation = output_information.getAsJsonObject("requestCreationInformation");
                        JsonObject dateEntity = null;
                        if (MessageUtils.hasKey(output_information, "dateEntity")) {
                            dateEntity = output_information.getAsJsonObject("dateEntity");
                            try {
                                // The date string is taken from from.fromDescription, else
                                // from.dateDescription, else dateInfo.dateDescription. It must
                                // match the pattern of short day name, short month name, day, year
                                // and 24-hour time in the default locale. A missing member or a
                                // parse failure leaves the default maxExpiry in place.
                                JsonObject dateInfo = dateEntity.getAsJsonObject("dateInfo");
                                String dateDescription = null;
                                if (MessageUtils.hasKey(dateInfo, "from")) {
                                    JsonObject from = dateInfo.getAsJsonObject("from");
                                    if (MessageUtils.hasKey(from, "fromDescription")) {
                                        dateDescription = from.get("fromDescription").getAsString();
                                    } else {
                                        dateDescription = from.get("dateDescription").getAsString();
                                    }
                                } else {
                                    dateDescription = dateInfo.get("dateDescription").getAsString();
                                }
                                SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd yyyy HH:mm");
                                Date parsedDate = format.parse(dateDescription);
                                maxExpiry = parsedDate.getTime();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        JsonObject locationEntity = null;

                        if (MessageUtils.hasKey(output_information, "locationEntity")) {
                            locationEntity = output_information.getAsJsonObject("locationEntity");
                        }

                        // This check runs after the date and location are read, so null request
                        // information ends with "Nothing to save" whatever the date.
                        if (requestCreationInformation == null) {
                            emitter.onError(new Throwable("Nothing to save"));
                            return;
                        }

                        // A date entity in the past makes maxExpiry no later than now, so the
                        // message is refused as old.
                        if (maxExpiry <= System.currentTimeMillis()) {
                            emitter.onError(new Throwable("Old message"));
                            return;
                        }
                        // On success, saveCategory emits the new category id and completes this
                        // emitter.
                        saveCategory(emitter, requestCreationInformation, locationEntity, dateEntity, date, maxExpiry);
                    } else {
                        emitter.onError(new Throwable("Nothing to save"));
                    }
                } else {
                    emitter.onError(new Throwable("Nothing to save"));
                }
            } else {
                emitter.onError(new Throwable("Nothing to save"));
            }
        }));
    }

    public Observable fetchEntries() {
        return Observable.defer((Callable) ((Callable<ObservableSource>) () -> emitter -> {
            // Reads only the ads active at subscribe time; EntriesObserver receives them along
            // with the emitter.
            adEntryDao.getActiveAds(System.currentTimeMillis())
            .subscribe(new EntriesObserver(this, emitter));
        }));
    }

    public Observable saveEntry(AdEntry adEntry) {
        // Wraps the DAO insert so subscribers get true and then completion, or the DAO's error.
        return Observable.defer((Callable) ((Callable<ObservableSource>) () -> emitter -> {
            adEntryDao.insert(adEntry)
                    .subscribe( () -> {
                        emitter.onNext(true);
                        emitter.onComplete();
                    }, e -> emitter.onError(e));
        }));
    }

    public Observable updateClicked(AdEntry adEntry) {
        return Observable.defer((Callable) ((Callable<ObservableSource>) () -> emitter -> {
            // Writes only the id and the clicked flag taken from the given entry.
            adEntryDao.setClicked(adEntry.mId, adEntry.mClicked)
                    .subscribe( () -> {
                        emitter.onNext(true);
                        emitter.onComplete();
                    }, e -> emitter.onError(e));
        }));
    }

    /**
     * Builds an AdCategory from the request's use case and entities and inserts it. The emitter
     * may be the outer observer or an AdEntryObserver, and every callback checks it for null.
     */
    private void saveCategory(Observer emitter,
                              JsonObject entities,
                              JsonObject locationEntity,
                              JsonObject dateEntity,
                              long date,
                              long maxExpiry) {
        if (MessageUtils.hasKey(entities, "useCase")) {
            String useCase = entities.get("useCase").getAsString();
            if (useCase != null) {
                // An unknown use case gives index -1 and ends with "Nothing to save".
                int index = categoryKeys.indexOf(useCase);
                if (index > -1) {
                    final String action = categoryActions[index];
                    JsonArray entitiesArray = new JsonArray();
                    ArrayList<String> names = new ArrayList<>();
                    if (MessageUtils.hasKey(entities, "entities")) {
                        JsonArray entitiesArr = entities.getAsJsonArray("entities");
                        if (entitiesArr != null) {
                            // Entities are added in order: message entities first, then the date
                            // entity, then the location entity. An entity whose name was already
                            // added keeps its first form.
                            for (int i = 0; i < entitiesArr.size(); i++) {
                                addEntity(names, entitiesArray, entitiesArr.get(i).getAsJsonObject());
                            }
                        }
                    }
                    if (dateEntity != null) {
                        addEntity(names, entitiesArray, dateEntity);
                    }
                    if (locationEntity != null) {
                        addEntity(names, entitiesArray, locationEntity);
                    }
                    // The category id comes from the action plus the serialized entity array, so
                    // the same action and the same entity list in the same order give the same
                    // createId input. For use case "hotel" with no entities, the input is just
                    // "travel".
                    String categoryName = entitiesArray.size() > 0 ? action + entitiesArray.toString() : action;
                    categoryName = MessageUtils.createId(categoryName);
                    final AdCategory category = new AdCategory(categoryName, action);
                    if (entitiesArray.size() > 0) {
                        // Entities are stored only when at least one was added; otherwise
                        // mEntities stays unset.
                        category.mEntities = entitiesArray.toString();
                    }
                    // Creation time is the message date rather than the insert time, and expiry is
                    // the computed cap.
                    category.mCreatedTime = date;
                    category.mExpiryTime = maxExpiry;
                    databaseHelper.insertCategory(category).subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onComplete() {
                            if (emitter != null) {
                                // The emitted value is the category id, which
                                // AdEntryObserver.onNext uses as its entry's category id.
                                emitter.onNext(category.mId);
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (emitter != null) {
                                emitter.onError(e);
                            }
                        }
                    });
                } else {
                    if (emitter != null) {
                        emitter.onError(new Throwable("Nothing to save"));
                    }
                }
            }
        } else {
            if (emitter != null) {
                emitter.onError(new Throwable("Nothing to save"));
            }
        }
    }

    /**
     * Appends a reduced copy of obj that holds its name, its type array and its dateInfo renamed
     * to "date". The names list records what has been added, for de-duplication.
     */
    private void addEntity(ArrayList<String> names, JsonArray entitiesArray, JsonObject obj) {
        if (obj == null) {
            return;
        }
        try {
            // A missing name throws and is caught by the outer catch, so the entity is skipped.
            String name = obj.get("name").getAsString();
            if (names.contains(name)) {
                return;
            }
            JsonArray type = null;
            try {
                // A type that is absent or not an array is dropped without failing the entity;
                // dateInfo is handled the same way.
                type = obj.get("type").getAsJsonArray();
            } catch (Exception ignored) {}
            JsonObject dateInfo = null;
            try {
                dateInfo = obj.get("dateInfo").getAsJsonObject();
            } catch (Exception ignored) {}
            JsonObject obj2 = new JsonObject();
            obj2.addProperty("name", name);
            if (type != null) {
                obj2.add("type", type);
            }
            if (dateInfo != null) {
                obj2.add("date", dateInfo);
            }
            entitiesArray.add(obj2);
            names.add(name);
        } catch (Exception ignored) {
        }
    }

    /**
     * Settings are delegated to the SettingsManager singleton, and getSetting reads them back from
     * the same place.
     */
    public void saveSetting(String ad) {
        SettingsManager.getInstance().setSetting(ad);
    }

    public Observable fetchAd(TileModel tileModel) {
        return Observable.defer((Callable) ((Callable<ObservableSource>) () -> emitter -> {
            // Only tiles whose source is in AdConfig.supportedSources are handled; a null tile or
            // any other source ends with "Unsupported ad".
            if (tileModel != null && Arrays.asList(AdConfig.supportedSources).contains(tileModel.getSource())) {
                final long date = tileModel.getMessageDate();
                if (date < System.currentTimeMillis() - AdConfig.messageLifetime * 1000L) {
                    emitter.onError(new Throwable("Old message"));
                    return;
                }
                JsonObject entities = tileModel.getRequestCreationInformation();

                String city = null;

                String itemName = null;
                boolean hasBeauty = false;

                try {
                    if (MessageUtils.hasKey(entities, "entities")) {
                        JsonArray entitiesArr = entities.getAsJsonArray("entities");
                        if (entitiesArr != null) {
                            // Scans entity types. The last entity typed "item" supplies itemName,
                            // and any "beauty_item" sets hasBeauty. An entity without a type array
                            // throws and ends the scan, keeping whatever was found before it.
                            for (int i = 0; i < entitiesArr.size(); i++) {
                                JsonObject obj = entitiesArr.get(i).getAsJsonObject();
                                JsonArray type = obj.get("type").getAsJsonArray();
                                for (int k = 0; k < type.size(); k++) {
                                    if ("item".equals(type.get(k).getAsString())) {
                                        itemName = obj.get("name").getAsString();
                                    }
                                    if ("beauty_item".equals(type.get(k).getAsString())) {
                                        hasBeauty = true;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Beauty requests for this one source are refused before anything is stored.
                if (hasBeauty && "amazon".equals(tileModel.getSource())) {
                    emitter.onError(new Throwable("Amazon ads are disabled for beauty products"));
                    return;
                }

                JsonObject dateEntity = tileModel.getDateEntity();

                long maxExpiry = date + AdConfig.messageLifetime * 1000L;

                JsonObject locationEntity = tileModel.getLocationEntity();

                if (dateEntity != null) {
                    try {
                        JsonObject dateInfo = dateEntity.getAsJsonObject("dateInfo");
                        String dateDescription = null;
                        // Here a "from" object must hold fromDescription; if it does not, the
                        // exception leaves maxExpiry at the message-based default.
                        if (MessageUtils.hasKey(dateInfo, "from")) {
                            JsonObject from = dateInfo.getAsJsonObject("from");
                            dateDescription = from.get("fromDescription").getAsString();
                        } else {
                            dateDescription = dateInfo.get("dateDescription").getAsString();
                        }
                        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd yyyy HH:mm");
                        Date parsedDate = format.parse(dateDescription);
                        maxExpiry = parsedDate.getTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (maxExpiry <= System.currentTimeMillis()) {
                    emitter.onError(new Throwable("Old message"));
                    return;
                }
                if (entities != null) {
                    // An explicit "city" value takes precedence over the location entity when
                    // AdEntryObserver fills mExtra.
                    if (MessageUtils.hasKey(entities, "city")) {
                        city = entities.get("city").getAsString();
                    }
                    final JsonObject finalLocationEntity = locationEntity;
                    final long finalMaxExpiry = maxExpiry;
                    final String finalCity = city;
                    final String finalItemName = itemName;
                    // saveCategory emits the category id into AdEntryObserver, which then inserts
                    // the ad entry and reports true to the emitter. Errors from either step reach
                    // the emitter.
                    saveCategory(new AdEntryObserver(this, tileModel, finalCity, finalLocationEntity, finalItemName, finalMaxExpiry, emitter), entities, locationEntity, dateEntity, date, maxExpiry);
                } else {
                    emitter.onError(new Throwable("Nothing to save"));
                }
            } else {
                emitter.onError(new Throwable("Unsupported ad"));
            }

        }));
    }

    public String getSetting() {
        return SettingsManager.getInstance().getSetting();
    }
}
