/*
 * Declares retry_entry access: insert, read everything, and delete or retimestamp an entry keyed
 * by thread id, message id and an MMS flag.
 */
package com.group.chat.message.data.persistance;

import com.group.chat.message.domain.entities.persistance.RetryEntry;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface RetryEntryDao {

    Completable insert(RetryEntry item);

    Single<List<RetryEntry>> getAll();

    Single<Integer> deleteByKey(long threadId, long messageId, boolean isMms);

    Single<Integer> updateTimeStamp(long threadId, long messageId, boolean isMms, long timeStamp);

}
