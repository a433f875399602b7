/*
 * Models one catalog filter (range, multi or binary) with its values, built from server JSON, a
 * filters table row or a parcel. The type string decides the row kind: range filters report
 * ITEM_RANGE, others ITEM unless a caller changes ITEM_TYPE. Binary filters without server values
 * get two generated values with ids 1 and 0. Equality and hashing use only id.
 */
package ru.jalbetor.catalog.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

import ru.jalbetor.catalog.database.Table;
import ru.jalbetor.catalog.utils.JSONUtils;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.utils.Utils;

public class Filter implements FilterItem, Parcelable {

    public enum Type {
        range, multi, binary
    }

    public static final String TABLE_NAME = "filters";

    public final long id;

    /**
     * Row kind reported by getType; it is mutable so callers can retag a filter, and it is carried
     * through the parcel so the tag survives.
     */
    public int ITEM_TYPE = FilterItem.ITEM;
    public final String name;
    public final String type;
    public final String group;
    public final boolean isBasic;
    public final boolean isActive;
    /**
     * Range bounds; isReal decides whether the getters return them as double or int.
     */
    private final double minRangeValue;
    private final double maxRangeValue;

    public final long categoryId;
    public Value[] values;

    /**
     * Order matters: type must be set before isRange and isBinary run, and values must be parsed
     * before the binary fallback checks it for null.
     */
    public Filter(JSONObject json, long category_id) {
        this.id = JSONUtils.optLong(json, "id");

        this.categoryId = category_id;
        this.name = JSONUtils.optString(json, "name");
        this.type = JSONUtils.optString(json, "type");
        this.group = JSONUtils.optString(json, "group");
        this.isBasic = JSONUtils.optBoolean(json, "isBasic");
        this.isActive = JSONUtils.optBoolean(json, "isActive");
        this.minRangeValue = JSONUtils.optDouble(json, "min_range_value");
        this.maxRangeValue = JSONUtils.optDouble(json, "max_range_value");

        this.values = Utils.optValues(id, json, "values");
        if(isRange()) {
            ITEM_TYPE = ITEM_RANGE;
        }
        if(values == null && isBinary()) {
            values = createBinaryValues(id);
        }
    }

    /**
     * Reads a filters table row; group comes from the spec_group column, isActive is always true
     * and values stays null.
     */
    public Filter(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("id"));
        this.categoryId = cursor.getLong(cursor.getColumnIndex("category_id"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.type = cursor.getString(cursor.getColumnIndex("type"));
        this.group = cursor.getString(cursor.getColumnIndex("spec_group"));
        this.isBasic = cursor.getInt(cursor.getColumnIndex("isBasic")) == 1;
        this.isActive = true;
        this.minRangeValue = cursor.getDouble(cursor.getColumnIndex("min_range_value"));
        this.maxRangeValue = cursor.getDouble(cursor.getColumnIndex("max_range_value"));
        if(isRange()) {
            ITEM_TYPE = ITEM_RANGE;
        }
    }

    public static String getCreateSql() {
        return new Table(TABLE_NAME)
                .withIntegerColumn("id")
                .withIntegerColumn("category_id")
                .withTextColumn("name")
                .withTextColumn("type")
                .withTextColumn("spec_group")
                .withIntegerColumn("isBasic")
                .withRealColumn("min_range_value")
                .withRealColumn("max_range_value")
                .createSql();
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    public static final Creator<Filter> CREATOR = new Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel in) {
            return new Filter(in);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes; a null values array stays null, otherwise
     * each element is cast to Value.
     */
    private Filter(Parcel in) {
        id = in.readLong();
        categoryId = in.readLong();
        name = in.readString();
        type = in.readString();
        group = in.readString();
        isBasic = in.readInt() == 1;
        isActive = in.readInt() == 1;
        minRangeValue = in.readDouble();
        maxRangeValue = in.readDouble();
        Parcelable[] tmp = in.readParcelableArray(Value.class.getClassLoader());
        if (tmp != null) {
            this.values = new Value[tmp.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = (Value) tmp[i];
            }
        }
        ITEM_TYPE = in.readInt();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getType() {
        return ITEM_TYPE;
    }

    /**
     * Joins value names with ", " and removes the last separator; names "A" and "B" give "A, B",
     * and no values gives null.
     */
    @Override
    public String getValues() {
        if (values == null || values.length == 0) {
            return null;
        }
        final StringBuilder sb = new StringBuilder();
        for (Value value : values) {
            sb.append(value.name).append(", ");
        }
        sb.delete(sb.length() - 2, sb.length());
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(categoryId);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(group);
        dest.writeInt(isBasic ? 1 : 0);
        dest.writeInt(isActive ? 1 : 0);
        dest.writeDouble(minRangeValue);
        dest.writeDouble(maxRangeValue);
        dest.writeParcelableArray(values, flags);
        dest.writeInt(ITEM_TYPE);
    }

    /**
     * Two filters are equal when their ids match, whatever their names or values; hashCode agrees
     * by hashing the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        Filter filter = (Filter) o;
        return id == filter.id;
    }

    @Override
    public int hashCode() {
        return ((Long)id).hashCode();
    }

    /**
     * Mirrors the columns of getCreateSql; values and isActive are not stored.
     */
    public ContentValues getContentValues() {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("category_id", categoryId);
        contentValues.put("name", name);
        contentValues.put("type", type);
        contentValues.put("spec_group", group);
        contentValues.put("isBasic", isBasic);
        contentValues.put("min_range_value", minRangeValue);
        contentValues.put("max_range_value", maxRangeValue);
        return contentValues;
    }

    /**
     * Returns two values tied to this filter's id, the first with id 1 and the second with id 0.
     * On a JSON error it logs and returns the array with unset slots left null.
     */
    private Value[] createBinaryValues(final long id) {
        final Value[] result = new Value[2];
        final JSONObject item = new JSONObject();
        try {
            item.put("id", 1).put("name", "Да");
            result[0] = new Value(id, item);
            item.put("id", 0).put("name", "Нет");
            result[1] = new Value(id, item);
        } catch (Exception e) {
            L.e(e);
        }
        return result;
    }

    public boolean hasValues() {
        return values != null && values.length > 0;
    }

    /**
     * Matches the type name case-insensitively, so "Range" and "range" both count; a null or empty
     * type is never a range.
     */
    public boolean isRange() {
        return !TextUtils.isEmpty(type) && type.equalsIgnoreCase(Type.range.name());
    }

    public boolean isBinary() {
        return !TextUtils.isEmpty(type) && type.equalsIgnoreCase(Type.binary.name());
    }

    public boolean isMulti() {
        return !TextUtils.isEmpty(type) && type.equalsIgnoreCase(Type.multi.name());
    }

    /**
     * A bound is real when it has a fractional part: bounds 2.0 and 10.0 give false, while 2.5
     * gives true.
     */
    public boolean isReal() {
        final boolean isMinReal = minRangeValue - Math.floor(minRangeValue) != 0;
        final boolean isMaxReal = maxRangeValue - Math.floor(maxRangeValue) != 0;
        return isMinReal || isMaxReal;
    }

    /**
     * Casting truncates: with bounds 2.0 and 10.0 this returns Integer 2; with 2.5 and 10.0 it
     * returns Double 2.5.
     */
    public Number getMinRangeValue() {
        return isReal() ? (Number) minRangeValue : (Number) (int) minRangeValue;
    }

    public Number getMaxRangeValue() {
        return isReal() ? (Number) maxRangeValue : (Number) (int) maxRangeValue;
    }

    /**
     * True when any value is active; expects values to be non-null.
     */
    public boolean isValuesActive() {
        boolean result = false;
        for (Value v : values) {
            result |= v.isActive;
        }
        return result;
    }
}
