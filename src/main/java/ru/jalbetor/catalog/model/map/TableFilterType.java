/*
 * Pairs an integer id with a filter type, using the same type values, 1 and 2, as TableFilter.
 */
package ru.jalbetor.catalog.model.map;

public class TableFilterType {
    public static final int TYPE_STORE = 1;
    public static final int TYPE_SERVICE_CENTRES = 2;
    public final int id;
    public final int type;

    public TableFilterType(int id, int type) {
        this.id = id;
        this.type = type;
    }
}
