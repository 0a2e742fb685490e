package com.group.chat.message.data.persistance;

import com.group.chat.message.domain.entities.persistance.RcsGroup;

import h.a.b_2;
import h.a.v;

import java.util.List;

public interface RcsGroupDao {

    /**
     * Returns a plain list, unlike insert and deleteById, which return wrapped results.
     */
    List<RcsGroup> getGroupsByAltId(long altId);

    b_2 insert(RcsGroup item);

    v<Integer> deleteById(long id);

}
