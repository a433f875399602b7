/*
 * One specification line, made of a title, a value and the title of its block, read from a
 * database row or a JSON object and written to a row tied to a product id.
 */
package ru.jalbetor.catalog.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import ru.jalbetor.catalog.database.Table;
import ru.jalbetor.catalog.utils.Const;
import ru.jalbetor.catalog.utils.Utils;

public class Specification implements Const {
    public static final String TABLE_NAME = "specifications";
    @SerializedName("title")
    public String title;
    /**
     * Read from the JSON key "description" but stored in the "value" column.
     */
    @SerializedName("description")
    public final String value;
    public String blockTitle;
    private volatile int hashCode = -1;

    public Specification(final Cursor c) {

        title = c.getString(c.getColumnIndex("title"));
        value = c.getString(c.getColumnIndex("value"));
        blockTitle = c.getString(c.getColumnIndex("block_title"));
    }

    /**
     * The block title is not in the JSON object itself, so the caller passes it in.
     */
    public Specification(final JSONObject spec, final String blockNam) {
        this.blockTitle = blockNam;
        title = Utils.optString(spec, "title");
        value = Utils.optString(spec, "description");
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    /**
     * Rows have no key of their own; the product column ties each row to its product.
     */
    public static String getCreateSql() {
        return new Table(TABLE_NAME) //
            .withIntegerColumn("product") //
            .withTextColumn("title") //
            .withTextColumn("block_title")//
            .withTextColumn("value")//
            .createSql();
    }

    public ContentValues toContentValues(final long productId) {

        final ContentValues cv = new ContentValues();
        cv.put("product", productId);
        cv.put("title", title);
        cv.put("value", value);
        cv.put("block_title", blockTitle);

        return cv;
    }

    /**
     * Compares all three strings, and TextUtils.equals treats two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Specification) {
            Specification s = (Specification) o;
            return TextUtils.equals(s.title, title) && TextUtils.equals(s.blockTitle, blockTitle) && TextUtils.equals(s.value, value);
        }
        return false;
    }

    /**
     * Computed once and cached, with -1 meaning not yet computed. For example, title "a" with a
     * null block title and a null value gives 97. A combination whose sum is exactly -1 is
     * recomputed on every call.
     */
    @Override
    public int hashCode() {
        if (hashCode == -1) {
            hashCode = ((title == null) ? 0 : title.hashCode()) + (((blockTitle == null) ? 0 : blockTitle.hashCode()) * 3) + ((value == null) ? 0 : value.hashCode() * 7);
        }
        return hashCode;
    }
}
