/*
 * One color variant of a product with its media gallery. It is built from JSON, explicit values, a
 * Parcel or a cursor row. The cursor constructor loads the gallery from the database, and
 * toContentValues writes the gallery's media rows as a side effect while building the color row.
 */
package ru.jalbetor.catalog.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.database.Table;
import ru.jalbetor.catalog.utils.Utils;

public class Color implements Parcelable {

    public static final Parcelable.Creator<Color> CREATOR = new Parcelable.Creator<Color>() {

        @Override
        public Color createFromParcel(Parcel source) {
            return new Color(source);
        }

        @Override
        public Color[] newArray(int size) {
            return new Color[size];
        }
    };

    public static final String TABLE_NAME = "product_color";
    @SerializedName("product_id")
    public long productId;
    @SerializedName("color")
    public String color;

    @SerializedName("gallery")
    public Media[] gallery;

    /**
     * The three-argument constructor leaves this at 0.
     */
    public long parentProductId;

    /**
     * optLong gives 0 and optString gives "" for missing keys; the gallery comes from
     * Utils.optMedias.
     */
    public Color(JSONObject o, long parentProductId) {
        this.productId = o.optLong("product_id");
        this.color = o.optString("color");
        this.parentProductId = parentProductId;
        this.gallery = Utils.optMedias(o, "gallery");
    }

    public Color(long productId, String color, Media[] gallery) {
        this.productId = productId;
        this.color = color;
        this.gallery = gallery;
    }

    /**
     * Read order long, String, long, typed array must match writeToParcel.
     */
    protected Color(Parcel p) {
        this.productId = p.readLong();
        this.color = p.readString();
        this.parentProductId = p.readLong();
        this.gallery = p.createTypedArray(Media.CREATOR);
    }

    /**
     * Each row triggers a separate media query keyed by productId, so reading n colors runs n
     * extra lookups.
     */
    public Color(Cursor c) {
        productId = c.getLong(c.getColumnIndex("productId"));
        color = c.getString(c.getColumnIndex("color"));
        parentProductId = c.getLong(c.getColumnIndex("parent_id"));
        gallery = Database.getInst().getChildMedias(productId);
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    public static String getCreateSql() {
        // The gallery has no column here; its media rows are saved through saveMedia under
        // productId.
        return new Table(TABLE_NAME).withIntegerColumn("productId").withIntegerColumn("parent_id").withTextColumn("color").createSql();
    }

    /**
     * Calling this stores every gallery media through the database's writable connection at once,
     * whether or not the caller later inserts the returned values.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("productId", productId);
        cv.put("color", color);
        cv.put("parent_id", parentProductId);
        if (gallery != null) {
            for (Media media : gallery) {
                Database.getInst().saveMedia(Database.getInst().getWritableDatabase(), media, productId);
            }
        }
        return cv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(productId);
        dest.writeString(color);
        dest.writeLong(parentProductId);
        dest.writeTypedArray(gallery, flags);

    }

    public String getColor() {
        return color;
    }

    /**
     * Colors match when the color text (null-safe) and productId are equal; any other type falls
     * back to identity comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Color) {
            return TextUtils.equals(color, ((Color) o).color) && productId == ((Color) o).productId;
        } else {
            return super.equals(o);
        }
    }
}
