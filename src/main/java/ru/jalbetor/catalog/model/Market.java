/*
 * Describes a market link attached to a product (id, title, logo, url) and moves it between JSON,
 * a row of the markets table and a Parcel. Two creators exist: JSON_CREATOR also builds from a
 * JSONObject for BaseCreator users, while CREATOR is the one Android uses when reading Parcels.
 */
package ru.jalbetor.catalog.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import org.json.JSONObject;

import ru.jalbetor.catalog.database.Table;
import ru.jalbetor.catalog.utils.BaseCreator;
import ru.jalbetor.catalog.utils.Utils;

public class Market implements Parcelable {
	
	public static final BaseCreator<Market> JSON_CREATOR = new BaseCreator<Market>() {

		// The index is ignored; each market is built only from its own object.
		@Override
		public Market createFromJson(JSONObject json, int index) {
			return new Market(json);
		}

		@Override
		public Market createFromParcel(Parcel parcel) {
			return new Market(parcel);
		}

		@Override
		public Market[] newArray(int size) {
			return new Market[size];
		}
	};

	public static final String TABLE_NAME = "markets";

	public static final String getDropSql() {
		return new Table(TABLE_NAME).dropSql();
	}

	/**
	 * The product column holds the owning product id passed to toContentValues, while _ID keeps
	 * the market's own id.
	 */
	public static final String getCreateSql() {
		return new Table(TABLE_NAME).withIntegerColumn(BaseColumns._ID).withIntegerColumn("product").withTextColumn("title").withTextColumn(
				"logo").withTextColumn("url").createSql();
	}

	public long id;

	public String title;

	public String logo;

	public String url;

	public Market(JSONObject object) {
		id = Utils.optLong(object, "id");
		title = Utils.optString(object, "title");
		logo = Utils.optString(object, "logo");
		url = Utils.optString(object, "url");
	}
	
	/**
	 * Expects the _id, title, logo and url columns; the product column is not read back into the
	 * object.
	 */
	public Market(Cursor cursor) {
		id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
		title = cursor.getString(cursor.getColumnIndex("title"));
		logo = cursor.getString(cursor.getColumnIndex("logo"));
		url = cursor.getString(cursor.getColumnIndex("url"));
	}

	/**
	 * Reads in the same order writeToParcel writes (id, title, logo, url); changing one side
	 * requires the same change on the other.
	 */
	public Market(Parcel parcel) {
		id = parcel.readLong();
		title = parcel.readString();
		logo = parcel.readString();
		url = parcel.readString();
	}

	public ContentValues toContentValues(long productId) {
		ContentValues values = new ContentValues();
		values.put(BaseColumns._ID, id);
		values.put("product", productId);
		values.put("title", title);
		values.put("logo", logo);
		values.put("url", url);
		return values;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(title);
		dest.writeString(logo);
		dest.writeString(url);

	}
	
	public static final Parcelable.Creator<Market> CREATOR = new Parcelable.Creator<Market>() {

		@Override
		public Market createFromParcel(Parcel source) {
			return new Market(source);
		}

		@Override
		public Market[] newArray(int size) {
			return new Market[size];
		}

	};

}
