/*
 * Holds a category's price range bounds, stored one row per category_id in the prices table and
 * passed through Parcels.
 */
package ru.jalbetor.catalog.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.jalbetor.catalog.database.Table;

public class Prices implements Parcelable {

	public static final String TABLE_NAME = "prices";

	private static final String MIN_RANGE_VALUE = "min_range_value";
	private static final String MAX_RANGE_VALUE = "max_range_value";

	public static final String getCreateSql() {
		// The bounds go into text columns; the cursor constructor converts them back with getInt.
		return new Table(TABLE_NAME).withIntegerColumn("category_id").withTextColumn(MIN_RANGE_VALUE).withTextColumn(MAX_RANGE_VALUE).createSql();
	}

	public static final String getDropSql() {
		return new Table(TABLE_NAME).dropSql();
	}

	public int minRangeValue;
	public int maxRangeValue;
	private final long categoryId;

	/**
	 * optInt gives 0 for a missing or non-numeric bound, so an absent range reads as 0 to 0.
	 */
	public Prices(long categoryId, JSONObject object) {
		this.categoryId = categoryId;
		minRangeValue = object.optInt(MIN_RANGE_VALUE);
		maxRangeValue = object.optInt(MAX_RANGE_VALUE);
	}

	public Prices(Cursor cursor) {
		categoryId = cursor.getLong(cursor.getColumnIndex("category_id"));
		minRangeValue = cursor.getInt(cursor.getColumnIndex(MIN_RANGE_VALUE));
		maxRangeValue = cursor.getInt(cursor.getColumnIndex(MAX_RANGE_VALUE));
	}

	/**
	 * Private, so only CREATOR builds from a Parcel; the field order (categoryId, min, max) must
	 * match writeToParcel.
	 */
	private Prices(Parcel source) {
		categoryId = source.readLong();
		minRangeValue = source.readInt();
		maxRangeValue = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(categoryId);
		dest.writeInt(minRangeValue);
		dest.writeInt(maxRangeValue);
	}

	/**
	 * The keys match the column names used by getCreateSql and the cursor constructor, so a saved
	 * row reads back unchanged.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("category_id", categoryId);
		values.put("min_range_value", minRangeValue);
		values.put("max_range_value", maxRangeValue);

		return values;
	}

	public static final Parcelable.Creator<Prices> CREATOR = new Parcelable.Creator<Prices>() {

		@Override
		public Prices createFromParcel(Parcel source) {
			return new Prices(source);
		}

		@Override
		public Prices[] newArray(int size) {
			return new Prices[size];
		}

	};

}
