/*
 * Describes a link table between products and promos, with a row builder, create and drop
 * statements and delete clauses.
 */
package ru.jalbetor.catalog.database;

import android.content.ContentValues;

public class TableProductToPromo {
    public static final String TABLE_NAME = "product_to_promo";

    public static final String PRODUCT = "_product";
    public static final String PROMO = "_promo";

    /**
     * Bind the product id first, then the promo id.
     */
    public static final String DELETE_SQL = PRODUCT + "=? AND " + PROMO + "=?";
    /**
     * Clears every promo link of one product with a single bound argument.
     */
    public static final String DELETE_SQL_ALL = PRODUCT + "=?";

    public static ContentValues createCV(long product, long promo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(PRODUCT, product);
        contentValues.put(PROMO, promo);
        return contentValues;
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    public static String getCreateSql() {
        return new Table(TABLE_NAME)
                .withIntegerColumn(PRODUCT)
                .withIntegerColumn(PROMO)
                .createSql();
    }
}
