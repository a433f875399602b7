/*
 * Describes a one-column table of favourite article ids, with create and drop statements and a row
 * builder.
 */
package ru.jalbetor.catalog.database;

import android.content.ContentValues;

public class TableSfArticleFavourite {
    public static final String TABLE_NAME = "articles_favourite";
    public static final String ARTICLE = "fav_article_id";

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    public static String getCreateSql() {
        // The article id column is configured as not null and as the primary key, so the id keys
        // each row.
        return new Table(TABLE_NAME)
                .withIntegerColumn(ARTICLE).setNotNull().setPrimaryKey()
                .createSql();
    }

    /**
     * Builds a single-entry row that holds the article id as a long.
     */
    public static ContentValues toContentValues(long articleId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ARTICLE, articleId);
        return contentValues;
    }
}
