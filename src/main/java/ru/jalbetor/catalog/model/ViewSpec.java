/*
 * Holds one view specification (title, description, icon class) and moves it between three forms:
 * a JSON object read through JSON_CREATOR or the JSON constructor, a row in the viewSpecs table,
 * and ContentValues for inserting that row. The columns in getCreateSql and the keys in
 * toContentValues must stay the same.
 */
package ru.jalbetor.catalog.model;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

import ru.jalbetor.catalog.database.Table;
import ru.jalbetor.catalog.utils.JsonCreator;
import ru.jalbetor.catalog.utils.Utils;

public class ViewSpec {
    public static final String TABLE_NAME = "viewSpecs";

    /**
     * Creator used when a JSON list is parsed. The index argument is ignored, so each element
     * becomes one ViewSpec on its own.
     */
    public static final JsonCreator<ViewSpec> JSON_CREATOR = new JsonCreator<ViewSpec>() {
        @Override
        public ViewSpec createFromJson(JSONObject jobj, int idx) {
            return new ViewSpec(jobj);
        }

        @Override
        public ViewSpec[] newArray(int size) {
            return new ViewSpec[size];
        }
    };

    public String title;
    public String description;
    public String iconClass;

    public ViewSpec(JSONObject jobj) {
        this.title = Utils.optString(jobj, "title");
        this.description = Utils.optString(jobj, "description");
        this.iconClass = Utils.optString(jobj, "iconClass");
    }

    /**
     * Reads a row built by getCreateSql. The product column is not read back, and the icon column
     * is icon_class rather than the JSON key iconClass.
     */
    public ViewSpec(Cursor cursor) {
        this.title = cursor.getString(cursor.getColumnIndex("title"));
        this.description = cursor.getString(cursor.getColumnIndex("description"));
        this.iconClass = cursor.getString(cursor.getColumnIndex("icon_class"));
    }

    public static String getDropSql() {
        Table t = new Table(TABLE_NAME);
        return t.dropSql();
    }

    public static String getCreateSql() {
        Table t = new Table(TABLE_NAME);

        return t.withIntegerColumn("product")
                .withTextColumn("title")
                .withTextColumn("description")
                .withTextColumn("icon_class")
                .createSql();
    }

    /**
     * The product argument fills the product column that ties this spec to its owner. The other
     * three keys must match the column names in getCreateSql.
     */
    public ContentValues toContentValues(long product) {
        ContentValues cv = new ContentValues();
        cv.put("product", product);
        cv.put("title", this.title);
        cv.put("description", this.description);
        cv.put("icon_class", this.iconClass);

        return cv;
    }
}
