/*
 * Maps one content block (a typed piece of text or an image url) between a database row, a parcel
 * and insert values. The static SQL helpers define the contents table, the Cursor constructor
 * reads a row back, and toContentValues builds a row tagged with its owner id, a news flag and a
 * server position.
 */
package ru.jalbetor.catalog.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import ru.jalbetor.catalog.database.Table;

public class Content implements Parcelable {

    public static final String TYPE_TEXT = "text";
    public static final String TYPE_IMAGE = "image";

    public static final String TABLE_NAME = "contents";

    public String type;
    public String text;
    public String url;
    public int parent_id;

    /**
     * Reads fields in the same order writeToParcel writes them; parent_id is not in the parcel and
     * stays 0 after unparceling.
     */
    public Content(Parcel in) {
        type = in.readString();
        text = in.readString();
        url = in.readString();
    }

    /**
     * Expects a cursor over the contents table; is_news and server_position are stored there but
     * not read back here.
     */
    public Content(Cursor cursor) {
        type = cursor.getString(cursor.getColumnIndex("type"));
        text = cursor.getString(cursor.getColumnIndex("text"));
        url = cursor.getString(cursor.getColumnIndex("url"));
        parent_id = cursor.getInt(cursor.getColumnIndex("parent_id"));
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    public static String getCreateSql() {
        return new Table(TABLE_NAME)
                .withTextColumn("type")
                .withTextColumn("text")
                .withTextColumn("url")
                .withIntegerColumn("is_news")
                .withIntegerColumn("server_position")
                .withIntegerColumn("parent_id")
                .createSql();
    }

    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(text);
        dest.writeString(url);
    }

    /**
     * news_id goes into the parent_id column and is_news is stored as 1 or 0, matching the integer
     * columns declared in getCreateSql.
     */
    public ContentValues toContentValues(long news_id, boolean is_news, int posistion) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("type", type);
        contentValues.put("text", text);
        contentValues.put("url", url);
        contentValues.put("parent_id", news_id);
        contentValues.put("server_position", posistion);
        contentValues.put("is_news", is_news ? 1 : 0);
        return contentValues;
    }
}
