/*
 * Models a promo banner that points to an article and a category, saved to the articles_promos
 * table and carried in parcels. After Gson fills it from JSON, init must copy the nested show
 * object into the flat showMain and showCategory flags. The table and the parcel store only those
 * flags, as 1 or 0. Rows and parcels are read back field by field. The URL constructor builds an
 * image-only promo with both flags false.
 */
package ru.jalbetor.catalog.model.sfiles;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import ru.jalbetor.catalog.database.Table;

public class SfArticlePromo implements Parcelable {

    public static final String TABLE_NAME = "articles_promos";

    @SerializedName("publish_date")
    public final String publishDate;

    @SerializedName("title")
    public final String title;

    @SerializedName("image")
    public final String image;

    @SerializedName("category_id")
    public final long categoryId;

    @SerializedName("article_id")
    public final long articleId;

    /**
     * Set only by JSON deserialization; init reads it, and it is stored in neither the table nor
     * the parcel.
     */
    @SerializedName("show")
    public ShowIn _showIn;

    /**
     * Stored as the integers 1 and 0, and only a stored 1 reads back as true.
     */
    public boolean showMain;
    public boolean showCategory;

    /**
     * Builds a promo from an image URL alone, leaving title and date null and both ids 0.
     */
    public SfArticlePromo(String url) {
        this.publishDate = null;
        this.title = null;
        this.image = url;
        this.categoryId = 0;
        this.articleId = 0;
        this.showMain = false;
        this.showCategory = false;
    }

    /**
     * Each named column must be present, and a show flag is true only when its stored value is
     * exactly 1.
     */
    public SfArticlePromo(Cursor cursor) {
        this.image = cursor.getString(cursor.getColumnIndex("image"));
        this.title = cursor.getString(cursor.getColumnIndex("title"));
        this.categoryId = cursor.getLong(cursor.getColumnIndex("category_id"));
        this.articleId = cursor.getLong(cursor.getColumnIndex("article_id"));
        this.publishDate = cursor.getString(cursor.getColumnIndex("publish_date"));
        this.showMain = cursor.getInt(cursor.getColumnIndex("show_main")) == 1;
        this.showCategory = cursor.getInt(cursor.getColumnIndex("show_category")) == 1;
    }

    public static String getDropSql() {
        Table table = new Table(TABLE_NAME);

        return table.dropSql();
    }

    /**
     * article_id is the primary key, so the table holds at most one promo row per article.
     */
    public static String getCreateSql() {
        Table table = new Table(TABLE_NAME);

        return table.withIntegerColumn("article_id").setPrimaryKey().setNotNull()
                .withTextColumn("image")
                .withTextColumn("title")
                .withIntegerColumn("category_id")
                .withTextColumn("publish_date")
                .withIntegerColumn("show_main")
                .withIntegerColumn("show_category")
                .withIntegerColumn("server_position").createSql();
    }

    /**
     * Order must match writeToParcel, and the booleans travel as ints with 1 meaning true.
     */
    public SfArticlePromo(Parcel in) {
        this.image = in.readString();
        this.title = in.readString();
        this.categoryId = in.readLong();
        this.articleId = in.readLong();
        this.publishDate = in.readString();
        this.showMain = in.readInt() == 1;
        this.showCategory = in.readInt() == 1;
    }

    /**
     * Must run after JSON deserialization and before toContentValues or writeToParcel, or the
     * flags keep their false defaults. _showIn must be non-null here.
     */
    public void init() {
        this.showMain = this._showIn.main;
        this.showCategory = this._showIn.category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans become 1 or 0 to match the integer columns. position is stored as server_position,
     * which this class never reads back.
     */
    public ContentValues toContentValues(int position) {
        ContentValues cv = new ContentValues();

        cv.put("image", image);
        cv.put("title", title);
        cv.put("category_id", categoryId);
        cv.put("article_id", articleId);
        cv.put("publish_date", publishDate);
        cv.put("show_main", showMain ? 1 : 0);
        cv.put("show_category", showCategory ? 1 : 0);
        cv.put("server_position", position);

        return cv;
    }

    public static final Creator<SfArticlePromo> CREATOR = new Creator<SfArticlePromo>() {
        @Override
        public SfArticlePromo createFromParcel(Parcel source) {
            return new SfArticlePromo(source);
        }

        @Override
        public SfArticlePromo[] newArray(int size) {
            return new SfArticlePromo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeString(this.title);
        dest.writeLong(this.categoryId);
        dest.writeLong(this.articleId);
        dest.writeString(this.publishDate);
        dest.writeInt(this.showMain ? 1 : 0);
        dest.writeInt(this.showCategory ? 1 : 0);
    }

    /**
     * Reprints publishDate without its zone offset, in the device's default time zone. If parsing
     * fails, an empty string is returned after the stack trace is printed.
     */
    public String getFormattedDate() {
        Locale locale = new Locale("ru");
        SimpleDateFormat formatIn = new SimpleDateFormat("dd.MM.yyyy HH:mm Z", locale);
        SimpleDateFormat formatOut = new SimpleDateFormat("dd.MM.yyyy HH:mm", locale);
        String formattedDate = "";

        try {
            formattedDate = formatOut.format(formatIn.parse(this.publishDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        formattedDate = formattedDate.toLowerCase(new Locale("ru"));

        return formattedDate;
    }

    /**
     * Nested show object from the JSON; init copies both of its flags out.
     */
    class ShowIn {

        @SerializedName("main")
        boolean main;

        @SerializedName("category")
        boolean category;

    }
}
