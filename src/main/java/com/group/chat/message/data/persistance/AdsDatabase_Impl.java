package com.group.chat.message.data.persistance;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Creates the tables of AdsDatabase and hands out its DAOs, one instance each.
 */
public final class AdsDatabase_Impl extends AdsDatabase {
  private volatile DatabaseHelper _databaseHelper;

  private volatile AdEntryDao _adEntryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ad_entries` (`id` TEXT NOT NULL, `cat_id` TEXT, `source` TEXT, `image` TEXT, `icon` TEXT, `title` TEXT, `description` TEXT, `price` TEXT, `priceRange` TEXT, `rating` TEXT, `updateJson` TEXT, `discount` INTEGER NOT NULL, `currency` TEXT, `link` TEXT, `action` TEXT, `created` INTEGER NOT NULL, `expiry` INTEGER NOT NULL, `extra` TEXT, `clicked` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ad_categories` (`id` TEXT NOT NULL, `action` TEXT, `entities` TEXT, `created` INTEGER NOT NULL, `expiry` INTEGER NOT NULL, PRIMARY KEY(`id`))");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ad_entries`");
        _db.execSQL("DROP TABLE IF EXISTS `ad_categories`");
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
    }, "a72c62b1c29fe4cfe24da39381464f86");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "ad_entries", "ad_categories");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ad_entries`");
      _db.execSQL("DELETE FROM `ad_categories`");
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
  public DatabaseHelper getDatabaseHelper() {
    if (_databaseHelper != null) {
      return _databaseHelper;
    } else {
      synchronized(this) {
        if(_databaseHelper == null) {
          _databaseHelper = new DatabaseHelperImpl(this);
        }
        return _databaseHelper;
      }
    }
  }

  @Override
  public AdEntryDao getAdEntryDao() {
    if (_adEntryDao != null) {
      return _adEntryDao;
    } else {
      synchronized(this) {
        if(_adEntryDao == null) {
          _adEntryDao = new AdEntryDaoImpl(this);
        }
        return _adEntryDao;
      }
    }
  }
}
