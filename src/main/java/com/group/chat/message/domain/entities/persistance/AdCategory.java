package com.group.chat.message.domain.entities.persistance;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * An ad category built from a message's request information; mEntities holds its entities as a
 * JSON array text.
 */
@Entity(tableName = "ad_categories")
public class AdCategory {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    public String mId;

    @ColumnInfo(name = "action")
    public String mAction;

    @ColumnInfo(name = "entities")
    public String mEntities;

    @ColumnInfo(name = "created")
    public long mCreatedTime;

    @ColumnInfo(name = "expiry")
    public long mExpiryTime;

    public AdCategory(@NonNull String mId, String mAction) {
        this.mId = mId;
        this.mAction = mAction;
    }
}
