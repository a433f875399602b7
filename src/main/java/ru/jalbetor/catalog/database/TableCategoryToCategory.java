/*
 * Names the columns of a table linking parent categories to child categories and builds its create
 * and drop statements through Table. createCV produces a row for insertion. The two delete strings
 * are where-clauses whose ? placeholders select either one link or every link of a parent.
 */
package ru.jalbetor.catalog.database;

import android.content.ContentValues;

public class TableCategoryToCategory {
    public static final String TABLE_NAME = "category_to_category";
    public static final String PARENT_CAT = "_parent_cat";
    public static final String CHILD_CAT = "_child_cat";

    /**
     * Takes two bound arguments in order: the parent id, then the child id.
     */
    public static final String DELETE_SQL = PARENT_CAT + "=? AND " + CHILD_CAT + "=?";
    public static final String DELETE_SQL_ALL = PARENT_CAT + "=?";

    /**
     * Both ids are stored as long values under the same column names that getCreateSql declares.
     */
    public static ContentValues createCV(long parent, long child) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(PARENT_CAT, parent);
        contentValues.put(CHILD_CAT, child);
        return contentValues;
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    public static String getCreateSql() {
        return new Table(TABLE_NAME)
                .withIntegerColumn(PARENT_CAT)
                .withIntegerColumn(CHILD_CAT)
                .createSql();
    }
}
