/*
 * Describes a link table from a parent product to its bundle members. It uses the same column
 * names as the product-to-product table but under its own table name, with a row builder, create
 * and drop statements and delete clauses.
 */
package ru.jalbetor.catalog.database;

import android.content.ContentValues;

public class TableProductToProductBundle {
    public static final String TABLE_NAME = "product_to_product_bundle";
    public static final String PRODUCT_PARENT = "_product_parent";
    public static final String PRODUCT = "_product";

    /**
     * Bind the parent product id first, then the member product id.
     */
    public static final String DELETE_SQL = PRODUCT_PARENT + "=? AND " + PRODUCT + "=?";
    /**
     * Removes all bundle links of one parent product.
     */
    public static final String DELETE_SQL_ALL = PRODUCT_PARENT + "=?";

    /**
     * The product argument fills the parent column, and the related argument fills the product
     * column.
     */
    public static ContentValues createCV(long product, long related) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(PRODUCT_PARENT, product);
        contentValues.put(PRODUCT, related);
        return contentValues;
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    public static String getCreateSql() {
        return new Table(TABLE_NAME)
                .withIntegerColumn(PRODUCT_PARENT)
                .withIntegerColumn(PRODUCT)
                .createSql();
    }
}
