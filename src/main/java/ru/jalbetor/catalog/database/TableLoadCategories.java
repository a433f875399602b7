/*
 * Describes a one-column table of category ids, with create and drop statements and a row builder.
 */
package ru.jalbetor.catalog.database;

import android.content.ContentValues;

public class TableLoadCategories {
    public static final String TABLE_NAME = "load_categories";

    public static final String CATEGORY = "category";

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    public static String getCreateSql() {
        // The category column is configured as not null and as the primary key, so the id keys
        // each row.
        return new Table(TABLE_NAME)
                .withIntegerColumn(CATEGORY).setNotNull().setPrimaryKey()
                .createSql();
    }

    /**
     * Builds a single-entry row that holds the category id as a long.
     */
    public static ContentValues toContentValues(long category) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CATEGORY, category);
        return contentValues;
    }
}
