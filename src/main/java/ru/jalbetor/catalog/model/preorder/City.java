/*
 * Holds a city's name, coordinates and an active flag, and converts it to and from several forms.
 * Cities come in from a JSON object, a device Location, a database cursor or a Parcel, and go out
 * to a Parcel or to ContentValues for the city table. The static getCreateSql and getDropSql build
 * that table's DDL through Table, using the CityDbEntry column names, so the cursor constructor
 * and toContentValues use the same keys. Parcel writing and reading must keep the same field
 * order: name, latitude, longitude, isActive.
 */
package ru.jalbetor.catalog.model.preorder;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

import ru.jalbetor.catalog.database.Table;

public class City implements Parcelable {
    /**
     * Creator the framework uses to rebuild cities from a Parcel; it delegates to the protected
     * Parcel constructor.
     */
    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
    public static final String TABLE_NAME = "city";
    public final String name;
    public final double latitude;
    public final double longitude;
    /**
     * Stored as an int rather than a boolean. Only the Location constructor sets it to 1, the JSON
     * constructor leaves it at 0, and the cursor and Parcel constructors copy whatever value was
     * stored.
     */
    public int isActive = 0;

    /**
     * Missing keys fall back to org.json defaults: optString gives an empty string and optDouble
     * gives NaN. A JSON city without coordinates therefore gets NaN, not 0.
     */
    public City(JSONObject jo) {
        name = jo.optString("name");
        latitude = jo.optDouble("latitude");
        longitude = jo.optDouble("longitude");
    }

    /**
     * Used for a city built from a device location; such a city is marked active.
     */
    public City(String name, Location location) {
        this.name = name;
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        isActive = 1;
    }

    /**
     * Coordinates are read as strings, and a null or empty value becomes 0, so a row without
     * coordinates loads as 0,0. A non-empty, non-numeric string still makes parseDouble throw
     * NumberFormatException.
     */
    public City(Cursor cursor) {
        name = cursor.getString(cursor.getColumnIndex(CityDbEntry.COLUMN_NAME));
        String strLatitude = cursor.getString(cursor.getColumnIndex(CityDbEntry.COLUMN_LATITUDE));
        if (TextUtils.isEmpty(strLatitude)) {
            latitude = 0;
        } else {
            latitude = Double.parseDouble(strLatitude);
        }
        String strLongitude = cursor.getString(cursor.getColumnIndex(CityDbEntry.COLUMN_LONGITUDE));
        if (TextUtils.isEmpty(strLongitude)) {
            longitude = 0;
        } else {
            longitude = Double.parseDouble(strLongitude);
        }
        isActive = cursor.getInt(cursor.getColumnIndex(CityDbEntry.COLUMN_IS_ACTIVE));
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side alone
     * shifts every following value.
     */
    protected City(Parcel in) {
        name = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        isActive = in.readInt();
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    /**
     * The column set must stay in step with CityDbEntry, the cursor constructor and
     * toContentValues.
     */
    public static String getCreateSql() {
        return new Table(TABLE_NAME)
                .withIntegerColumn(CityDbEntry.COLUMN_NAME)
                .withTextColumn(CityDbEntry.COLUMN_LATITUDE)
                .withTextColumn(CityDbEntry.COLUMN_LONGITUDE)
                .withIntegerColumn(CityDbEntry.COLUMN_IS_ACTIVE)
                .createSql();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(isActive);
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(CityDbEntry.COLUMN_NAME, name);
        cv.put(CityDbEntry.COLUMN_LATITUDE, latitude);
        cv.put(CityDbEntry.COLUMN_LONGITUDE, longitude);
        cv.put(CityDbEntry.COLUMN_IS_ACTIVE, isActive);
        return cv;
    }

    /**
     * Returns the first UTF-16 char of the name, e.g. "Tula" gives "T", or null when the name is
     * null or empty.
     */
    public String getFirstLetter() {
        return TextUtils.isEmpty(name) ? null : name.substring(0, 1);
    }

    /**
     * Equal only when the name, both coordinates and the active flag all match. The argument is
     * cast to City without a check, and its name is dereferenced, so o must be a non-null City
     * with a non-null name. Because coordinates are compared with ==, a city with NaN coordinates
     * (JSON without them) never compares equal.
     */
    @Override
    public boolean equals(Object o) {
        City city = (City) o;
        return city.name.equals(name) &&
                city.latitude == latitude &&
                city.longitude == longitude &&
                city.isActive == isActive;
    }

    /**
     * Column names shared by getCreateSql, the cursor constructor and toContentValues.
     */
    public static class CityDbEntry {
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_LATITUDE = "latitude";
        public static final String COLUMN_LONGITUDE = "longitude";
        public static final String COLUMN_IS_ACTIVE = "is_active";
    }
}
