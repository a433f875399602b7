/*
 * Describes a one-column table of product ids, with create and drop statements and a row builder.
 */
package ru.jalbetor.catalog.database;

import android.content.ContentValues;

public class TableFavourite {
    public static final String TABLE_NAME = "favourite";

    public static final String PRODUCT = "fav_prod_id";

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    public static String getCreateSql() {
        // The id column is configured as not null and as the primary key, so the product id itself
        // keys each row.
        return new Table(TABLE_NAME)
                .withIntegerColumn(PRODUCT).setNotNull().setPrimaryKey()
                .createSql();
    }

    /**
     * Returns a one-entry row holding the product id as a long, ready for insertion.
     */
    public static ContentValues toContentValues(long product) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(PRODUCT, product);
        return contentValues;
    }
}
