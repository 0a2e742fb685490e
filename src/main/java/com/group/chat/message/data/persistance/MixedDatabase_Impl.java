package com.group.chat.message.data.persistance;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Creates the tables of MixedDatabase and hands out its DAOs, one instance each.
 */
public final class MixedDatabase_Impl extends MixedDatabase {
  private volatile RetryEntryDao _retryEntryDao;

  private volatile RcsGroupDao _rcsGroupDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `retry_entry` (`t_id` INTEGER NOT NULL, `m_id` INTEGER NOT NULL, `mms` INTEGER NOT NULL, `ts` INTEGER NOT NULL, `err` INTEGER NOT NULL, `subId` INTEGER NOT NULL, PRIMARY KEY(`t_id`, `m_id`, `mms`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rcs_group` (`id` INTEGER NOT NULL, `alt_id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `retry_entry`");
        _db.execSQL("DROP TABLE IF EXISTS `rcs_group`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }
    }, "f0f6a532eb5ecb240eaed61a1c83ba90");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "retry_entry", "rcs_group");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `retry_entry`");
      _db.execSQL("DELETE FROM `rcs_group`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RetryEntryDao getRetryEntryDao() {
    if (_retryEntryDao != null) {
      return _retryEntryDao;
    } else {
      synchronized(this) {
        if(_retryEntryDao == null) {
          _retryEntryDao = new RetryEntryDaoImpl(this);
        }
        return _retryEntryDao;
      }
    }
  }

  @Override
  public RcsGroupDao getRcsGroupDao() {
    if (_rcsGroupDao != null) {
      return _rcsGroupDao;
    } else {
      synchronized(this) {
        if(_rcsGroupDao == null) {
          _rcsGroupDao = new RcsGroupDaoImpl(this);
        }
        return _rcsGroupDao;
      }
    }
  }
}
