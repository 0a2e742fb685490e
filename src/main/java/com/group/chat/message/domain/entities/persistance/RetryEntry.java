package com.group.chat.message.domain.entities.persistance;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * A message whose send failed, kept for a retry. A row is keyed by thread, message and kind.
 */
@Entity(tableName = "retry_entry", primaryKeys = {"t_id", "m_id", "mms"})
public class RetryEntry {
    @ColumnInfo(name = "t_id")
    public long mThreadId;

    @ColumnInfo(name = "m_id")
    public int mMessageId;

    @ColumnInfo(name = "mms")
    public boolean isMms;

    @ColumnInfo(name = "ts")
    public long mTimeStamp;

    @ColumnInfo(name = "err")
    public int mError;

    @ColumnInfo(name = "subId")
    public int subId;
}
