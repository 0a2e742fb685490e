package com.group.chat.message.data.persistance;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.group.chat.message.domain.entities.persistance.AdCategory;
import com.group.chat.message.domain.entities.persistance.AdEntry;

/**
 * Holds the ad categories and the ad entries built from them.
 */
@Database(entities = {AdEntry.class, AdCategory.class}, version = 1, exportSchema = false)
public abstract class AdsDatabase extends RoomDatabase {

    private static volatile AdsDatabase instance = null;

    public abstract DatabaseHelper getDatabaseHelper();

    public abstract AdEntryDao getAdEntryDao();

    public static AdsDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AdsDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context, AdsDatabase.class, "ads_db").build();
                }
            }
        }
        return instance;
    }
}
