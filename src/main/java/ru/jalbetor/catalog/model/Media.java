/*
 * Holds one product image url with an optional color tag, stored per product in the media table
 * and passed through Parcels. Equality and hashing use only the url, so two entries with the same
 * url and different colors count as equal; MediaColors relies on this to drop duplicates.
 */
package ru.jalbetor.catalog.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import ru.jalbetor.catalog.database.Table;
import ru.jalbetor.catalog.utils.Utils;

public class Media implements Parcelable {

	public static final String TABLE_NAME = "media";

	public static final String getDropSql() {
		return new Table(TABLE_NAME).dropSql();
	}

	public static final String getCreateSql() {
		// No key column: rows are linked to a product only by the product id given to
		// toContentValues.
		return new Table(TABLE_NAME).withIntegerColumn("product").withTextColumn("url").withTextColumn("color").createSql();
	}

	@SerializedName("url")
	public final String url;

	@SerializedName("color")
	@Deprecated
	public final String color;

	public Media(JSONObject object) {
		url = Utils.optString(object, "url");
		color = Utils.optString(object, "color");
	}

	public Media(String url, String color) {
		this.url = url;
		this.color = color;
	}

	public Media(Cursor cursor) {
		url = cursor.getString(cursor.getColumnIndex("url"));
		color = cursor.getString(cursor.getColumnIndex("color"));
	}

	/**
	 * Order must match writeToParcel: url, then color.
	 */
	public Media(Parcel parcel) {
		url = parcel.readString();
		color = parcel.readString();
	}

	public ContentValues toContentValues(long productId) {
		ContentValues values = new ContentValues();
		values.put("product", productId);
		values.put("url", url);
		values.put("color", color);
		return values;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.url);
		dest.writeString(this.color);
	}

	public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {

		@Override
		public Media createFromParcel(Parcel source) {
			return new Media(source);
		}

		@Override
		public Media[] newArray(int size) {
			return new Media[size];
		}
	};

	/**
	 * Returns false when this media has no url, even if the argument is also null, whereas equals
	 * treats two null urls as equal.
	 */
	public boolean isEqualsUrl(String url) {
		return this.url != null && this.url.equals(url);
	}

	@Override
	public int hashCode() {
		return url == null ? 0 : url.hashCode();
	};

	@Override
	public boolean equals(Object o) {
		if (o instanceof Media) {
			return TextUtils.equals(((Media) o).url, url);
		} else {
			return false;
		}
	}
}
