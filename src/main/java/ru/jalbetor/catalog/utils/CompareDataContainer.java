/*
 * Bundles the table rows, the column count and the compared products used to fill a product
 * comparison table.
 */
package ru.jalbetor.catalog.utils;

import java.util.List;

import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.wigets.table.Row;

public class CompareDataContainer {

    public final List<Row> rows;
    public final int columns;
    public final Product[] products;

    public CompareDataContainer(List<Row> rows, int columns, Product[] products) {
        this.rows = rows;
        this.columns = columns;
        this.products = products;
    }
}
