package com.group.chat.message.data.persistance;

import android.database.Cursor;

import androidx.room.c_2;
import androidx.room.j_2;
import androidx.room.m_2;
import androidx.room.n_2;
import androidx.room.q;
import androidx.room.t.e_2;
import androidx.sqlite.db.f_2;

import com.group.chat.message.domain.entities.persistance.AdEntry;

import h.a.b_2;
import h.a.h_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stores AdEntry rows in ad_entries. Each write sits in a try/finally around calls on __db, and
 * each read builds AdEntry objects one column at a time from a Cursor.
 */
public final class AdEntryDaoImpl implements AdEntryDao {
  private final j_2 __db;

  private final c_2<AdEntry> __insertionAdapterOfAdEntry;

  /**
   * This UPDATE statement is shared. Each setClicked call takes it, binds it and hands it back in
   * its own finally block.
   */
  private final q __preparedStmtOfClickedUpdateStatement;

  public AdEntryDaoImpl(final j_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfAdEntry = new c_2<AdEntry>(__db) {
      @Override
      public String c() {
        // The column order here sets the parameter indexes used in a(): id is 1 and clicked is 19.
        // Adding or moving a column means renumbering every bind below. With OR REPLACE, a row
        // that clashes with an existing one on a unique key replaces it instead of failing.
        return "INSERT OR REPLACE INTO `ad_entries` (`id`,`cat_id`,`source`,`image`,`icon`,`title`,`description`,`price`,`priceRange`,`rating`,`updateJson`,`discount`,`currency`,`link`,`action`,`created`,`expiry`,`extra`,`clicked`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void a(final f_2 stmt, final AdEntry value) {
        // Each nullable field takes the b(index) branch when it is null and a(index, value)
        // otherwise. The index must match the field's place in the column list.
        if (value.mId == null) {
          stmt.b(1);
        } else {
          stmt.a(1, value.mId);
        }
        if (value.mCategoryId == null) {
          stmt.b(2);
        } else {
          stmt.a(2, value.mCategoryId);
        }
        if (value.mSource == null) {
          stmt.b(3);
        } else {
          stmt.a(3, value.mSource);
        }
        if (value.mImage == null) {
          stmt.b(4);
        } else {
          stmt.a(4, value.mImage);
        }
        if (value.mIcon == null) {
          stmt.b(5);
        } else {
          stmt.a(5, value.mIcon);
        }
        if (value.mTitle == null) {
          stmt.b(6);
        } else {
          stmt.a(6, value.mTitle);
        }
        if (value.mDescription == null) {
          stmt.b(7);
        } else {
          stmt.a(7, value.mDescription);
        }
        if (value.mPrice == null) {
          stmt.b(8);
        } else {
          stmt.a(8, value.mPrice);
        }
        if (value.mPriceRange == null) {
          stmt.b(9);
        } else {
          stmt.a(9, value.mPriceRange);
        }
        if (value.mRating == null) {
          stmt.b(10);
        } else {
          stmt.a(10, value.mRating);
        }
        if (value.mUpdateJson == null) {
          stmt.b(11);
        } else {
          stmt.a(11, value.mUpdateJson);
        }
        // discount (12), created (16) and expiry (17) have no null branch and are always bound
        // through a(index, value).
        stmt.a(12, value.mDiscount);
        if (value.mCurrency == null) {
          stmt.b(13);
        } else {
          stmt.a(13, value.mCurrency);
        }
        if (value.mLink == null) {
          stmt.b(14);
        } else {
          stmt.a(14, value.mLink);
        }
        if (value.mCallToAction == null) {
          stmt.b(15);
        } else {
          stmt.a(15, value.mCallToAction);
        }
        stmt.a(16, value.mCreatedTime);
        stmt.a(17, value.mExpiryTime);
        if (value.mExtra == null) {
          stmt.b(18);
        } else {
          stmt.a(18, value.mExtra);
        }
        final int _tmp;
        // The boolean is stored as 1 or 0. Readers turn any nonzero value back into true.
        _tmp = value.mClicked ? 1 : 0;
        stmt.a(19, _tmp);
      }
    };
    // Statement for clearing the table; created but never kept
    new q(__db) {
      @Override
      public String c() {
        final String _query = "DELETE FROM ad_entries";
        return _query;
      }
    };
    // Parameter 1 is the clicked value and parameter 2 is the id. setClicked binds them in that
    // order.
    this.__preparedStmtOfClickedUpdateStatement = new q(__db) {
      @Override
      public String c() {
        final String _query = "UPDATE ad_entries SET clicked = ? WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public b_2 insert(final AdEntry ad) {
    return b_2.a((Callable<Void>)new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The finally block runs f() on __db on every exit, even when the insert throws. n() is
        // reached only when the insert returns normally.
        __db.c();
        try {
          __insertionAdapterOfAdEntry.a(ad);
          __db.n();
          return null;
        } finally {
          __db.f();
        }
      }
    });
  }

  @Override
  public b_2 setClicked(final String id, final boolean clicked) {
    return b_2.a((Callable<Void>)new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The statement is fetched for each call and always handed back in the finally block,
        // after f() on __db, even if P() throws.
        final f_2 _stmt = __preparedStmtOfClickedUpdateStatement.a();
        int _argIndex = 1;
        final int _tmp;
        _tmp = clicked ? 1 : 0;
        _stmt.a(_argIndex, _tmp);
        _argIndex = 2;
        if (id == null) {
          _stmt.b(_argIndex);
        } else {
          _stmt.a(_argIndex, id);
        }
        __db.c();
        try {
          _stmt.P();
          __db.n();
          return null;
        } finally {
          __db.f();
          __preparedStmtOfClickedUpdateStatement.a(_stmt);
        }
      }
    });
  }

  @Override
  public h_2<List<AdEntry>> getActiveAds(final long now) {
    // Only rows that have a link and whose expiry is strictly later than now are returned, newest
    // created first. For now = 1000, a row with expiry 1000 is left out and one with expiry 1001
    // is kept.
    final String _sql = "SELECT * FROM ad_entries WHERE expiry > ? AND link IS NOT NULL ORDER BY created DESC";
    final m_2 _statement = m_2.b(_sql, 1);
    int _argIndex = 1;
    _statement.a(_argIndex, now);
    // The table array names ad_entries, the only table this query reads.
    return n_2.a(__db, false, new String[] {"ad_entries"}, new Callable<List<AdEntry>>() {
      @Override
      public List<AdEntry> call() throws Exception {
        // Column positions are looked up by name on each run rather than assumed, so they follow
        // whatever order SELECT * returns.
        final Cursor _cursor = androidx.room.t.c_2.a(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.t.b_2.a(_cursor, "id");
          final int _cursorIndexOfCategoryId = androidx.room.t.b_2.a(_cursor, "cat_id");
          final int _cursorIndexOfSource = androidx.room.t.b_2.a(_cursor, "source");
          final int _cursorIndexOfImage = androidx.room.t.b_2.a(_cursor, "image");
          final int _cursorIndexOfIcon = androidx.room.t.b_2.a(_cursor, "icon");
          final int _cursorIndexOfTitle = androidx.room.t.b_2.a(_cursor, "title");
          final int _cursorIndexOfDescription = androidx.room.t.b_2.a(_cursor, "description");
          final int _cursorIndexOfPrice = androidx.room.t.b_2.a(_cursor, "price");
          final int _cursorIndexOfPriceRange = androidx.room.t.b_2.a(_cursor, "priceRange");
          final int _cursorIndexOfRating = androidx.room.t.b_2.a(_cursor, "rating");
          final int _cursorIndexOfUpdateJson = androidx.room.t.b_2.a(_cursor, "updateJson");
          final int _cursorIndexOfDiscount = androidx.room.t.b_2.a(_cursor, "discount");
          final int _cursorIndexOfCurrency = androidx.room.t.b_2.a(_cursor, "currency");
          final int _cursorIndexOfLink = androidx.room.t.b_2.a(_cursor, "link");
          final int _cursorIndexOfCallToAction = androidx.room.t.b_2.a(_cursor, "action");
          final int _cursorIndexOfCreatedTime = androidx.room.t.b_2.a(_cursor, "created");
          final int _cursorIndexOfExpiryTime = androidx.room.t.b_2.a(_cursor, "expiry");
          final int _cursorIndexOfExtra = androidx.room.t.b_2.a(_cursor, "extra");
          final int _cursorIndexOfClicked = androidx.room.t.b_2.a(_cursor, "clicked");
          // The list is sized to the cursor's row count up front. No rows gives an empty list,
          // never null.
          final List<AdEntry> _result = new ArrayList<AdEntry>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AdEntry _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            // id goes through the constructor. Every other column is assigned to its field
            // afterwards.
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
            // clicked is read as an int, and any nonzero value becomes true.
            _tmpClicked = _tmp != 0;
            _item.mClicked = _tmpClicked;
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after every run, but _statement is not. The Callable captures it
          // and may run again, so its b() call is left to finalize.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // finalize runs only when the Callable is garbage collected, so this call has no fixed
        // timing.
        _statement.b();
      }
    });
  }

  @Override
  public h_2<List<AdEntry>> getAdsByCategories(final String[] categories, final long now) {
    // The SQL is assembled at run time because the IN list needs one placeholder per category.
    StringBuilder _stringBuilder = e_2.a();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM ad_entries WHERE cat_id IN(");
    // A null categories array throws NullPointerException here, when getAdsByCategories is called,
    // before any statement is created.
    final int _inputSize = categories.length;
    e_2.a(_stringBuilder, _inputSize);
    // Rows here must have an expiry earlier than now, and no link filter applies.
    _stringBuilder.append(") AND expiry < ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // Categories take indexes 1 to n and now takes n + 1. With three categories the statement has
    // four parameters and now is bound at index 4.
    final int _argCount = 1 + _inputSize;
    final m_2 _statement = m_2.b(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : categories) {
      // A null entry takes the b branch at its own index. The index still advances, so the later
      // arguments stay aligned.
      if (_item == null) {
        _statement.b(_argIndex);
      } else {
        _statement.a(_argIndex, _item);
      }
      _argIndex ++;
    }
    _argIndex = 1 + _inputSize;
    _statement.a(_argIndex, now);
    // Rows are mapped exactly as in getActiveAds, with the statement's b() call again left to
    // finalize.
    return n_2.a(__db, false, new String[] {"ad_entries"}, new Callable<List<AdEntry>>() {
      @Override
      public List<AdEntry> call() throws Exception {
        final Cursor _cursor = androidx.room.t.c_2.a(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.t.b_2.a(_cursor, "id");
          final int _cursorIndexOfCategoryId = androidx.room.t.b_2.a(_cursor, "cat_id");
          final int _cursorIndexOfSource = androidx.room.t.b_2.a(_cursor, "source");
          final int _cursorIndexOfImage = androidx.room.t.b_2.a(_cursor, "image");
          final int _cursorIndexOfIcon = androidx.room.t.b_2.a(_cursor, "icon");
          final int _cursorIndexOfTitle = androidx.room.t.b_2.a(_cursor, "title");
          final int _cursorIndexOfDescription = androidx.room.t.b_2.a(_cursor, "description");
          final int _cursorIndexOfPrice = androidx.room.t.b_2.a(_cursor, "price");
          final int _cursorIndexOfPriceRange = androidx.room.t.b_2.a(_cursor, "priceRange");
          final int _cursorIndexOfRating = androidx.room.t.b_2.a(_cursor, "rating");
          final int _cursorIndexOfUpdateJson = androidx.room.t.b_2.a(_cursor, "updateJson");
          final int _cursorIndexOfDiscount = androidx.room.t.b_2.a(_cursor, "discount");
          final int _cursorIndexOfCurrency = androidx.room.t.b_2.a(_cursor, "currency");
          final int _cursorIndexOfLink = androidx.room.t.b_2.a(_cursor, "link");
          final int _cursorIndexOfCallToAction = androidx.room.t.b_2.a(_cursor, "action");
          final int _cursorIndexOfCreatedTime = androidx.room.t.b_2.a(_cursor, "created");
          final int _cursorIndexOfExpiryTime = androidx.room.t.b_2.a(_cursor, "expiry");
          final int _cursorIndexOfExtra = androidx.room.t.b_2.a(_cursor, "extra");
          final int _cursorIndexOfClicked = androidx.room.t.b_2.a(_cursor, "clicked");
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
        _statement.b();
      }
    });
  }
}
