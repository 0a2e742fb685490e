/*
 * Reads and writes rows of the rcs_group table, each holding an id and an alt_id, through the
 * RoomDatabase given to the constructor. insert and deleteById return Rx types whose transaction
 * runs only on subscription. getGroupsByAltId queries at once on the calling thread and returns a
 * plain list. deleteById reuses one shared prepared statement, acquiring and releasing it around
 * each run.
 */
package com.group.chat.message.data.persistance;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.group.chat.message.domain.entities.persistance.RcsGroup;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class RcsGroupDaoImpl implements RcsGroupDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RcsGroup> __insertionAdapterOfRcsGroup;

  /**
   * Shared across deleteById calls; each run acquires it and releases it in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public RcsGroupDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRcsGroup = new EntityInsertionAdapter<RcsGroup>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `rcs_group` (`id`,`alt_id`) VALUES (?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final RcsGroup value) {
        // Both values go through bindLong with no null check, in the column order of
        // createQuery().
        stmt.bindLong(1, value.mId);
        stmt.bindLong(2, value.mAltId);
      }
    };
    // Statement for clearing the table; created but never kept
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM rcs_group";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM rcs_group WHERE id = ?";
        return _query;
      }
    };
  }

  /**
   * Nothing is written until the Completable is subscribed; each subscription runs the insert
   * again in its own transaction.
   */
  @Override
  public Completable insert(final RcsGroup item) {
    return Completable.fromCallable((Callable<Void>)new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRcsGroup.insert(item);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Blocks the caller until every matching row is read; when no row has that alt_id, the result is
   * an empty list.
   */
  @Override
  public List<RcsGroup> getGroupsByAltId(final long altId) {
    final String _sql = "SELECT * FROM rcs_group WHERE alt_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, altId);
    // Room's check that the caller is not inside a suspending transaction; it runs before any
    // cursor is opened.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAltId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "alt_id");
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
      // _statement is used by this call only, so its release() call sits in the same finally as the
      // cursor close instead of in finalize.
      _statement.release();
    }
  }

  /**
   * Resolves to the number of rows removed, which is 0 when no row has that id.
   */
  @Override
  public Single<Integer> deleteById(final long id) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The statement is shared. It is handed back in the finally block on every exit, after
        // endTransaction() on __db.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          // The count from executeUpdateDelete() becomes the Callable's result unchanged.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    });
  }
}
