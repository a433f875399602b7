/*
 * Describes a table linking an offer to a product within a category, with a row builder and create
 * and drop statements. Unlike the other link tables, it defines no delete clauses.
 */
package ru.jalbetor.catalog.database;

import android.content.ContentValues;

public class TableOfferToProduct {

    public static final String TABLE_NAME = "offer_to_product";

    public static final String OFFER = "_offer";
    public static final String PRODUCT = "_product";
    public static final String CATEGORY = "_category";

    /**
     * Arguments are taken in the order offer, product, category. All three are stored as long
     * values in integer columns.
     */
    public static ContentValues createCV(long offer, long product, long category) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(OFFER, offer);
        contentValues.put(PRODUCT, product);
        contentValues.put(CATEGORY, category);
        return contentValues;
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    public static String getCreateSql() {
        return new Table(TABLE_NAME)
                .withIntegerColumn(OFFER)
                .withIntegerColumn(PRODUCT)
                .withIntegerColumn(CATEGORY)
                .createSql();
    }
}
