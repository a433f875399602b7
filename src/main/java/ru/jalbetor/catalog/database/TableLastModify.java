/*
 * Describes a table that maps a URL to a last-modified text value, with create and drop statements
 * and a row builder.
 */
package ru.jalbetor.catalog.database;

import android.content.ContentValues;

public class TableLastModify {
    public static final String TABLE_NAME = "last_modify";

    public static final String URL = "url";
    public static final String LAST_MODIFY = "last_mod";

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    public static String getCreateSql() {
        // The URL is a not-null primary-key text column, so it keys each row. The last-modified
        // value is plain text with no constraints.
        return new Table(TABLE_NAME)
                .withTextColumn(URL).setNotNull().setPrimaryKey()
                .withTextColumn(LAST_MODIFY)
                .createSql();
    }

    /**
     * Both strings are stored as given. A null lastModify is put as a null value.
     */
    public static ContentValues toContentValues(String url, String lastModify) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(URL, url);
        contentValues.put(LAST_MODIFY, lastModify);
        return contentValues;
    }
}
