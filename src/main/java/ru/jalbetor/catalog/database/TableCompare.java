/*
 * Describes a table of category and product id pairs, giving its name, its columns, its create and
 * drop statements and a row builder. No delete clauses are defined here, so callers form their own
 * where-strings from the column names.
 */
package ru.jalbetor.catalog.database;

import android.content.ContentValues;

public class TableCompare {
    public static final String TABLE_NAME = "compare";

    public static final String PRODUCT = "compare_prod_id";
    public static final String CATEGORY = "compare_category_id";

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    public static String getCreateSql() {
        return new Table(TABLE_NAME)
                .withIntegerColumn(PRODUCT)
                .withIntegerColumn(CATEGORY)
                .createSql();
    }

    /**
     * Takes the category first, although the create statement lists the product column first.
     * Values are keyed by name, so the order does not matter.
     */
    public static ContentValues toContentValues(long category, long product) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CATEGORY, category);
        contentValues.put(PRODUCT, product);
        return contentValues;
    }
}
