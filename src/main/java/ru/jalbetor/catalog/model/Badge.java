/*
 * Label attached to a product, carried through JSON, SQLite rows and Parcels. getBackgroundColor
 * turns the stored hex text into a color int.
 */
package ru.jalbetor.catalog.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import ru.jalbetor.catalog.database.Table;

public class Badge implements Parcelable {

    public static final String TABLE_NAME = "product_badge";

    public static final Creator<Badge> CREATOR = new Creator<Badge>() {
        @Override
        public Badge createFromParcel(Parcel p) {
            return new Badge(p);
        }

        @Override
        public Badge[] newArray(int size) {
            return new Badge[size];
        }
    };

    private long productId;

    @SerializedName("id")
    private final int id;
    @SerializedName("name")
    public final String name;
    @SerializedName("background_color")
    private final String background_color;

    /**
     * optInt gives 0 and optString gives "" when a key is missing, so a partial JSON object still
     * builds a badge.
     */
    public Badge(JSONObject o, long productId) {
        this.productId = productId;

        this.id = o.optInt("id");
        this.name = o.optString("name");
        this.background_color = o.optString("background_color");
    }

    public Badge(long productId, int id, String name, String background_color) {
        this.productId = productId;
        this.id = id;
        this.name = name;
        this.background_color = background_color;
    }

    /**
     * The column names must match getCreateSql and toContentValues: the badge's own id lives in
     * "_id" and the owning product in "productId".
     */
    public Badge(Cursor c) {
        productId = c.getLong(c.getColumnIndex("productId"));
        id = c.getInt(c.getColumnIndex("_id"));
        name = c.getString(c.getColumnIndex("name"));
        background_color = c.getString(c.getColumnIndex("background_color"));
    }

    /**
     * The read order long, int, String, String must stay identical to writeToParcel or the fields
     * shift.
     */
    public Badge(Parcel p) {
        productId = p.readLong();
        id = p.readInt();
        name = p.readString();
        background_color = p.readString();
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    public static String getCreateSql() {
        return new Table(TABLE_NAME).withIntegerColumn("productId")
                .withIntegerColumn("_id")
                .withTextColumn("name")
                .withTextColumn("background_color").createSql();
    }

    /**
     * The productId column takes the parameter, not the productId field, so a badge can be stored
     * under whichever product the caller passes; this.id goes to "_id".
     */
    public ContentValues toContentValues(long id) {
        ContentValues cv = new ContentValues();
        cv.put("productId", id);
        cv.put("_id", this.id);
        cv.put("name", name);
        cv.put("background_color", background_color);
        return cv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(productId);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(background_color);
    }

    /**
     * A "#" is prepended to the stored text, so "FF0000" parses as opaque red. Empty, null (giving
     * "#null") or malformed text makes parseColor throw IllegalArgumentException, and white is
     * returned.
     */
    public int getBackgroundColor() {
        try {
            return android.graphics.Color.parseColor("#" + background_color);
        } catch (IllegalArgumentException e) {
            return android.graphics.Color.WHITE;
        }
    }

}
