/*
 * Declares rcs_group access: a blocking lookup by alt id, plus insert and delete by id returned as
 * Rx types.
 */
package com.group.chat.message.data.persistance;

import com.group.chat.message.domain.entities.persistance.RcsGroup;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface RcsGroupDao {

    List<RcsGroup> getGroupsByAltId(long altId);

    Completable insert(RcsGroup item);

    Single<Integer> deleteById(long id);

}
