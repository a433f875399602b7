/*
 * Holds an order's id, number, creation time, items and status history, and converts it between
 * JSON, a database row and ContentValues for table_order. Only id, number and create go into that
 * table; items and history are stored through OrderItem and History in their own tables. The JSON
 * constructor or Gson fills the item and history lists, while the cursor constructor leaves them
 * null. Deserializer lets Gson build an Order and then attaches a short product to each item from
 * DataFacade. Comparator sorts orders newest first by create.
 */
package ru.jalbetor.catalog.model.preorder;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

import ru.jalbetor.catalog.commons.DataFacade;
import ru.jalbetor.catalog.database.Table;
import ru.jalbetor.catalog.utils.JSONUtils;
import ru.jalbetor.catalog.utils.Utils;

public class Order {
    public static final int STATUS_NOT_CONFIRMED = 1;
    public static final int STATUS_CONFIRMED = 2;
    public static final int STATUS_IN_PROCESS = 3;
    public static final int STATUS_COMPLETED = 4;
    public static final int STATUS_CANCELED = 5;
    public static final String TABLE_NAME = "table_order";
    public static final String ORDERS_COUNT = "SELECT COUNT(*) FROM " + TABLE_NAME;
    /**
     * Selects one order by _ID; pass the id as the only argument.
     */
    public static final String ORDER_SELECTION = TABLE_NAME + "." + OrderDbEntry._ID + "=?";
    public long id;
    public String number;
    public long create;
    public List<OrderItem> items;
    public List<History> history;

    public Order(JSONObject jo) {
        id = JSONUtils.optLong(jo, "id");
        number = JSONUtils.optString(jo, "number");
        create = JSONUtils.optLong(jo, "create");
        // The parsed order id is handed to every item and history entry so their order_id column
        // is set when stored.
        items = Utils.optOrderItems(jo, "items", id);
        history = Utils.optOrderHistory(jo, "history", id);
    }

    /**
     * Leaves items and history null; they must be loaded separately before anything iterates them.
     */
    public Order(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex(OrderDbEntry._ID));
        number = cursor.getString(cursor.getColumnIndex(OrderDbEntry.COLUMN_NUMBER));
        create = cursor.getLong(cursor.getColumnIndex(OrderDbEntry.COLUMN_DATE_CREATE));
    }

    /**
     * _ID is the primary key without autoincrement, and toContentValues puts it explicitly, so
     * stored rows keep the id that came from JSON.
     */
    public static String getCreateSql() {
        return new Table(TABLE_NAME)
                .withIntegerColumn(OrderDbEntry._ID)
                .setNotNull()
                .setPrimaryKey()
                .withTextColumn(OrderDbEntry.COLUMN_NUMBER)
                .withIntegerColumn(OrderDbEntry.COLUMN_DATE_CREATE)
                .createSql();
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(OrderDbEntry._ID, id);
        cv.put(OrderDbEntry.COLUMN_NUMBER, number);
        cv.put(OrderDbEntry.COLUMN_DATE_CREATE, create);
        return cv;
    }

    public static class OrderDbEntry implements BaseColumns {
        public static final String COLUMN_NUMBER = "number";
        public static final String COLUMN_DATE_CREATE = "created";
    }

    public static class Comparator implements java.util.Comparator<Order> {

        @Override
        public int compare(Order lhs, Order rhs) {
            // Reverse order of create. For an order created at 100 and one created at 200, compare
            // returns 1, so the later order sorts first. Comparing rather than subtracting keeps
            // the result correct for any long values.
            return (lhs.create < rhs.create) ? 1 : (lhs.create > rhs.create) ? -1 : 0;
        }
    }

    public static class Deserializer implements JsonDeserializer<Order> {
        @Override
        public Order deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A fresh Gson without this deserializer is used, so parsing does not re-enter
            // deserialize. Fields are matched by name, and transient fields such as
            // OrderItem.product are skipped.
            Order order = new Gson().fromJson(json, Order.class);
            // The JSON must contain items: an absent array leaves the list null, and this loop
            // would then throw NullPointerException.
            for (OrderItem item : order.items) {
                item.product = DataFacade.getShortProduct(item.productId);
            }
            return order;
        }
    }
}
