/*
 * Models an article that moves between three forms: server JSON (the JSON constructor or the Gson
 * annotations), rows of the articles table (the cursor constructor, toContentValues and saveToDb)
 * and Android parcels. The nested related article is flattened into relatedArticleId and
 * relatedArticleTitle, because the table and the parcel carry only those flat fields. Tags and
 * related products are kept outside the article row. saveToDb writes the tags to link tables, and
 * loadSubInfo reloads the related product ids from the database. As a CardItem it gives card lists
 * its title, summary, image and likes, and its favourite state comes from a database cache keyed
 * by id.
 */
package ru.jalbetor.catalog.model.sfiles;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.database.Table;
import ru.jalbetor.catalog.model.Badge;
import ru.jalbetor.catalog.model.CardItem;
import ru.jalbetor.catalog.utils.JSONUtils;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.utils.Utils;

public class SfArticle implements CardItem, Parcelable {

    public static final String TABLE_NAME = "articles";

    @SerializedName("id")
    public final long id;

    @SerializedName("category_id")
    public final long categoryId;

    @SerializedName("publish_date")
    public final String publishDate;

    @SerializedName("title")
    public final String title;

    @SerializedName("summary")
    public final String summary;

    @SerializedName("content")
    public final String content;

    @SerializedName("image")
    public final String image;

    /**
     * Not stored in the articles row or the parcel, so it is null after the cursor and parcel
     * constructors and is filled only from JSON.
     */
    @SerializedName("tags")
    public SfArticleTag[] tags;

    @SerializedName("promo_image")
    public final String promoImage;

    /**
     * Neither the table nor the parcel holds this value, so articles rebuilt from either have 0
     * here.
     */
    @SerializedName("comments_count")
    public long commentsCount;

    /**
     * Ids of linked products. From JSON it is read from related_product, and from a cursor it is
     * reloaded by loadSubInfo. The parcel carries it as a long array, so null comes back as null.
     */
    @SerializedName("related_product")
    public long[] relatedProducts;

    @SerializedName("likes")
    public final int likes;

    /**
     * Filled only by Gson deserialization. copyRelatedArticle moves its values into the two flat
     * fields below, which are what the table and the parcel keep.
     */
    @SerializedName("related_article")
    public RelatedArticle relatedArticle;

    public long relatedArticleId;

    public String relatedArticleTitle;

    public boolean isInFavourite = false;

    /**
     * Order of the article in the server list. It is read back from the row and the parcel, but
     * toContentValues stores its position argument instead of this field.
     */
    public long serverPosition = 0;

    /**
     * Builds a list-only article. Its content is null, so isShort returns true for it.
     */
    public SfArticle(long id, String title, String summary, long categoryId, String image, String publishDate) {
        this.commentsCount = 0;
        this.title = title;
        this.id = id;
        this.categoryId = categoryId;
        this.publishDate = publishDate;
        this.summary = summary;
        this.content = null;
        this.image = image;
        this.tags = null;
        this.promoImage = null;
        this.relatedProducts = null;
        this.likes = 0;
        this.relatedArticleId = 0;
        this.relatedArticleTitle = null;
    }

    /**
     * Reads one row of the articles table. Each named column must be in the cursor's projection,
     * because a missing one gives index -1 and the getter then fails.
     */
    public SfArticle(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.categoryId = cursor.getLong(cursor.getColumnIndex("category_id"));
        this.publishDate = cursor.getString(cursor.getColumnIndex("publish_date"));
        this.title = cursor.getString(cursor.getColumnIndex("title"));
        this.summary = cursor.getString(cursor.getColumnIndex("summary"));
        this.content = cursor.getString(cursor.getColumnIndex("content"));
        this.image = cursor.getString(cursor.getColumnIndex("image"));
        this.promoImage = cursor.getString(cursor.getColumnIndex("promo_image"));
        this.serverPosition = cursor.getLong(cursor.getColumnIndex("server_position"));
        this.likes = cursor.getInt(cursor.getColumnIndex("likes"));
        this.relatedArticleId = cursor.getLong(cursor.getColumnIndex("related_id"));
        this.relatedArticleTitle = cursor.getString(cursor.getColumnIndex("related_title"));
        // Tags are not in the row, so they stay null; related product ids come from a separate
        // database query keyed by id.
        loadSubInfo();
    }

    /**
     * Parses server JSON by hand, so missing keys fall back to whatever the JSONUtils opt helpers
     * return. The related article is read straight from the nested object, giving id 0 and a null
     * title when related_article is absent.
     */
    public SfArticle(JSONObject json) {
        this.id = JSONUtils.optLong(json, "id");
        this.categoryId = JSONUtils.optLong(json, "category_id");
        this.publishDate = JSONUtils.optString(json, "publish_date");
        this.title = JSONUtils.optString(json, "title");
        this.summary = JSONUtils.optString(json, "summary");
        this.content = JSONUtils.optString(json, "content");
        this.image = JSONUtils.optString(json, "image");
        this.tags = Utils.optArticlesTags(json, "tags");
        this.promoImage = JSONUtils.optString(json, "promo_image");
        this.relatedProducts = JSONUtils.optLongs(json, "related_product");
        this.likes = JSONUtils.optInt(json, "likes");
        JSONObject related = json.optJSONObject("related_article");
        this.relatedArticleId = related != null ? JSONUtils.optLong(related, "id") : 0;
        this.relatedArticleTitle = related != null ? JSONUtils.optString(related, "text") : null;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one side without
     * the other shifts every later value. Tags are not parcelled and come back null.
     */
    public SfArticle(Parcel in) {
        this.id = in.readLong();
        this.categoryId = in.readLong();
        this.publishDate = in.readString();
        this.title = in.readString();
        this.summary = in.readString();
        this.content = in.readString();
        this.image = in.readString();
        this.promoImage = in.readString();
        this.tags = null;
        this.relatedProducts = in.createLongArray();
        this.serverPosition = in.readLong();
        this.likes = in.readInt();
        this.relatedArticleId = in.readLong();
        this.relatedArticleTitle = in.readString();
    }

    public SfArticle(String articleTitle, long commentCount) {
        this.title = articleTitle;
        this.id = commentCount;
        this.categoryId = 0;
        this.publishDate = null;
        this.summary = null;
        this.content = null;
        this.image = null;
        this.tags = null;
        this.promoImage = null;
        this.relatedProducts = null;
        this.likes = 0;
        this.relatedArticleId = 0;
        this.relatedArticleTitle = null;
    }

    /**
     * Resets tags and reloads the related product ids for this id. The cursor constructor relies
     * on it, because those ids live outside the articles row.
     */
    public void loadSubInfo() {
        this.tags = null;
        this.relatedProducts = Database.getInst().getSfArticleChildProducts(this.id);
    }

    /**
     * True when the article has no body text, as list entries built by the first constructor do.
     * saveToDb uses it to decide whether old tag links are replaced.
     */
    public boolean isShort() {
        return content == null || content.isEmpty();
    }

    /**
     * Writes the article and its tags in one transaction on the writable database. If an exception
     * is thrown it is logged, setTransactionSuccessful is skipped, and endTransaction then rolls
     * the transaction back.
     */
    public void saveToDb() {
        Database db = Database.getInst();
        SQLiteDatabase sdb = db.getWritableDatabase();

        sdb.beginTransaction();

        try {
            // Only a full article (non-empty content) clears its existing tag links first. A short
            // copy saved later therefore leaves the tags stored with the full one in place.
            boolean update = !isShort();

            // Flattens the nested related article before storing, so the row gets related_id and
            // related_title.
            copyRelatedArticle();
            db.storeSfArticle(this);
            if (update) {
                db.deleteArticleTagsToArticle(sdb, id);
            }
            // Each tag is saved to the tag table and linked to this article; a null array writes
            // no links.
            if (tags != null) {
                for (SfArticleTag tag : tags) {
                    db.saveArticleTag(sdb, tag.id, tag.name);
                    db.saveArticleTagToArticle(sdb, tag.id, id);
                }
            }

            sdb.setTransactionSuccessful();

        } catch (Exception e) {
            L.e(e);
        } finally {
            sdb.endTransaction();
        }
    }

    /**
     * Copies the nested related article into the flat fields that the article screen,
     * toContentValues and writeToParcel use.
     */
    public void copyRelatedArticle() {
        if (relatedArticle != null) {
            relatedArticleId = relatedArticle.id;
            relatedArticleTitle = relatedArticle.text;
        }
    }

    public static String getDropSql() {
        Table table = new Table(TABLE_NAME);

        return table.dropSql();
    }

    /**
     * Schema for the articles table. Its column names must match those used by the cursor
     * constructor and toContentValues. The ALTER statements below add likes, related_id and
     * related_title to tables created without them.
     */
    public static String getCreateSql() {
        Table table = new Table(TABLE_NAME);

        return table.withIntegerColumn("_id").setNotNull().setPrimaryKey()
                .withIntegerColumn("category_id")
                .withTextColumn("publish_date")
                .withTextColumn("title")
                .withTextColumn("summary")
                .withTextColumn("content")
                .withTextColumn("image")
                .withTextColumn("promo_image")
                .withIntegerColumn("likes")
                .withIntegerColumn("related_id")
                .withTextColumn("related_title")
                .withIntegerColumn("server_position").createSql();
    }

    /**
     * Maps the fields to the articles columns. server_position takes the position argument, not
     * the serverPosition field, so the caller sets the list order on each save.
     */
    public ContentValues toContentValues(long position) {
        ContentValues cv = new ContentValues();

        cv.put("_id", id);
        cv.put("category_id", categoryId);
        cv.put("publish_date", publishDate);
        cv.put("title", title);
        cv.put("summary", summary);
        cv.put("content", content);
        cv.put("image", image);
        cv.put("promo_image", promoImage);
        cv.put("likes", likes);
        cv.put("related_id", relatedArticleId);
        cv.put("related_title", relatedArticleTitle);
        cv.put("server_position", position);

        return cv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.categoryId);
        dest.writeString(this.publishDate);
        dest.writeString(this.title);
        dest.writeString(this.summary);
        dest.writeString(this.content);
        dest.writeString(this.image);
        dest.writeString(this.promoImage);
        dest.writeLongArray(this.relatedProducts);
        dest.writeLong(this.serverPosition);
        dest.writeInt(this.likes);
        dest.writeLong(this.relatedArticleId);
        dest.writeString(this.relatedArticleTitle);
    }

    public static final Parcelable.Creator<SfArticle> CREATOR = new Parcelable.Creator<SfArticle>() {
        @Override
        public SfArticle createFromParcel(Parcel in) {
            return new SfArticle(in);
        }

        @Override
        public SfArticle[] newArray(int size) {
            return new SfArticle[size];
        }
    };

    @Override
    public String getText() {
        return title;
    }

    @Override
    public Badge[] getBadges() {
        return new Badge[0];
    }

    @Override
    public String getSecondText() {
        return summary;
    }

    @Override
    public int getLikes() {
        return likes;
    }


    @Override
    public long getId() {
        return id;
    }

    @Override
    public CardType getCardType() {
        return CardType.article;
    }

    @Override
    public String getUrl() {
        return image;
    }

    @Override
    public boolean inCompare() {
        return false;
    }

    /**
     * Upgrade statements for older articles tables. Existing rows get 0 for likes and related_id
     * and null for related_title, which has no default.
     */
    public static final String ALTER_LIKES_RELATED_1 = "ALTER TABLE articles ADD likes INTEGER DEFAULT 0;";
    public static final String ALTER_LIKES_RELATED_2 = "ALTER TABLE articles ADD related_id INTEGER DEFAULT 0;";
    public static final String ALTER_LIKES_RELATED_3 = "ALTER TABLE articles ADD related_title TEXT;";

    /**
     * Looks this id up in the database's cache of favourite ids rather than reading the
     * isInFavourite field.
     */
    @Override
    public boolean isFavourite() {
        return Database.getInst().getSfArticlesFavouriteCache().contains(id);
    }

    @Override
    public boolean isNew() {
        return false;
    }

    @Override
    public boolean isPromotion() {
        return false;
    }

    /**
     * Parses publishDate, which carries a numeric zone offset, and reprints it without the offset
     * in the device's default time zone. A +0300 time of 12:00 therefore reads 09:00 on a device
     * set to UTC. If parsing fails, the stack trace is printed and an empty string is returned.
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
     * Nested "related_article" object from the server. It is read only in copyRelatedArticle, to
     * fill the flat related fields.
     */
    private class RelatedArticle {

        @SerializedName("id")
        public long id;

        @SerializedName("text")
        public String text;
    }
}
