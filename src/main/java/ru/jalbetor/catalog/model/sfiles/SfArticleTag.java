/*
 * Immutable tag record with an id and a name that moves between four forms: a JSON object, Android
 * parcels, database cursor rows and ContentValues for writes. The SQL helpers define the
 * articles_tags table, whose _id and name columns are also used by the cursor constructor and both
 * ContentValues builders, so a column name changed in one place must change in all of them.
 */
package ru.jalbetor.catalog.model.sfiles;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import ru.jalbetor.catalog.database.Table;
import ru.jalbetor.catalog.utils.JSONUtils;

public class SfArticleTag implements Parcelable {

    //region creator
    public static final Creator<SfArticleTag> CREATOR = new Creator<SfArticleTag>() {
        @Override
        public SfArticleTag createFromParcel(Parcel in) {
            return new SfArticleTag(in);
        }

        @Override
        public SfArticleTag[] newArray(int size) {
            return new SfArticleTag[size];
        }
    };
    //endregion

    //region fields
    @SerializedName("id")
    public final long id;
    @SerializedName("name")
    public final String name;
    public static final String TABLE_NAME = "articles_tags";
    //endregion

    //region constructors
    public SfArticleTag(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public SfArticleTag(JSONObject json) {
        this.id = JSONUtils.optLong(json, "id");
        this.name = JSONUtils.optString(json, "name");
    }

    /**
     * Reads the long first and then the string, matching writeToParcel; changing the order in one
     * place but not the other corrupts both values.
     */
    public SfArticleTag(Parcel parcel) {
        this.id = parcel.readLong();
        this.name = parcel.readString();
    }

    /**
     * The cursor must already be positioned on a row and must include the _id and name columns
     * created by getCreateSql; the position is not moved here.
     */
    public SfArticleTag(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
    }
    //endregion

    //region methods
    public static ContentValues createCV(long id, String name) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(BaseColumns._ID, id);
        contentValues.put("name", name);
        return contentValues;
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    /**
     * _id is a non-null integer primary key, so inserting a second tag with an existing id
     * conflicts.
     */
    public static String getCreateSql() {
        return new Table(TABLE_NAME).withIntegerColumn(BaseColumns._ID).setNotNull().setPrimaryKey()
                .withTextColumn("name").createSql();
    }
    //endregion

    //region utils

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.id);
        parcel.writeString(this.name);
    }
    //endregion

    //region asContentValues
    public ContentValues toContentValues() {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(BaseColumns._ID, this.id);
        contentValues.put("name", this.name);
        return contentValues;
    }
    //endregion
}
