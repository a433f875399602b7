/*
 * Represents one status-change entry in an order's history and converts it between a JSON object,
 * a database row and ContentValues for the order_history table. Each entry carries the owning
 * order's id, which the JSON constructor gets from its caller rather than from the JSON.
 * HISTORY_SELECTION takes two arguments, the order id and then the status id, to find a row.
 * Column names come from HistoryDbEntry, whose _ID comes from BaseColumns and serves as the
 * autoincrement key.
 */
package ru.jalbetor.catalog.model.preorder;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import org.json.JSONObject;

import ru.jalbetor.catalog.database.Table;
import ru.jalbetor.catalog.utils.JSONUtils;

public class History {
    public static final String TABLE_NAME = "order_history";
    /**
     * WHERE clause with two placeholders, bound in order with the order id and then the status id:
     * "order_history.order_id=? AND order_history.status_id=?".
     */
    public static final String HISTORY_SELECTION =
            TABLE_NAME + "." + History.HistoryDbEntry.COLUMN_ORDER_ID + "=?" + " AND "
                    + TABLE_NAME + "." + History.HistoryDbEntry.COLUMN_STATUS_ID + "=?";
    public final long orderId;
    /**
     * Timestamp of the entry; OrderHistoryComparator sorts by it, largest first.
     */
    public long added;
    public String status;
    public int statusId;
    public String comment;

    /**
     * The status id is read from the JSON key statusId, while the other fields use their column
     * names as JSON keys (added, status, comment).
     */
    public History(JSONObject jo, long orderId) {
        this.orderId = orderId;
        added = JSONUtils.optLong(jo, HistoryDbEntry.COLUMN_DATE_ADDED);
        status = JSONUtils.optString(jo, HistoryDbEntry.COLUMN_STATUS);
        statusId = JSONUtils.optInt(jo, "statusId");
        comment = JSONUtils.optString(jo, HistoryDbEntry.COLUMN_COMMENT);
    }

    /**
     * The _ID column is not read, so an instance loaded this way does not carry its row key.
     */
    public History(Cursor cursor) {
        orderId = cursor.getLong(cursor.getColumnIndex(HistoryDbEntry.COLUMN_ORDER_ID));
        added = cursor.getLong(cursor.getColumnIndex(HistoryDbEntry.COLUMN_DATE_ADDED));
        status = cursor.getString(cursor.getColumnIndex(HistoryDbEntry.COLUMN_STATUS));
        statusId = cursor.getInt(cursor.getColumnIndex(HistoryDbEntry.COLUMN_STATUS_ID));
        comment = cursor.getString(cursor.getColumnIndex(HistoryDbEntry.COLUMN_COMMENT));
    }

    /**
     * _ID is declared as an autoincrement primary key and order_id as NOT NULL. toContentValues
     * never puts _ID, so the database assigns it on insert.
     */
    public static String getCreateSql() {
        return new Table(TABLE_NAME)
                .withIntegerColumn(HistoryDbEntry._ID)
                .setAutoincrement()
                .setPrimaryKey()
                .withIntegerColumn(HistoryDbEntry.COLUMN_ORDER_ID)
                .setNotNull()
                .withIntegerColumn(HistoryDbEntry.COLUMN_DATE_ADDED)
                .withTextColumn(HistoryDbEntry.COLUMN_STATUS)
                .withIntegerColumn(HistoryDbEntry.COLUMN_STATUS_ID)
                .withTextColumn(HistoryDbEntry.COLUMN_COMMENT)
                .createSql();
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(HistoryDbEntry.COLUMN_ORDER_ID, orderId);
        cv.put(HistoryDbEntry.COLUMN_DATE_ADDED, added);
        cv.put(HistoryDbEntry.COLUMN_STATUS, status);
        cv.put(HistoryDbEntry.COLUMN_STATUS_ID, statusId);
        cv.put(HistoryDbEntry.COLUMN_COMMENT, comment);
        return cv;
    }

    public static class HistoryDbEntry implements BaseColumns {
        public static final String COLUMN_ORDER_ID = "order_id";
        public static final String COLUMN_DATE_ADDED = "added";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_STATUS_ID = "status_id";
        public static final String COLUMN_COMMENT = "comment";
    }
}
