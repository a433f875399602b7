/*
 * Describes a link table between article tags and articles. It provides a row builder, create and
 * drop statements, and delete clauses for one link or all links of a tag.
 */
package ru.jalbetor.catalog.database;

import android.content.ContentValues;

public class TableSfArticleTagToArticle {
    public static final String TABLE_NAME = "article_tag_to_article";

    public static final String TAG = "_tag";
    public static final String ARTICLE = "_article";

    /**
     * Bind the tag id first, then the article id.
     */
    public static final String DELETE_SQL = TAG + "=? AND " + ARTICLE + "=?";
    public static final String DELETE_SQL_ALL = TAG + "=?";

    /**
     * The parameters named category and promo carry the values for the TAG and ARTICLE columns, in
     * that order.
     */
    public static ContentValues createCV(long category, long promo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(TAG, category);
        contentValues.put(ARTICLE, promo);
        return contentValues;
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    public static String getCreateSql() {
        return new Table(TABLE_NAME)
                .withIntegerColumn(TAG)
                .withIntegerColumn(ARTICLE)
                .createSql();
    }
}
