/*
 * Describes one product feature block with title, style, media url and description, loaded from
 * JSON or a features table row and written back per product. Getters clean text for display:
 * titles are flattened to one line, descriptions become simple HTML, and a description shaped as a
 * video tag yields its id.
 */
package ru.jalbetor.catalog.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import ru.jalbetor.catalog.database.Table;
import ru.jalbetor.catalog.utils.Const;
import ru.jalbetor.catalog.utils.Utils;

public class Features implements Const {

    public enum Style {
        left, center, background
    }

    public static final String TABLE_NAME = "features";

    @SerializedName("style")
    public final String style;
    @SerializedName("title")
    private final String title;
    @SerializedName("description")
    private final String description;
    public final FeatureMedia media;

    public final String mediaUrl;

    /**
     * media stays null in both constructors, so getMediaUrl returns mediaUrl unless a Gson-filled
     * instance has media set.
     */
    public Features(JSONObject feature) {
        title = Utils.optString(feature, "title");
        style = Utils.optString(feature, "style");
        description = Utils.optString(feature, "description");
        mediaUrl = Utils.optMediaImage(feature);
        media = null;
    }

    public Features(Cursor cursor) {
        this.title = cursor.getString(cursor.getColumnIndex("title"));
        this.style = cursor.getString(cursor.getColumnIndex("style"));
        this.mediaUrl = cursor.getString(cursor.getColumnIndex("media"));
        this.description = cursor.getString(cursor.getColumnIndex("description"));
        this.media = null;
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME)
                .dropSql();
    }

    public static String getCreateSql() {
        return new Table(TABLE_NAME)
                .withIntegerColumn("product")
                .withTextColumn("title")
                .withTextColumn("style")
                .withTextColumn("media")
                .withTextColumn("description")
                .createSql();
    }

    public String getTitle() {
        return title == null ? null : title.replace("\n", " ").replace("\r", " ").replace('\u00a0', ' ').trim();
    }

    /**
     * Trims before replacing, so leading or trailing newlines are dropped instead of becoming
     * <br>; each bullet becomes a colored font tag.
     */
    public String getDescription() {
        return description == null ? null : description.trim().replace("\n", "<br>").replace("\u2022", "<font color=\"#0084E2\">•</font>");
    }

    /**
     * Example: "[youtube:abc]" gives "abc"; the substring starts at 9, the length of the prefix,
     * and drops the closing bracket.
     */
    public String getYoutubeId() {
        return description != null && description.startsWith("[youtube:") && description.endsWith("]") ? description.substring(9, description.length() - 1) : null;
    }

    public String getMediaUrl() {
        return media == null ? mediaUrl : media.url;
    }

    /**
     * valueOf is case-sensitive; a null or unknown style throws and falls back to center.
     */
    public Style getStyle() {
        try {
            return Style.valueOf(style);
        } catch (Exception e) {
            return Style.center;
        }
    }

    /**
     * Stores the resolved media url in the media column, which the Cursor constructor reads into
     * mediaUrl; description is stored raw, not formatted.
     */
    public ContentValues toContentValues(long product_id) {
        final ContentValues values = new ContentValues();
        values.put("product", product_id);
        values.put("title", title);
        values.put("style", style);
        values.put("media", getMediaUrl());
        values.put("description", description);
        return values;
    }
}
