/*
 * Holds one product line of an order, with articul, quantity and price, and converts it between
 * JSON, a database row and ContentValues for the order_item table. The static query strings work
 * on that table. ORDER_ITEM_SELECTION finds one product within one order, and ORDER_ITEMS_COUNT
 * sums the quantities of an order. The product field holds catalog details only in memory and is
 * not stored. It is filled here from JSON or later by Order.Deserializer.
 */
package ru.jalbetor.catalog.model.preorder;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import org.json.JSONObject;

import ru.jalbetor.catalog.database.Table;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.utils.JSONUtils;
import ru.jalbetor.catalog.utils.Utils;

public class OrderItem {
    public static String TABLE_NAME = "order_item";
    /**
     * Two placeholders, bound in order: order id, then product id.
     */
    public static String ORDER_ITEM_SELECTION = TABLE_NAME + "." + OrderItemDbEntry.COLUMN_ORDER_ID + "=?" + " AND "
            + TABLE_NAME + "." + OrderItemDbEntry.COLUMN_PRODUCT_ID + "=?";
    /**
     * Totals the quantity over all items of one order, e.g. quantities 2 and 3 give 5. SQL SUM
     * returns NULL when the order has no items.
     */
    public static String ORDER_ITEMS_COUNT = "SELECT SUM("
            + OrderItemDbEntry.COLUMN_QUANTITY + ") FROM " + TABLE_NAME + " WHERE "
            + TABLE_NAME + "." + OrderItemDbEntry.COLUMN_ORDER_ID + "=?";
    public long orderId;
    public long productId;

    public String articul;

    public int quantity;

    public int price;

    /**
     * Being transient keeps Gson from reading or writing this field, which is why
     * Order.Deserializer fills it after parsing. It has no column, so rows loaded from the cursor
     * leave it null.
     */
    transient public Product product;

    /**
     * JSON keys match the column names, including productId. Product details come from the nested
     * productInfo object through Utils.optProduct.
     */
    public OrderItem(JSONObject jo, long orderId) {
        this.orderId = orderId;
        productId = JSONUtils.optLong(jo, OrderItemDbEntry.COLUMN_PRODUCT_ID);
        product = Utils.optProduct(jo, "productInfo");
        articul = JSONUtils.optString(jo, OrderItemDbEntry.COLUMN_ARTICUL);
        quantity = JSONUtils.optInt(jo, OrderItemDbEntry.COLUMN_QUANTITY);
        price = JSONUtils.optInt(jo, OrderItemDbEntry.COLUMN_PRICE);
    }

    /**
     * _ID and product are not read; product stays null.
     */
    public OrderItem(Cursor cursor) {
        orderId = cursor.getLong(cursor.getColumnIndex(OrderItemDbEntry.COLUMN_ORDER_ID));
        productId = cursor.getLong(cursor.getColumnIndex(OrderItemDbEntry.COLUMN_PRODUCT_ID));
        articul = cursor.getString(cursor.getColumnIndex(OrderItemDbEntry.COLUMN_ARTICUL));
        quantity = cursor.getInt(cursor.getColumnIndex(OrderItemDbEntry.COLUMN_QUANTITY));
        price = cursor.getInt(cursor.getColumnIndex(OrderItemDbEntry.COLUMN_PRICE));
    }

    public static String getCreateSql() {
        // _ID is an autoincrement key that toContentValues never sets, so the database assigns it
        // on insert. order_id and productId are declared NOT NULL.
        return new Table(TABLE_NAME)
                .withIntegerColumn(OrderItemDbEntry._ID)
                .setNotNull()
                .setAutoincrement()
                .setPrimaryKey()
                .withIntegerColumn(OrderItemDbEntry.COLUMN_ORDER_ID)
                .setNotNull()
                .withIntegerColumn(OrderItemDbEntry.COLUMN_PRODUCT_ID)
                .setNotNull()
                .withTextColumn(OrderItemDbEntry.COLUMN_ARTICUL)
                .withIntegerColumn(OrderItemDbEntry.COLUMN_QUANTITY)
                .withIntegerColumn(OrderItemDbEntry.COLUMN_PRICE)
                .createSql();
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(OrderItemDbEntry.COLUMN_ORDER_ID, orderId);
        cv.put(OrderItemDbEntry.COLUMN_PRODUCT_ID, productId);
        cv.put(OrderItemDbEntry.COLUMN_ARTICUL, articul);
        cv.put(OrderItemDbEntry.COLUMN_QUANTITY, quantity);
        cv.put(OrderItemDbEntry.COLUMN_PRICE, price);
        return cv;
    }

    public static class OrderItemDbEntry implements BaseColumns {
        public static final String COLUMN_ORDER_ID = "order_id";
        /**
         * The column is named productId in camel case, unlike order_id, and the JSON constructor
         * reads the same key.
         */
        public static final String COLUMN_PRODUCT_ID = "productId";
        public static final String COLUMN_ARTICUL = "articul";
        public static final String COLUMN_QUANTITY = "quantity";
        public static final String COLUMN_PRICE = "price";
    }
}
