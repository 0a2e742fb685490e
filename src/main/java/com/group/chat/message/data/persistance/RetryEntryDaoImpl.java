/*
 * Keeps retry records in the retry_entry table through the RoomDatabase given to the constructor,
 * each record identified by thread id, message id and an MMS flag. insert, deleteByKey and
 * updateTimeStamp return Rx types that run one write in a transaction when subscribed. deleteByKey
 * and updateTimeStamp reuse shared prepared statements and yield the changed row count. getAll
 * prepares its query at call time and defers the read to a Single that maps each cursor row to a
 * new RetryEntry. The MMS flag is stored as 1 or 0 and matched the same way on the write, key and
 * read paths.
 */
package com.group.chat.message.data.persistance;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.group.chat.message.domain.entities.persistance.RetryEntry;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class RetryEntryDaoImpl implements RetryEntryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RetryEntry> __insertionAdapterOfRetryEntry;

  /**
   * Bound in the order t_id, m_id, mms, matching the three ? marks of its WHERE clause.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByKey;

  /**
   * Its first ? is the new ts and the next three are the key, so updateTimeStamp binds timeStamp
   * at index 1 and the key at indexes 2 to 4.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateTimeStamp;

  public RetryEntryDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRetryEntry = new EntityInsertionAdapter<RetryEntry>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `retry_entry` (`t_id`,`m_id`,`mms`,`ts`,`err`,`subId`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final RetryEntry value) {
        // Six values in column order, with isMms turned into 1 or 0 at index 3.
        stmt.bindLong(1, value.mThreadId);
        stmt.bindLong(2, value.mMessageId);
        final int _tmp;
        _tmp = value.isMms ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.mTimeStamp);
        stmt.bindLong(5, value.mError);
        stmt.bindLong(6, value.subId);
      }
    };
    this.__preparedStmtOfDeleteByKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM retry_entry WHERE t_id = ? AND m_id = ? AND mms = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTimeStamp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE retry_entry SET ts = ? WHERE t_id = ? AND m_id = ? AND mms = ?";
        return _query;
      }
    };
  }

  /**
   * The write happens only on subscription, and each subscription repeats it in a fresh
   * transaction.
   */
  @Override
  public Completable insert(final RetryEntry item) {
    return Completable.fromCallable((Callable<Void>)new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRetryEntry.insert(item);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Resolves to the count of deleted rows: 0 when no entry matches all three key values.
   */
  @Override
  public Single<Integer> deleteByKey(final long threadId, final long messageId,
      final boolean isMms) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The shared statement is fetched for each call and always handed back in the finally
        // block, even when executeUpdateDelete() throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByKey.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, threadId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, messageId);
        _argIndex = 3;
        final int _tmp;
        // true maps to 1 and false to 0, so the key matches rows that insert stored with the same
        // flag.
        _tmp = isMms ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteByKey.release(_stmt);
        }
      }
    });
  }

  /**
   * Only ts changes and the key columns stay as they are. For example, updateTimeStamp(5, 9, true,
   * 1000) binds 1000, 5, 9 and 1, and resolves to the number of rows whose ts became 1000, which
   * is 0 if no entry has that key.
   */
  @Override
  public Single<Integer> updateTimeStamp(final long threadId, final long messageId, final boolean isMms,
      final long timeStamp) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTimeStamp.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, timeStamp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, threadId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, messageId);
        _argIndex = 4;
        final int _tmp;
        _tmp = isMms ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateTimeStamp.release(_stmt);
        }
      }
    });
  }

  /**
   * Single.fromCallable emits exactly one list per subscription and reruns the query each time; an
   * empty table gives an empty list.
   */
  @Override
  public Single<List<RetryEntry>> getAll() {
    final String _sql = "SELECT * FROM retry_entry";
    // Acquired with zero arguments because the SELECT has no ? marks to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<RetryEntry>>() {
      @Override
      public List<RetryEntry> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          // Each column is looked up by name once per run; a missing column throws before any row
          // is read.
          final int _cursorIndexOfThreadId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "t_id");
          final int _cursorIndexOfMessageId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "m_id");
          final int _cursorIndexOfIsMms = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "mms");
          final int _cursorIndexOfTimeStamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfError = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "err");
          final int _cursorIndexOfSubId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "subId");
          final List<RetryEntry> _result = new ArrayList<RetryEntry>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RetryEntry _item;
            _item = new RetryEntry();
            _item.mThreadId = _cursor.getLong(_cursorIndexOfThreadId);
            // m_id is read with getInt, while t_id and ts are read with getLong.
            _item.mMessageId = _cursor.getInt(_cursorIndexOfMessageId);
            final boolean _tmpIsMms;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsMms);
            // Any nonzero mms value reads back as true, and only 0 gives false.
            _tmpIsMms = _tmp != 0;
            _item.isMms = _tmpIsMms;
            _item.mTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
            _item.mError = _cursor.getInt(_cursorIndexOfError);
            _item.subId = _cursor.getInt(_cursorIndexOfSubId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed on each run. The captured statement can outlive a single
          // run, so its release() call waits for finalize.
          _cursor.close();
        }
      }

      // Runs only when the garbage collector finalizes this Callable, handing the pooled query
      // back then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
