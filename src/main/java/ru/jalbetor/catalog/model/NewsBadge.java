/*
 * Tracks a read flag for a news or offer id in the badge table, where badge_table names which
 * source ("news" or "offers") the id belongs to.
 */
package ru.jalbetor.catalog.model;

import android.content.ContentValues;
import android.database.Cursor;

import ru.jalbetor.catalog.database.Table;

public class NewsBadge {

	public static final String TABLE_NEWS = "news";

	public static final String TABLE_OFFERS = "offers";

	/**
	 * Adds the IS_READ column to an existing badge table that lacks it; getCreateSql already
	 * includes the column.
	 */
	public static final String ALTER_IS_READ = "ALTER TABLE " + NewsBadge.TABLE_NAME + " ADD IS_READ INTEGER";

	private final int id;
	private final String table; // news or offers
	private boolean isRead;
	
	public static final String TABLE_NAME = "badge";

	public static final String BADGE_ID = "badge_id";

	public static final String BADGE_TABLE = "badge_table";
	
	public static final String IS_READ = "IS_READ";

	public NewsBadge(int id, String table, boolean isRead) {
		this.id = id;
		this.table = table;
		this.isRead = isRead;
	}
	
	public NewsBadge(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex(BADGE_ID));
		table = cursor.getString(cursor.getColumnIndex(BADGE_TABLE));
		// The flag is stored as 1 or 0, and any other value reads as unread.
		isRead = cursor.getInt(cursor.getColumnIndex(IS_READ)) == 1;
	}
	
	public static final String getDropSql() {
		return new Table(NewsBadge.TABLE_NAME).dropSql();
	}

	public static final String getCreateSql() {
		// badge_id is the primary key, so a news item and an offer with the same id share one row.
		return new Table(NewsBadge.TABLE_NAME).withIntegerColumn(BADGE_ID).setPrimaryKey().withTextColumn(BADGE_TABLE).withIntegerColumn(IS_READ).createSql();
	}
	
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(BADGE_ID, id);
		values.put(BADGE_TABLE, table);
		values.put(IS_READ, isRead ? 1 : 0);
		return values;
	}
	
	public int getId() {
		return id;
	}
	
	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

}
