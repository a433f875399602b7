/*
 * Holds a user's profile and token, built from a database row, a JSON reply or a Parcel, and
 * written to a table row or a Parcel. Database columns (UserColumns) and JSON keys
 * (UserResponseColumns) use different names for the same data, so each constructor and
 * toContentValues must use the matching set. The hash field travels only through JSON and Parcel.
 * It has no table column, toContentValues leaves it out, and the Cursor constructor leaves it
 * null.
 */
package ru.jalbetor.catalog.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.jalbetor.catalog.database.Table;
import ru.jalbetor.catalog.utils.Utils;

public class User implements Parcelable {
    /**
     * Migration statements that add the subscription and admin columns to an existing table;
     * DEFAULT 0 makes older rows read as false in the Cursor constructor.
     */
    public static final String ALTER_SUBSCRIBED_ON_PRICE = "ALTER TABLE table_user ADD subscribed_on_price INTEGER DEFAULT 0";
    public static final String ALTER_IS_ADMIN = "ALTER TABLE table_user ADD is_admin INTEGER DEFAULT 0";
    public static final String TABLE_NAME = "table_user";
    public long id;
    public String token;
    public String name;
    public String email;
    public String phone;
    public String city;
    public String address;
    public boolean isConfirmEmail;
    public boolean isSubscribedOnPriceChanges;
    public boolean isAdmin;
    public String hash;

    public User() {
        id = 0;
        hash = "1234";
        name = "test";
        email = "test";
        phone = "";
    }

    /**
     * A boolean is true only when its column holds exactly 1, which matches the 1/0 that
     * toContentValues writes.
     */
    public User(Cursor c) {
        id = c.getLong(c.getColumnIndex(UserColumns.ID));
        token = c.getString(c.getColumnIndex(UserColumns.TOKEN));
        name = c.getString(c.getColumnIndex(UserColumns.NAME));
        email = c.getString(c.getColumnIndex(UserColumns.EMAIL));
        phone = c.getString(c.getColumnIndex(UserColumns.PHONE));
        city = c.getString(c.getColumnIndex(UserColumns.CITY));
        address = c.getString(c.getColumnIndex(UserColumns.ADDRESS));
        isConfirmEmail = c.getInt(c.getColumnIndex(UserColumns.CONFIRM_EMAIL)) == 1;
        isSubscribedOnPriceChanges = c.getInt(c.getColumnIndex(UserColumns.SUBSCRIBED_ON_PRICE)) == 1;
        isAdmin = c.getInt(c.getColumnIndex(UserColumns.IS_ADMIN)) == 1;
    }

    /**
     * Takes the token from the caller instead of the JSON object and is otherwise the same as the
     * single-argument constructor. A missing id gives 0 and missing flags give false, following
     * optLong and optBoolean.
     */
    public User(JSONObject b, String token) {
        this.id = b.optLong(UserResponseColumns.ID);
        this.token = token;
        this.name = Utils.getStringSafe(b.optString(UserResponseColumns.NAME));
        this.email = Utils.getStringSafe(b.optString(UserResponseColumns.EMAIL));
        this.phone = Utils.getStringSafe(b.optString(UserResponseColumns.PHONE));
        this.city = Utils.getStringSafe(b.optString(UserResponseColumns.CITY));
        this.address = Utils.getStringSafe(b.optString(UserResponseColumns.ADDRESS));
        this.isConfirmEmail = b.optBoolean(UserResponseColumns.CONFIRM_EMAIL);
        this.isSubscribedOnPriceChanges = b.optBoolean(UserResponseColumns.SUBSCRIBED_ON_PRICE_CHANGES);
        this.isAdmin = b.optBoolean(UserResponseColumns.IS_ADMIN);
        this.hash = b.optString(UserResponseColumns.HASH);
    }

    /**
     * Reads the token from the JSON object itself, under the "token" key.
     */
    public User(JSONObject b) {
        this.id = b.optLong(UserResponseColumns.ID);
        this.token = Utils.optString(b, UserResponseColumns.TOKEN);
        this.name = Utils.getStringSafe(b.optString(UserResponseColumns.NAME));
        this.email = Utils.getStringSafe(b.optString(UserResponseColumns.EMAIL));
        this.phone = Utils.getStringSafe(b.optString(UserResponseColumns.PHONE));
        this.city = Utils.getStringSafe(b.optString(UserResponseColumns.CITY));
        this.address = Utils.getStringSafe(b.optString(UserResponseColumns.ADDRESS));
        this.isConfirmEmail = b.optBoolean(UserResponseColumns.CONFIRM_EMAIL);
        this.isSubscribedOnPriceChanges = b.optBoolean(UserResponseColumns.SUBSCRIBED_ON_PRICE_CHANGES);
        this.isAdmin = b.optBoolean(UserResponseColumns.IS_ADMIN);
        this.hash = b.optString(UserResponseColumns.HASH);
    }

    /**
     * Includes subscribed_on_price and is_admin for new tables; existing tables get them through
     * the ALTER statements above.
     */
    public static String getCreateSql() {
        return new Table(TABLE_NAME) //
            .withIntegerColumn(UserColumns.ID)//
            .withTextColumn(UserColumns.TOKEN)//
            .withTextColumn(UserColumns.NAME)//
            .withTextColumn(UserColumns.EMAIL)//
            .withTextColumn(UserColumns.PHONE)//
            .withTextColumn(UserColumns.CITY)//
            .withTextColumn(UserColumns.ADDRESS)//
            .withIntegerColumn(UserColumns.CONFIRM_EMAIL)//
            .withIntegerColumn(UserColumns.SUBSCRIBED_ON_PRICE)//
            .withIntegerColumn(UserColumns.IS_ADMIN)//
            .createSql();
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    /**
     * hash is not written here, so it does not survive a save and reload.
     */
    public ContentValues toContentValues() {
        final ContentValues cv = new ContentValues();
        cv.put(UserColumns.ID, id);
        cv.put(UserColumns.TOKEN, token);
        cv.put(UserColumns.NAME, name);
        cv.put(UserColumns.EMAIL, email);
        cv.put(UserColumns.PHONE, phone);
        cv.put(UserColumns.CITY, city);
        cv.put(UserColumns.ADDRESS, address);
        cv.put(UserColumns.CONFIRM_EMAIL, isConfirmEmail ? 1 : 0);
        cv.put(UserColumns.SUBSCRIBED_ON_PRICE, isSubscribedOnPriceChanges ? 1 : 0);
        cv.put(UserColumns.IS_ADMIN, isAdmin ? 1 : 0);
        return cv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as single bytes, and the constructor below reads every field back in the
     * same order. A new field must be written and read at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.token);
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.phone);
        dest.writeString(this.city);
        dest.writeString(this.address);
        dest.writeByte(this.isConfirmEmail ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSubscribedOnPriceChanges ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAdmin ? (byte) 1 : (byte) 0);
        dest.writeString(this.hash);
    }

    protected User(Parcel in) {
        this.id = in.readLong();
        this.token = in.readString();
        this.name = in.readString();
        this.email = in.readString();
        this.phone = in.readString();
        this.city = in.readString();
        this.address = in.readString();
        this.isConfirmEmail = in.readByte() != 0;
        this.isSubscribedOnPriceChanges = in.readByte() != 0;
        this.isAdmin = in.readByte() != 0;
        this.hash = in.readString();
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public interface UserColumns {
        String ID = "_id";
        String TOKEN = "token";
        String NAME = "name";
        String EMAIL = "email";
        String PHONE = "phone";
        String CITY = "city";
        String ADDRESS = "address";
        String CONFIRM_EMAIL = "confirm_email";
        String SUBSCRIBED_ON_PRICE = "subscribed_on_price";
        String IS_ADMIN = "is_admin";
    }

    /**
     * JSON keys differ from the column names, for example "id" against "_id" and "isAdmin" against
     * "is_admin".
     */
    public interface UserResponseColumns {
        String ID = "id";
        String TOKEN = "token";
        String NAME = "name";
        String EMAIL = "email";
        String PHONE = "phone";
        String CITY = "city";
        String ADDRESS = "address";
        String CONFIRM_EMAIL = "isConfirmEmail";
        String SUBSCRIBED_ON_PRICE_CHANGES = "isSubscribedOnPriceChanges";
        String IS_ADMIN = "isAdmin";
        String HASH = "hash";
    }

}
