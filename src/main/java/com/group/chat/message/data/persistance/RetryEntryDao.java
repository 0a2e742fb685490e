package com.group.chat.message.data.persistance;

import com.group.chat.message.domain.entities.persistance.RetryEntry;

import h.a.b_2;
import h.a.v;

import java.util.List;

public interface RetryEntryDao {

    b_2 insert(RetryEntry item);

    v<List<RetryEntry>> getAll();

    /**
     * A row matches only when threadId, messageId and isMms all agree.
     */
    v<Integer> deleteByKey(long threadId, long messageId, boolean isMms);

    v<Integer> updateTimeStamp(long threadId, long messageId, boolean isMms, long timeStamp);

}
