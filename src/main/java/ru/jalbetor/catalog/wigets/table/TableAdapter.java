package ru.jalbetor.catalog.wigets.table;

/**
 * The rows of a TableView. No row may have more cells than columns.
 */
public class TableAdapter {

    private final Row[] rows;
    private final int columns;

    public TableAdapter(Row[] rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    public int getSize() {
        return rows.length;
    }

    public int getColumns() {
        return columns;
    }

    public Row getRow(int position) {
        return rows[position];
    }
}
