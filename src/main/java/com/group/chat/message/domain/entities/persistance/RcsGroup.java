package com.group.chat.message.domain.entities.persistance;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Links a group thread id to its alternate thread id.
 */
@Entity(tableName = "rcs_group")
public class RcsGroup {
    @PrimaryKey
    @ColumnInfo(name = "id")
    public long mId;

    @ColumnInfo(name = "alt_id")
    public long mAltId;
}
