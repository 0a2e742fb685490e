package com.group.chat.message.domain.entities.persistance;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One contextual ad stored in ad_entries. Its id is the category id followed by the source.
 */
@Entity(tableName = "ad_entries")
public class AdEntry {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    public String mId;

    @ColumnInfo(name = "cat_id")
    public String mCategoryId;

    @ColumnInfo(name = "source")
    public String mSource;

    @ColumnInfo(name = "image")
    public String mImage;

    @ColumnInfo(name = "icon")
    public String mIcon;

    @ColumnInfo(name = "title")
    public String mTitle;

    @ColumnInfo(name = "description")
    public String mDescription;

    @ColumnInfo(name = "price")
    public String mPrice;

    @ColumnInfo(name = "priceRange")
    public String mPriceRange;

    @ColumnInfo(name = "rating")
    public String mRating;

    @ColumnInfo(name = "updateJson")
    public String mUpdateJson;

    @ColumnInfo(name = "discount")
    public int mDiscount;

    @ColumnInfo(name = "currency")
    public String mCurrency;

    @ColumnInfo(name = "link")
    public String mLink;

    @ColumnInfo(name = "action")
    public String mCallToAction;

    @ColumnInfo(name = "created")
    public long mCreatedTime;

    @ColumnInfo(name = "expiry")
    public long mExpiryTime;

    @ColumnInfo(name = "extra")
    public String mExtra;

    @ColumnInfo(name = "clicked")
    public boolean mClicked;

    public AdEntry(@NonNull String mId) {
        this.mId = mId;
    }
}
