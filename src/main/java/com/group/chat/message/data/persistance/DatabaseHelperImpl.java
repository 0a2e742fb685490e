package com.group.chat.message.data.persistance;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.group.chat.message.domain.entities.persistance.AdCategory;

import io.reactivex.Completable;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stores AdCategory rows in ad_categories, in the same way AdEntryDaoImpl stores ad entries.
 */
public final class DatabaseHelperImpl implements DatabaseHelper {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AdCategory> __insertionAdapterOfAdCategory;

  public DatabaseHelperImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAdCategory = new EntityInsertionAdapter<AdCategory>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ad_categories` (`id`,`action`,`entities`,`created`,`expiry`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final AdCategory value) {
        stmt.bindString(1, value.mId);
        if (value.mAction == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mAction);
        }
        if (value.mEntities == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.mEntities);
        }
        stmt.bindLong(4, value.mCreatedTime);
        stmt.bindLong(5, value.mExpiryTime);
      }
    };
  }

  @Override
  public Completable insertCategory(final AdCategory category) {
    return Completable.fromCallable((Callable<Void>)new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAdCategory.insert(category);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Flowable<List<AdCategory>> getCategories(final long now) {
    // Only categories that have not expired yet, newest first.
    final String _sql = "SELECT * FROM ad_categories WHERE expiry > ? ORDER BY created DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, now);
    return Flowable.fromCallable(new Callable<List<AdCategory>>() {
      @Override
      public List<AdCategory> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAction = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfEntities = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "entities");
          final int _cursorIndexOfCreatedTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfExpiryTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "expiry");
          final List<AdCategory> _result = new ArrayList<AdCategory>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AdCategory _item = new AdCategory(_cursor.getString(_cursorIndexOfId), _cursor.getString(_cursorIndexOfAction));
            _item.mEntities = _cursor.getString(_cursorIndexOfEntities);
            _item.mCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
            _item.mExpiryTime = _cursor.getLong(_cursorIndexOfExpiryTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
