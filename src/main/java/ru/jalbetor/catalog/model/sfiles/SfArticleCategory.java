/*
 * Models an article category shown as a card. It is stored in the articles_category table and
 * passed in parcels together with its articles. Rows are written through toContentValues, and a
 * category read back from a cursor fetches its article array from the database by its id. The
 * parcel instead carries the articles inline as SfArticle parcelables. Equality and hashing use
 * the id alone, so categories from different sources compare equal when their ids match.
 */
package ru.jalbetor.catalog.model.sfiles;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.database.Table;
import ru.jalbetor.catalog.model.Badge;
import ru.jalbetor.catalog.model.CardItem;

public class SfArticleCategory implements CardItem, Parcelable {

    public static final String TABLE_NAME = "articles_category";

    @SerializedName("id")
    public final long id;

    @SerializedName("title")
    public final String title;

    @SerializedName("image")
    public final String image;

    @SerializedName("layout")
    public final String layout;

    /**
     * From JSON this is the sf_articles list, and from a cursor it comes from the database. After
     * the parcel constructor it is never null.
     */
    @SerializedName("sf_articles")
    public final SfArticle[] articles;

    /**
     * Each named column must be in the cursor. The articles are not in this table and come from a
     * separate database query on the id.
     */
    public SfArticleCategory(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.title = cursor.getString(cursor.getColumnIndex("title"));
        this.image = cursor.getString(cursor.getColumnIndex("image"));
        this.layout = cursor.getString(cursor.getColumnIndex("layout"));
        this.articles = Database.getInst().getSfArticleCategoryById(id);
    }

    /**
     * Reads in the order writeToParcel writes. readParcelableArray returns Parcelable[], so each
     * element is cast into a new SfArticle array, and a null array becomes an empty one.
     */
    public SfArticleCategory(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.image = in.readString();
        this.layout = in.readString();
        // SfArticle's class loader lets the parcel find the SfArticle CREATOR when it rebuilds the
        // elements.
        Parcelable[] p = in.readParcelableArray(SfArticle.class.getClassLoader());
        if (p != null) {
            this.articles = new SfArticle[p.length];
            for (int i = 0; i < p.length; i++) {
                this.articles[i] = (SfArticle)p[i];
            }
        } else {
            this.articles = new SfArticle[0];
        }
    }

    /**
     * Schema for the category table. server_position has no field here and is filled only from the
     * toContentValues argument.
     */
    public static String getCreateSql() {
        Table table = new Table(TABLE_NAME);

        return table.withIntegerColumn("_id").setNotNull().setPrimaryKey()
                .withTextColumn("title")
                .withTextColumn("image")
                .withTextColumn("layout")
                .withIntegerColumn("server_position").createSql();
    }

    public static String getDropSql() {
        Table table = new Table(TABLE_NAME);

        return table.dropSql();
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public Badge[] getBadges() {
        return new Badge[0];
    }

    @Override
    public String getText() {
        return title;
    }

    /**
     * Category cards have no subtitle and no likes.
     */
    @Override
    public String getSecondText() {
        return null;
    }

    @Override
    public int getLikes() {
        return 0;
    }

    @Override
    public CardType getCardType() {
        return CardType.article_category;
    }

    @Override
    public String getUrl() {
        return image;
    }

    @Override
    public boolean inCompare() {
        return false;
    }

    @Override
    public boolean isFavourite() {
        return false;
    }

    @Override
    public boolean isNew() {
        return false;
    }

    @Override
    public boolean isPromotion() {
        return false;
    }

    public String getLayoutType() {
        return layout;
    }

    public SfArticle[] getArticles() {
        return articles;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.image);
        dest.writeString(this.layout);
        // Each article is written by its own writeToParcel, so the SfArticle parcel layout is
        // nested inside this one.
        dest.writeParcelableArray(this.articles, flags);
    }

    public static final Parcelable.Creator<SfArticleCategory> CREATOR = new Parcelable.Creator<SfArticleCategory>() {
        @Override
        public SfArticleCategory createFromParcel(Parcel source) {
            return new SfArticleCategory(source);
        }

        @Override
        public SfArticleCategory[] newArray(int size) {
            return new SfArticleCategory[size];
        }
    };

    @Override
    public boolean equals(Object that) {
        boolean equals = false;

        if (that instanceof SfArticleCategory) {
            SfArticleCategory asSfArticleCategory = (SfArticleCategory) that;
            equals = asSfArticleCategory.id == this.id;
        }

        return equals;
    }

    @Override
    public int hashCode() {
        return (int) id;
    }

    /**
     * Maps the fields to the table columns, and position becomes server_position, the stored list
     * order.
     */
    public ContentValues toContentValues(int position) {
        ContentValues cv = new ContentValues();

        cv.put("_id", id);
        cv.put("title", title);
        cv.put("image", image);
        cv.put("layout", layout);
        cv.put("server_position", position);

        return cv;
    }
}
