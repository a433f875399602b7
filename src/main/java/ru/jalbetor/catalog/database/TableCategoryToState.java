/*
 * Describes a table that stores an on/off state per category in an integer column. It provides a
 * row builder and create and drop statements. Only a per-category delete clause is offered.
 */
package ru.jalbetor.catalog.database;

import android.content.ContentValues;

public class TableCategoryToState {
    public static final String TABLE_NAME = "category_to_state";

    public static final String CATEGORY = "_category";
    public static final String STATE = "_state";

    /**
     * Matches every row of a category, so one bound argument clears that category's state.
     */
    public static final String DELETE_SQL = CATEGORY + "=?";

    public static ContentValues createCV(long category, boolean state) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CATEGORY, category);
        // The boolean is stored as 1 for true and 0 for false, because the column is declared as
        // an integer.
        contentValues.put(STATE, state ? 1 : 0);
        return contentValues;
    }

    public static String getCreateSql() {
        return new Table(TABLE_NAME)
                .withIntegerColumn(CATEGORY)
                .withIntegerColumn(STATE)
                .createSql();
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }
}
