/*
 * Stores and reads ad rows in the ad_entries table through the RoomDatabase passed to the
 * constructor. The constructor builds one insertion adapter and the prepared statements. insert
 * and setClicked wrap them in Completables that run a single write inside a transaction when
 * subscribed. getActiveAds and getAdsByCategories bind their arguments at call time but defer the
 * query to a Flowable that maps each cursor row into a new AdEntry, field by field. The bind
 * indexes on the write side and the column names on the read side must both match the ad_entries
 * schema.
 */
package com.group.chat.message.data.persistance;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.group.chat.message.domain.entities.persistance.AdEntry;

import io.reactivex.Completable;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The column list in createQuery, the bind indexes and the cursor lookups in both readers all
 * describe the same 19 columns, so a schema change has to touch every one of them together.
 */
public final class AdEntryDaoImpl implements AdEntryDao {
  /**
   * Every transaction and query in this class goes through this database, and the adapter and
   * shared statements are built against it.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by each insert call; it takes its SQL from
   * createQuery() and fills the parameters through bind().
   */
  private final EntityInsertionAdapter<AdEntry> __insertionAdapterOfAdEntry;

  /**
   * Reused by every setClicked call; its two parameters are the clicked flag first and the row id
   * second.
   */
  private final SharedSQLiteStatement __preparedStmtOfClickedUpdateStatement;

  /**
   * No SQL runs here; the anonymous classes only supply query text and binding logic for later
   * calls.
   */
  public AdEntryDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAdEntry = new EntityInsertionAdapter<AdEntry>(__db) {
      @Override
      public String createQuery() {
        // The column order here sets the parameter indexes used in bind(): id is 1 and clicked is
        // 19.
        // Adding or moving a column means renumbering every bind below. With OR REPLACE, a row
        // that clashes with an existing one on a unique key replaces it instead of failing.
        return "INSERT OR REPLACE INTO `ad_entries` (`id`,`cat_id`,`source`,`image`,`icon`,`title`,`description`,`price`,`priceRange`,`rating`,`updateJson`,`discount`,`currency`,`link`,`action`,`created`,`expiry`,`extra`,`clicked`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // SQLite parameter indexes start at 1, so index n here is the nth column named in
      // createQuery().
      @Override
      public void bind(final SupportSQLiteStatement stmt, final AdEntry value) {
        // Each nullable field takes the bindNull(index) branch when it is null and
        // bindString(index, value) otherwise. The index must match the field's place in the column list.
        if (value.mId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.mId);
        }
        if (value.mCategoryId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mCategoryId);
        }
        if (value.mSource == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.mSource);
        }
        if (value.mImage == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.mImage);
        }
        if (value.mIcon == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.mIcon);
        }
        if (value.mTitle == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.mTitle);
        }
        if (value.mDescription == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.mDescription);
        }
        if (value.mPrice == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.mPrice);
        }
        if (value.mPriceRange == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.mPriceRange);
        }
        if (value.mRating == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.mRating);
        }
        if (value.mUpdateJson == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.mUpdateJson);
        }
        // discount (12), created (16) and expiry (17) have no null branch and are always bound
        // through bindLong(index, value).
        stmt.bindLong(12, value.mDiscount);
        if (value.mCurrency == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.mCurrency);
        }
        if (value.mLink == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.mLink);
        }
        if (value.mCallToAction == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.mCallToAction);
        }
        stmt.bindLong(16, value.mCreatedTime);
        stmt.bindLong(17, value.mExpiryTime);
        if (value.mExtra == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.mExtra);
        }
        // There is no boolean binding, so true is stored as 1 and false as 0; the readers below
        // turn any nonzero value back into true.
        final int _tmp;
        _tmp = value.mClicked ? 1 : 0;
        stmt.bindLong(19, _tmp);
      }
    };
    // Statement for clearing the table; created but never kept
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ad_entries";
        return _query;
      }
    };
    // The ? order in this query decides the bind order in setClicked: flag at index 1, id at index
    // 2.
    this.__preparedStmtOfClickedUpdateStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE ad_entries SET clicked = ? WHERE id = ?";
        return _query;
      }
    };
  }

  /**
   * Nothing is written until the returned Completable is subscribed, and each new subscription
   * runs the insert again.
   */
  @Override
  public Completable insert(final AdEntry ad) {
    return Completable.fromCallable((Callable<Void>)new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The finally block runs endTransaction() on every exit, even when the insert throws.
        // setTransactionSuccessful() is reached only when the insert returns normally.
        __db.beginTransaction();
        try {
          __insertionAdapterOfAdEntry.insert(ad);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * A null id binds NULL, and since id = NULL is never true in SQL, no row changes. The row count
   * from executeUpdateDelete() is dropped, so an id with no matching row still completes normally.
   */
  @Override
  public Completable setClicked(final String id, final boolean clicked) {
    return Completable.fromCallable((Callable<Void>)new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The statement is fetched for each call and always handed back in the finally block,
        // after endTransaction(), even if executeUpdateDelete() throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClickedUpdateStatement.acquire();
        int _argIndex = 1;
        final int _tmp;
        // Same 1 or 0 encoding as the insert adapter, so the flag reads back the same way through
        // getActiveAds.
        _tmp = clicked ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, id);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClickedUpdateStatement.release(_stmt);
        }
      }
    });
  }

  /**
   * Keeps only rows whose expiry is strictly greater than now and whose link is not NULL, newest
   * created first. With now = 100, a row with expiry 100 is left out and one with expiry 101 is
   * kept. Rows created at 300, 100 and 200 come back as 300, 200, 100.
   */
  @Override
  public Flowable<List<AdEntry>> getActiveAds(final long now) {
    final String _sql = "SELECT * FROM ad_entries WHERE expiry > ? AND link IS NOT NULL ORDER BY created DESC";
    // The query object comes from a pool, sized here for one argument.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // now is bound when this method is called, not at subscription, so every run of the returned
    // Flowable filters against the same instant.
    _statement.bindLong(_argIndex, now);
    // Flowable.fromCallable emits one list and then completes; it does not emit again when the
    // table changes. Each subscriber runs call() again on the same bound statement.
    return Flowable.fromCallable(new Callable<List<AdEntry>>() {
      @Override
      public List<AdEntry> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, before the loop; a missing column
          // throws instead of filling the wrong field.
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCategoryId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_id");
          final int _cursorIndexOfSource = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfImage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfIcon = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfPrice = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfPriceRange = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "priceRange");
          final int _cursorIndexOfRating = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfUpdateJson = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateJson");
          final int _cursorIndexOfDiscount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "discount");
          final int _cursorIndexOfCurrency = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfLink = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "link");
          final int _cursorIndexOfCallToAction = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfCreatedTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfExpiryTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "expiry");
          final int _cursorIndexOfExtra = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
          final int _cursorIndexOfClicked = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "clicked");
          // Presized to the row count; when no row matches, the result is an empty list, not null.
          final List<AdEntry> _result = new ArrayList<AdEntry>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext() visits each row once and the
          // loop stops when it returns false.
          while(_cursor.moveToNext()) {
            final AdEntry _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            // The id goes through the constructor and every other field is assigned afterwards; a
            // NULL text column comes back from getString as null.
            _item = new AdEntry(_tmpId);
            final String _tmpCategoryId;
            _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
            _item.mCategoryId = _tmpCategoryId;
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            _item.mSource = _tmpSource;
            final String _tmpImage;
            _tmpImage = _cursor.getString(_cursorIndexOfImage);
            _item.mImage = _tmpImage;
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            _item.mIcon = _tmpIcon;
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.mTitle = _tmpTitle;
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.mDescription = _tmpDescription;
            final String _tmpPrice;
            _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
            _item.mPrice = _tmpPrice;
            final String _tmpPriceRange;
            _tmpPriceRange = _cursor.getString(_cursorIndexOfPriceRange);
            _item.mPriceRange = _tmpPriceRange;
            final String _tmpRating;
            _tmpRating = _cursor.getString(_cursorIndexOfRating);
            _item.mRating = _tmpRating;
            final String _tmpUpdateJson;
            _tmpUpdateJson = _cursor.getString(_cursorIndexOfUpdateJson);
            _item.mUpdateJson = _tmpUpdateJson;
            // discount is read with getInt, while created and expiry below use getLong.
            _item.mDiscount = _cursor.getInt(_cursorIndexOfDiscount);
            final String _tmpCurrency;
            _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
            _item.mCurrency = _tmpCurrency;
            final String _tmpLink;
            _tmpLink = _cursor.getString(_cursorIndexOfLink);
            _item.mLink = _tmpLink;
            final String _tmpCallToAction;
            _tmpCallToAction = _cursor.getString(_cursorIndexOfCallToAction);
            _item.mCallToAction = _tmpCallToAction;
            final long _tmpCreatedTime;
            _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
            _item.mCreatedTime = _tmpCreatedTime;
            final long _tmpExpiryTime;
            _tmpExpiryTime = _cursor.getLong(_cursorIndexOfExpiryTime);
            _item.mExpiryTime = _tmpExpiryTime;
            final String _tmpExtra;
            _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
            _item.mExtra = _tmpExtra;
            final boolean _tmpClicked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfClicked);
            // Any nonzero stored value counts as clicked, so 1 and 2 both give true and only 0
            // gives false.
            _tmpClicked = _tmp != 0;
            _item.mClicked = _tmpClicked;
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after every run, but _statement is not. The Callable captures it
          // and may run again, so its release() call is left to finalize.
          _cursor.close();
        }
      }

      // Runs only when the garbage collector finalizes this Callable, so the pooled query stays
      // held for as long as the Callable is reachable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * The SQL text depends on the array length, with one ? per category. With categories = {"a","b"}
   * the text ends in cat_id IN(?,?) AND expiry < ?, _argCount is 3, the categories take indexes 1
   * and 2, and now takes index 3. A null array throws NullPointerException at categories.length,
   * before any query object is acquired.
   */
  @Override
  public Flowable<List<AdEntry>> getAdsByCategories(final String[] categories, final long now) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM ad_entries WHERE cat_id IN(");
    final int _inputSize = categories.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Here expiry must be less than now, and there is no link condition and no ORDER BY, so rows
    // come back in whatever order SQLite returns them.
    _stringBuilder.append(") AND expiry < ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Elements fill indexes 1 to n in array order; a null element binds NULL, which the IN list
    // never matches.
    for (String _item : categories) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Set from the array size rather than from the loop counter; both equal n + 1 once the loop
    // ends.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, now);
    // Rows are mapped exactly as in getActiveAds, with the statement's release() call again left to
    // finalize.
    return Flowable.fromCallable(new Callable<List<AdEntry>>() {
      @Override
      public List<AdEntry> call() throws Exception {
        // Every subscription reruns this same prepared query, with the category and time values
        // fixed when getAdsByCategories was called.
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCategoryId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cat_id");
          final int _cursorIndexOfSource = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfImage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfIcon = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfPrice = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfPriceRange = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "priceRange");
          final int _cursorIndexOfRating = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfUpdateJson = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updateJson");
          final int _cursorIndexOfDiscount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "discount");
          final int _cursorIndexOfCurrency = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfLink = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "link");
          final int _cursorIndexOfCallToAction = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfCreatedTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfExpiryTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "expiry");
          final int _cursorIndexOfExtra = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
          final int _cursorIndexOfClicked = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "clicked");
          final List<AdEntry> _result = new ArrayList<AdEntry>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AdEntry _item_1;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item_1 = new AdEntry(_tmpId);
            final String _tmpCategoryId;
            _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
            _item_1.mCategoryId = _tmpCategoryId;
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            _item_1.mSource = _tmpSource;
            final String _tmpImage;
            _tmpImage = _cursor.getString(_cursorIndexOfImage);
            _item_1.mImage = _tmpImage;
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            _item_1.mIcon = _tmpIcon;
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item_1.mTitle = _tmpTitle;
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item_1.mDescription = _tmpDescription;
            final String _tmpPrice;
            _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
            _item_1.mPrice = _tmpPrice;
            final String _tmpPriceRange;
            _tmpPriceRange = _cursor.getString(_cursorIndexOfPriceRange);
            _item_1.mPriceRange = _tmpPriceRange;
            final String _tmpRating;
            _tmpRating = _cursor.getString(_cursorIndexOfRating);
            _item_1.mRating = _tmpRating;
            final String _tmpUpdateJson;
            _tmpUpdateJson = _cursor.getString(_cursorIndexOfUpdateJson);
            _item_1.mUpdateJson = _tmpUpdateJson;
            _item_1.mDiscount = _cursor.getInt(_cursorIndexOfDiscount);
            final String _tmpCurrency;
            _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
            _item_1.mCurrency = _tmpCurrency;
            final String _tmpLink;
            _tmpLink = _cursor.getString(_cursorIndexOfLink);
            _item_1.mLink = _tmpLink;
            final String _tmpCallToAction;
            _tmpCallToAction = _cursor.getString(_cursorIndexOfCallToAction);
            _item_1.mCallToAction = _tmpCallToAction;
            final long _tmpCreatedTime;
            _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
            _item_1.mCreatedTime = _tmpCreatedTime;
            final long _tmpExpiryTime;
            _tmpExpiryTime = _cursor.getLong(_cursorIndexOfExpiryTime);
            _item_1.mExpiryTime = _tmpExpiryTime;
            final String _tmpExtra;
            _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
            _item_1.mExtra = _tmpExtra;
            final boolean _tmpClicked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfClicked);
            _tmpClicked = _tmp != 0;
            _item_1.mClicked = _tmpClicked;
            _result.add(_item_1);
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
