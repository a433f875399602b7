/*
 * Shared row contract for filter lists: name, values summary, and row-kind code.
 */
package ru.jalbetor.catalog.model;

public interface FilterItem {

    int HEADER = 0;
    int ITEM = 1;
    int ITEM_PRICE = 2;
    int ITEM_SHOW_ALL = 3;
    int ITEM_RANGE = 4;

    String getName();

    String getValues();

    int getType();
}
