/*
 * One selectable value of a filter, read from JSON together with its filter id, from a database
 * row or from a Parcel, and written to a row or a Parcel. The flag is stored as 1 or 0 in the
 * table and in the Parcel.
 */
package ru.jalbetor.catalog.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.jalbetor.catalog.database.Table;

public class Value implements Parcelable {

    /**
     * Adds value_is_active to older tables; DEFAULT 0 makes their existing rows read as inactive.
     */
    public static final String ALTER_IS_ACTIVE = "ALTER TABLE spec_values ADD value_is_active INTEGER DEFAULT 0";

    public static final int RANGE_MIN = 0;
    public static final int RANGE_MAX = 1;
    public static final int BINARY_ID_YES = 1;
    public static final int BINARY_ID_NO = 0;
    public static final String BINARY_VALUE_YES = "Да";
    public static final String BINARY_VALUE_NO = "Нет";

    /**
     * id is the value's own string id from JSON, stored in value_id; filterId is stored in the
     * column named "id".
     */
    public final String id;
    public final long filterId;
    public final String name;
    public final boolean isActive;

    public static final String TABLE_NAME = "spec_values";

    /**
     * The first argument becomes filterId. Missing keys fall back to the optString and optBoolean
     * defaults.
     */
    public Value(final long valueId, JSONObject json) {
        filterId = valueId;
        id = json.optString("id");
        name = json.optString("name");
        isActive = json.optBoolean("isActive");
    }

    /**
     * isActive is true only for exactly 1, matching the 1/0 that getContentValues writes.
     */
    public Value(Cursor c) {
        filterId = c.getLong(c.getColumnIndex(ValueColumns._ID));
        id = c.getString(c.getColumnIndex(ValueColumns.VALUE_ID));
        name = c.getString(c.getColumnIndex(ValueColumns.VALUE_NAME));
        isActive = c.getInt(c.getColumnIndex(ValueColumns.VALUE_IS_ACTIVE)) == 1;
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    /**
     * No primary key is declared, so several rows may share the same id column.
     */
    public static String getCreateSql() {
        return new Table(TABLE_NAME) //
            .withIntegerColumn(ValueColumns._ID)//
            .withTextColumn(ValueColumns.VALUE_ID)//
            .withTextColumn(ValueColumns.VALUE_NAME)//
            .withIntegerColumn(ValueColumns.VALUE_IS_ACTIVE)//
            .createSql();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.filterId);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.isActive ? 1 : 0);
    }

    /**
     * Reads in the order writeToParcel writes: filterId, id, name, isActive.
     */
    public Value(Parcel in) {
        this.filterId = in.readLong();
        this.id = in.readString();
        this.name = in.readString();
        this.isActive = in.readInt() == 1;
    }

    public static final Parcelable.Creator<Value> CREATOR = new Parcelable.Creator<Value>() {
        @Override
        public Value createFromParcel(Parcel source) {
            return new Value(source);
        }

        @Override
        public Value[] newArray(int size) {
            return new Value[size];
        }
    };

    public ContentValues getContentValues() {

        final ContentValues cv = new ContentValues();
        cv.put(ValueColumns._ID, filterId);
        cv.put(ValueColumns.VALUE_ID, id);
        cv.put(ValueColumns.VALUE_NAME, name);
        cv.put(ValueColumns.VALUE_IS_ACTIVE, isActive ? 1 : 0);
        return cv;
    }

    /**
     * Private, so only this class uses these names; note that _ID is the plain column name "id".
     */
    private interface ValueColumns {
        String _ID = "id";
        String VALUE_ID = "value_id";
        String VALUE_NAME = "value_name";
        String VALUE_IS_ACTIVE = "value_is_active";
    }
}
