/*
 * Describes one saved map filter row, made of a text id and a type. It supplies the SQL to create
 * and drop its table and the ContentValues to insert a row. The column names in getCreateSql, the
 * Cursor constructor and toContentValues must stay identical.
 */
package ru.jalbetor.catalog.model.map;

import android.content.ContentValues;
import android.database.Cursor;

import ru.jalbetor.catalog.database.Table;

public class TableFilter {
    public static final String TABLE_NAME = "table_map_filter";
    /**
     * Values stored in the type column, which tell store filters apart from service-centre
     * filters.
     */
    public static final int TYPE_STORES = 1;
    public static final int TYPE_SERVICE_CENTRES = 2;

    public final String id;
    public final int type;

    /**
     * Needs a cursor positioned on a row that has both _id and type columns.
     */
    public TableFilter(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndex("_id"));
        type = cursor.getInt(cursor.getColumnIndex("type"));
    }

    public TableFilter(String id, int type) {
        this.id = id;
        this.type = type;
    }

    public static String getDropSql() {
        Table t = new Table(TABLE_NAME);
        return t.dropSql();
    }

    public static String getCreateSql() {
        Table t = new Table(TABLE_NAME);

        return t.withTextColumn("_id")
                .setPrimaryKey()
                .withIntegerColumn("type")
                .createSql();
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("_id", id);
        return cv;
    }
}
