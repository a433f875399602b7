/*
 * Models a news item or offer read from the news table or a Parcel, with headline, summary,
 * content blocks and an optional validity period held as text. The text dates are parsed lazily
 * into the start and end millisecond fields, where 0 means not parsed or absent. hasValidityTime,
 * isExpired, isSoonExpired and the getters all go through parseTime, which keeps a value once it
 * has been parsed. toContentValues writes back only the scalar columns, not contents or related
 * ids.
 */
package ru.jalbetor.catalog.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import ru.jalbetor.catalog.database.Table;
import ru.jalbetor.catalog.utils.L;

public class News implements Parcelable {

	public static final long DAY = 86400000L;

	public static final long DEFAULT_VALIDITY_TIME = 0;

	public static final String TABLE_NAME = "news";

	/**
	 * The pattern is day.month.year, then hour (kk, 1 to 24) and minute, parsed in the default
	 * time zone.
	 */
	private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy kk:mm");

	public static final String getDropSql() {
		return new Table(TABLE_NAME).dropSql();
	}

	public static final String getCreateSql() {
		return new Table(TABLE_NAME).withIntegerColumn("second_id").withTextColumn("title").withTextColumn("text").withIntegerColumn(
				"server_position").withIntegerColumn("is_news").withTextColumn("validity_start").withTextColumn("validity_end").withTextColumn(
						"show_validity").createSql();
	}

	public int id;

	public String headline;

	public String summary;

	public Content[] contents;

	public long[] relatedProductIds;

	public long[] relatedCategoryIds;

	public boolean isNews;

	public String validityStart;

	public String validityEnd;

	public boolean showValidity = false;

	private long start = DEFAULT_VALIDITY_TIME;
	private long end = DEFAULT_VALIDITY_TIME;

	public News(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex("second_id"));
		headline = cursor.getString(cursor.getColumnIndex("title"));
		summary = cursor.getString(cursor.getColumnIndex("text"));

		// Each optional column is checked against -1, so a cursor without it leaves that field at
		// its default.
		int columnIndex = cursor.getColumnIndex("is_news");
		if (columnIndex != -1) {
			isNews = cursor.getInt(columnIndex) == 1;
		}

		columnIndex = cursor.getColumnIndex("validity_start");
		if (columnIndex != -1) {
			validityStart = cursor.getString(columnIndex);
			start = parseTime(validityStart, start);
		}

		columnIndex = cursor.getColumnIndex("validity_end");
		if (columnIndex != -1) {
			validityEnd = cursor.getString(columnIndex);
			end = parseTime(validityEnd, end);
		}

		columnIndex = cursor.getColumnIndex("show_validity");
		if (columnIndex != -1) {
			showValidity = cursor.getInt(columnIndex) == 1 ? true : false;
		}

	}

	public News(Parcel source) {
		id = source.readInt();
		headline = source.readString();
		summary = source.readString();
		// Entries that are not Content stay null in the array, and a null array stays null.
		Parcelable[] parcelables = source.readParcelableArray(Content.class.getClassLoader());
		contents = parcelables == null ? null : new Content[parcelables.length];
		if (contents != null) {
			for (int i = 0; i < contents.length; i++) {
				Parcelable parcelable = parcelables[i];
				if (parcelable instanceof Content) {
					contents[i] = (Content) parcelable;
				}
			}
		}
		isNews = (source.readInt() == 1);

		validityStart = source.readString();
		validityEnd = source.readString();
		showValidity = source.readInt() == 1 ? true : false;

		// consume the cached times written by writeToParcel
		start = source.readLong();
		end = source.readLong();

		// Cached times from the parcel take precedence; parsing happens only when the written
		// value was 0.
		start = parseTime(validityStart, start);
		end = parseTime(validityEnd, end);
	}

	/**
	 * Returns the url of the first image block with a non-empty url, or null.
	 */
	public String getImageUrl() {
		if (contents != null) {
			for (Content c : contents) {
				if (c != null) {
					if ("image".equals(c.type)) {
						if (!TextUtils.isEmpty(c.url)) {
							return c.url;
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(headline);
		dest.writeString(summary);
		dest.writeParcelableArray(contents, flags);
		dest.writeInt(isNews ? 1 : 0);

		dest.writeString(validityStart);
		dest.writeString(validityEnd);
		dest.writeInt(showValidity ? 1 : 0);

		dest.writeLong(start);
		dest.writeLong(end);
	}

	public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {

		@Override
		public News createFromParcel(Parcel source) {
			return new News(source);
		}

		@Override
		public News[] newArray(int size) {
			return new News[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The isNews argument, not the field, decides the stored flag; sortIndex keeps the server
	 * order in server_position.
	 */
	public ContentValues toContentValues(boolean isNews, int sortIndex) {
		ContentValues values = new ContentValues();
		values.put("second_id", id);
		values.put("title", headline);
		values.put("text", summary);
		values.put("server_position", sortIndex);
		values.put("is_news", isNews ? 1 : 0);
		values.put("validity_start", validityStart);
		values.put("validity_end", validityEnd);
		values.put("show_validity", showValidity ? 1 : 0);
		return values;
	}

	public boolean hasValidityTime() {
		// Both dates must be non-empty and must parse; a failed parse leaves 0, so the item counts
		// as having no validity period.
		if (TextUtils.isEmpty(validityStart) || TextUtils.isEmpty(validityEnd)) {
			return false;
		}

		start = parseTime(validityStart, start);
		end = parseTime(validityEnd, end);
		return start != DEFAULT_VALIDITY_TIME && end != DEFAULT_VALIDITY_TIME;
	}

	public boolean isExpired() {
		if (hasValidityTime()) {
			start = parseTime(validityStart, start);
			end = parseTime(validityEnd, end);
			return end < System.currentTimeMillis();
		}
		return false;
	}

	public boolean isSoonExpired() {
		if (hasValidityTime()) {
			if (!isExpired()) {
				start = parseTime(validityStart, start);
				end = parseTime(validityEnd, end);
				// The warning window depends on the period length: 10 days or more warns in the
				// last 5 days, 5 to 10 days in the last 3, and shorter periods in the last day.
				// Example: a 7-day offer ending in 2 days gives a duration of 7 days and a diff of
				// 2 days, so the result is true.
				long duration = end - start;
				long diff = end - System.currentTimeMillis();
				if (duration >= DAY * 10) {
					return diff < DAY * 5;
				} else if (duration < DAY * 10 && duration >= DAY * 5) {
					return diff < DAY * 3;
				} else {
					return diff < DAY;
				}
			}
		}

		return false;
	}

	public long getValidityStartTime() {
		if (hasValidityTime()) {
			start = parseTime(validityStart, start);
			return start;
		} else {
			return DEFAULT_VALIDITY_TIME;
		}
	}

	public long getValidityEndTime() {
		if (hasValidityTime()) {
			end = parseTime(validityEnd, end);
			return end;
		} else {
			return DEFAULT_VALIDITY_TIME;
		}
	}

	private long parseTime(String timeS, long timeDefault) {
		if (TextUtils.isEmpty(timeS)) {
			return timeDefault;
		}

		// A non-zero default is returned as is, so after a successful parse, later changes to
		// validityStart or validityEnd no longer affect start or end.
		if (timeDefault != DEFAULT_VALIDITY_TIME) {
			return timeDefault;
		}

		try {
			return simpleDateFormat.parse(timeS).getTime();
		} catch (ParseException ex) {
			L.e(ex);
			return DEFAULT_VALIDITY_TIME;
		}
	}
}
