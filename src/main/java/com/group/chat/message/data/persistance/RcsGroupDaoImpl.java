package com.group.chat.message.data.persistance;

import android.database.Cursor;

import androidx.room.c_2;
import androidx.room.j_2;
import androidx.room.m_2;
import androidx.room.q;
import androidx.sqlite.db.f_2;

import com.group.chat.message.domain.entities.persistance.RcsGroup;

import h.a.b_2;
import h.a.v;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stores RcsGroup rows, an id and an alt_id, in rcs_group.
 */
public final class RcsGroupDaoImpl implements RcsGroupDao {
  private final j_2 __db;

  private final c_2<RcsGroup> __insertionAdapterOfRcsGroup;

  private final q __preparedStmtOfDeleteById;

  public RcsGroupDaoImpl(final j_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfRcsGroup = new c_2<RcsGroup>(__db) {
      @Override
      public String c() {
        // With OR REPLACE, a row that clashes on a unique key replaces the existing one.
        return "INSERT OR REPLACE INTO `rcs_group` (`id`,`alt_id`) VALUES (?,?)";
      }

      @Override
      public void a(final f_2 stmt, final RcsGroup value) {
        stmt.a(1, value.mId);
        stmt.a(2, value.mAltId);
      }
    };
    // Statement for clearing the table; created but never kept
    new q(__db) {
      @Override
      public String c() {
        final String _query = "DELETE FROM rcs_group";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new q(__db) {
      @Override
      public String c() {
        final String _query = "DELETE FROM rcs_group WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public b_2 insert(final RcsGroup item) {
    return b_2.a((Callable<Void>)new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.c();
        try {
          __insertionAdapterOfRcsGroup.a(item);
          __db.n();
          return null;
        } finally {
          __db.f();
        }
      }
    });
  }

  @Override
  public List<RcsGroup> getGroupsByAltId(final long altId) {
    final String _sql = "SELECT * FROM rcs_group WHERE alt_id = ?";
    final m_2 _statement = m_2.b(_sql, 1);
    int _argIndex = 1;
    _statement.a(_argIndex, altId);
    __db.b();
    final Cursor _cursor = androidx.room.t.c_2.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.t.b_2.a(_cursor, "id");
      final int _cursorIndexOfAltId = androidx.room.t.b_2.a(_cursor, "alt_id");
      final List<RcsGroup> _result = new ArrayList<RcsGroup>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RcsGroup _item;
        _item = new RcsGroup();
        _item.mId = _cursor.getLong(_cursorIndexOfId);
        _item.mAltId = _cursor.getLong(_cursorIndexOfAltId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // _statement is used by this call only, so its b() call sits in the same finally as the
      // cursor close instead of in finalize.
      _statement.b();
    }
  }

  @Override
  public v<Integer> deleteById(final long id) {
    return v.a(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The statement is shared. It is handed back in the finally block on every exit, after f()
        // on __db.
        final f_2 _stmt = __preparedStmtOfDeleteById.a();
        int _argIndex = 1;
        _stmt.a(_argIndex, id);
        __db.c();
        try {
          // The Integer from P() becomes the Callable's result unchanged.
          final Integer _result = _stmt.P();
          __db.n();
          return _result;
        } finally {
          __db.f();
          __preparedStmtOfDeleteById.a(_stmt);
        }
      }
    });
  }
}
