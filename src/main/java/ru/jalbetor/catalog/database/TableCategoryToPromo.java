/*
 * Describes a link table between categories and promos: its name, its column names, a row builder,
 * and create and drop statements built through Table. The delete strings match either one
 * category–promo pair or all promos of a category.
 */
package ru.jalbetor.catalog.database;

import android.content.ContentValues;

public class TableCategoryToPromo {
    public static final String TABLE_NAME = "category_to_promo";
    public static final String CATEGORY = "_category";
    public static final String PROMO = "_promo";

    /**
     * Bind the category id first, then the promo id.
     */
    public static final String DELETE_SQL = CATEGORY + "=? AND " + PROMO + "=?";
    public static final String DELETE_SQL_ALL = CATEGORY + "=?";

    /**
     * Values are keyed by column name, so the order of the put calls has no effect on the stored
     * row.
     */
    public static ContentValues createCV(long category, long promo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CATEGORY, category);
        contentValues.put(PROMO, promo);
        return contentValues;
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    public static String getCreateSql() {
        return new Table(TABLE_NAME)
                .withIntegerColumn(CATEGORY)
                .withIntegerColumn(PROMO)
                .createSql();
    }
}
