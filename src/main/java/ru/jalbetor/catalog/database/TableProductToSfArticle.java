/*
 * Describes a table in which each row copies an article's id, title, summary, category id, image
 * and formatted date alongside a product id. createCV flattens an SfArticle into one such row, and
 * getCreateSql declares column types to match. The three delete clauses remove one product–article
 * link, all links of a product, or every row of one article across products.
 */
package ru.jalbetor.catalog.database;

import android.content.ContentValues;

import ru.jalbetor.catalog.model.sfiles.SfArticle;

public class TableProductToSfArticle {
    public static final String TABLE_NAME = "product_to_article";

    public static final String PRODUCT = "_product";
    public static final String ARTICLE_ID = "_article_id";
    public static final String ARTICLE_TITLE = "_article_title";
    public static final String ARTICLE_SUMMARY = "_article_summary";
    public static final String ARTICLE_CATEGORY_ID = "_article_category_id";
    public static final String ARTICLE_IMAGE = "_article_image";
    public static final String ARTICLE_DATE = "_article_date";

    /**
     * Bind the product id first, then the article id.
     */
    public static final String DELETE_SQL = PRODUCT + "=? AND " + ARTICLE_ID + "=?";
    public static final String DELETE_SQL_ALL = PRODUCT + "=?";
    /**
     * Matches on the article id only, so it removes that article's rows for every product it is
     * linked to.
     */
    public static final String DELETE_SQL_ARTICLE = ARTICLE_ID + "=?";

    /**
     * sfArticle must be non-null, because every field is read from it. The date is stored as the
     * string from getFormattedDate, which is why its column is text. The other fields are copied
     * as they are.
     */
    public static ContentValues createCV(long product, SfArticle sfArticle) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(PRODUCT, product);
        contentValues.put(ARTICLE_ID, sfArticle.id);
        contentValues.put(ARTICLE_TITLE, sfArticle.title);
        contentValues.put(ARTICLE_SUMMARY, sfArticle.summary);
        contentValues.put(ARTICLE_CATEGORY_ID, sfArticle.categoryId);
        contentValues.put(ARTICLE_IMAGE, sfArticle.image);
        contentValues.put(ARTICLE_DATE, sfArticle.getFormattedDate());
        return contentValues;
    }

    public static String getCreateSql() {
        return new Table(TABLE_NAME)
                .withIntegerColumn(PRODUCT)
                .withIntegerColumn(ARTICLE_ID)
                .withTextColumn(ARTICLE_TITLE)
                .withTextColumn(ARTICLE_SUMMARY)
                .withIntegerColumn(ARTICLE_CATEGORY_ID)
                .withTextColumn(ARTICLE_IMAGE)
                .withTextColumn(ARTICLE_DATE)
                .createSql();
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }
}
