/*
 * Describes a one-column table of URLs, with create and drop statements and a row builder.
 */
package ru.jalbetor.catalog.database;

import android.content.ContentValues;

public class TableStatUrl {
    public static final String TABLE_NAME = "stats_urls";
    public static final String URL = "url";

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    public static String getCreateSql() {
        // The URL text column is configured as not null and as the primary key, so the URL itself
        // keys each row.
        return new Table(TABLE_NAME)
                .withTextColumn(URL).setNotNull().setPrimaryKey()
                .createSql();
    }

    /**
     * Builds a single-entry row holding the URL string as given.
     */
    public static ContentValues toContentValues(String url) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(URL, url);
        return contentValues;
    }
}
