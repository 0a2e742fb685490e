package com.group.chat.message.data.persistance;

import android.database.Cursor;

import androidx.room.c_2;
import androidx.room.j_2;
import androidx.room.m_2;
import androidx.room.n_2;
import androidx.room.q;
import androidx.sqlite.db.f_2;

import com.group.chat.message.domain.entities.persistance.RetryEntry;

import h.a.b_2;
import h.a.v;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stores entries in retry_entry. Delete and update find a row by t_id, m_id and mms together.
 */
public final class RetryEntryDaoImpl implements RetryEntryDao {
  private final j_2 __db;

  private final c_2<RetryEntry> __insertionAdapterOfRetryEntry;

  private final q __preparedStmtOfDeleteByKey;

  private final q __preparedStmtOfUpdateTimeStamp;

  public RetryEntryDaoImpl(final j_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfRetryEntry = new c_2<RetryEntry>(__db) {
      @Override
      public String c() {
        // Bind indexes follow this column list: t_id 1, m_id 2, mms 3, ts 4, err 5, subId 6.
        return "INSERT OR REPLACE INTO `retry_entry` (`t_id`,`m_id`,`mms`,`ts`,`err`,`subId`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void a(final f_2 stmt, final RetryEntry value) {
        stmt.a(1, value.mThreadId);
        stmt.a(2, value.mMessageId);
        final int _tmp;
        // isMms is stored as 1 or 0. deleteByKey and updateTimeStamp bind it the same way, or the
        // mms = ? test would not match.
        _tmp = value.isMms ? 1 : 0;
        stmt.a(3, _tmp);
        stmt.a(4, value.mTimeStamp);
        stmt.a(5, value.mError);
        stmt.a(6, value.subId);
      }
    };
    this.__preparedStmtOfDeleteByKey = new q(__db) {
      @Override
      public String c() {
        final String _query = "DELETE FROM retry_entry WHERE t_id = ? AND m_id = ? AND mms = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTimeStamp = new q(__db) {
      @Override
      public String c() {
        // ts is the first placeholder, ahead of the three WHERE keys, so updateTimeStamp binds
        // timeStamp at index 1 and the keys at 2 to 4.
        final String _query = "UPDATE retry_entry SET ts = ? WHERE t_id = ? AND m_id = ? AND mms = ?";
        return _query;
      }
    };
  }

  @Override
  public b_2 insert(final RetryEntry item) {
    return b_2.a((Callable<Void>)new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.c();
        try {
          __insertionAdapterOfRetryEntry.a(item);
          __db.n();
          return null;
        } finally {
          __db.f();
        }
      }
    });
  }

  @Override
  public v<Integer> deleteByKey(final long threadId, final long messageId,
      final boolean isMms) {
    return v.a(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The shared statement is fetched for each call and always handed back in the finally
        // block, even when P() throws.
        final f_2 _stmt = __preparedStmtOfDeleteByKey.a();
        int _argIndex = 1;
        _stmt.a(_argIndex, threadId);
        _argIndex = 2;
        _stmt.a(_argIndex, messageId);
        _argIndex = 3;
        final int _tmp;
        _tmp = isMms ? 1 : 0;
        _stmt.a(_argIndex, _tmp);
        __db.c();
        try {
          final Integer _result = _stmt.P();
          __db.n();
          return _result;
        } finally {
          __db.f();
          __preparedStmtOfDeleteByKey.a(_stmt);
        }
      }
    });
  }

  @Override
  public v<Integer> updateTimeStamp(final long threadId, final long messageId, final boolean isMms,
      final long timeStamp) {
    return v.a(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final f_2 _stmt = __preparedStmtOfUpdateTimeStamp.a();
        int _argIndex = 1;
        _stmt.a(_argIndex, timeStamp);
        _argIndex = 2;
        _stmt.a(_argIndex, threadId);
        _argIndex = 3;
        _stmt.a(_argIndex, messageId);
        _argIndex = 4;
        final int _tmp;
        _tmp = isMms ? 1 : 0;
        _stmt.a(_argIndex, _tmp);
        __db.c();
        try {
          final Integer _result = _stmt.P();
          __db.n();
          return _result;
        } finally {
          __db.f();
          __preparedStmtOfUpdateTimeStamp.a(_stmt);
        }
      }
    });
  }

  @Override
  public v<List<RetryEntry>> getAll() {
    final String _sql = "SELECT * FROM retry_entry";
    final m_2 _statement = m_2.b(_sql, 0);
    // The SQL has no parameters, so the statement is created with a count of 0.
    return n_2.a(new Callable<List<RetryEntry>>() {
      @Override
      public List<RetryEntry> call() throws Exception {
        final Cursor _cursor = androidx.room.t.c_2.a(__db, _statement, false, null);
        try {
          final int _cursorIndexOfThreadId = androidx.room.t.b_2.a(_cursor, "t_id");
          final int _cursorIndexOfMessageId = androidx.room.t.b_2.a(_cursor, "m_id");
          final int _cursorIndexOfIsMms = androidx.room.t.b_2.a(_cursor, "mms");
          final int _cursorIndexOfTimeStamp = androidx.room.t.b_2.a(_cursor, "ts");
          final int _cursorIndexOfError = androidx.room.t.b_2.a(_cursor, "err");
          final int _cursorIndexOfSubId = androidx.room.t.b_2.a(_cursor, "subId");
          final List<RetryEntry> _result = new ArrayList<RetryEntry>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RetryEntry _item;
            _item = new RetryEntry();
            _item.mThreadId = _cursor.getLong(_cursorIndexOfThreadId);
            _item.mMessageId = _cursor.getInt(_cursorIndexOfMessageId);
            final boolean _tmpIsMms;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsMms);
            // Any nonzero mms value reads back as true.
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
          // run, so its b() call waits for finalize.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.b();
      }
    });
  }
}
