package com.group.chat.message.data.persistance;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.group.chat.message.domain.entities.persistance.RcsGroup;
import com.group.chat.message.domain.entities.persistance.RetryEntry;

/**
 * Holds the messages to retry and the group thread links.
 */
@Database(entities = {RetryEntry.class, RcsGroup.class}, version = 1, exportSchema = false)
public abstract class MixedDatabase extends RoomDatabase {

    private static volatile MixedDatabase instance = null;

    public abstract RetryEntryDao getRetryEntryDao();

    public abstract RcsGroupDao getRcsGroupDao();

    public static MixedDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (MixedDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context, MixedDatabase.class, "mixed_db").build();
                }
            }
        }
        return instance;
    }
}
