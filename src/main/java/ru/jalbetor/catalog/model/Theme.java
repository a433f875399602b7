/*
 * One switchable theme with an id, a title, an on/off flag and a local position, built from JSON,
 * a database row or a Parcel, and written to a row or a Parcel. The flag is stored as 1 or 0 in
 * both the table and the Parcel.
 */
package ru.jalbetor.catalog.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import ru.jalbetor.catalog.database.Table;
import ru.jalbetor.catalog.utils.Utils;

public class Theme implements Parcelable {
    public static final String TABLE_NAME = "theme";

    @SerializedName("id")
    public final int id;
    @SerializedName("title")
    public final String title;
    /**
     * Not part of the JSON; the caller supplies it, and it is stored in the server_position
     * column.
     */
    public final int local_position;
    @SerializedName("isOn")
    public boolean isOn;

    public Theme(JSONObject b, int localPosition) {
        id = Utils.optInt(b, "id");
        title = Utils.optString(b, "title");
        isOn = Utils.optBoolean(b, "isOn");
        local_position = localPosition;
    }

    /**
     * isOn is true for any nonzero column value.
     */
    public Theme(Cursor c) {
        id = c.getInt(c.getColumnIndex(ThemeColumns._ID));
        local_position = c.getInt(c.getColumnIndex(ThemeColumns.SERVER_POS));
        title = c.getString(c.getColumnIndex(ThemeColumns.TITLE));
        isOn = c.getInt(c.getColumnIndex(ThemeColumns.IS_ON)) != 0;
    }

    /**
     * Order matches writeToParcel: id, title, isOn, local_position. Here isOn is true only for
     * exactly 1.
     */
    public Theme(Parcel p) {
        id = p.readInt();
        title = p.readString();
        isOn = p.readInt() == 1;
        local_position = p.readInt();
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    /**
     * The _id column is the primary key and is not null.
     */
    public static String getCreateSql() {
        return new Table(TABLE_NAME) //
            .withIntegerColumn(ThemeColumns._ID)//
            .setNotNull()//
            .setPrimaryKey()//
            .withTextColumn(ThemeColumns.TITLE)//
            .withIntegerColumn(ThemeColumns.SERVER_POS)//
            .withIntegerColumn(ThemeColumns.IS_ON)//
            .createSql();
    }

    public ContentValues toContentValues() {
        final ContentValues cv = new ContentValues();
        cv.put(ThemeColumns._ID, id);
        cv.put(ThemeColumns.TITLE, title);
        cv.put(ThemeColumns.SERVER_POS, local_position);
        cv.put(ThemeColumns.IS_ON, isOn ? 1 : 0);
        return cv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeInt(isOn ? 1 : 0);
        dest.writeInt(local_position);

    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Theme)) {
            return false;
        }
        Theme s = (Theme) o;

        return id == s.id && (title == null ? s.title == null : title.equals(s.title)) && isOn == s.isOn && local_position == s.local_position;
    }

    /**
     * isOn is left out, which still agrees with equals because equal themes have equal hashes.
     * Example: id 2, null title and position 3 give 2*31 = 62, then 62*31 + 3 = 1925.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + local_position;
        return result;
    }

    public static final Creator<Theme> CREATOR = new Creator<Theme>() {
        @Override
        public Theme createFromParcel(Parcel source) {
            return new Theme(source);
        }

        @Override
        public Theme[] newArray(int size) {
            return new Theme[size];
        }
    };

    public interface ThemeColumns {
        String _ID = "_id";
        String TITLE = "title";
        String SERVER_POS = "server_position";
        String IS_ON = "isOn";
    }

}
