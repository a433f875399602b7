/*
 * Describes a link table from categories to products that also stores a position for each link. It
 * exposes column names, a row builder, create and drop statements, and where-clauses for deleting
 * one link or all links of a category.
 */
package ru.jalbetor.catalog.database;

import android.content.ContentValues;

public class TableCategoryToProduct {
    public static final String TABLE_NAME = "category_to_product";

    public static final String CATEGORY = "_category";
    public static final String PRODUCT = "_product";
    public static final String POSITION = "_position";

    /**
     * Arguments bind in order: the category id, then the product id. The position is not part of
     * the match.
     */
    public static final String DELETE_SQL = CATEGORY + "=? AND " + PRODUCT + "=?";
    public static final String DELETE_SQL_ALL = CATEGORY + "=?";

    /**
     * Example: createCV(5, 42, 0) gives a row with category 5, product 42 and position 0.
     */
    public static ContentValues createCV(long category, long product, int position) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CATEGORY, category);
        contentValues.put(PRODUCT, product);
        contentValues.put(POSITION, position);
        return contentValues;
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    public static String getCreateSql() {
        return new Table(TABLE_NAME)
                .withIntegerColumn(CATEGORY)
                .withIntegerColumn(PRODUCT)
                .withIntegerColumn(POSITION)
                .createSql();
    }
}
