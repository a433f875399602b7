/*
 * Callbacks that FilterSettingsView uses to report filter changes, product results and requests to
 * open a value editor.
 */
package ru.jalbetor.catalog.wigets.filter;

import ru.jalbetor.catalog.model.Filter;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.model.Value;
import ru.jalbetor.catalog.utils.ActiveFilters;

public interface OnSettingsChangeListener {

    /**
     * Called after each background filter run with the products it found.
     */
    void onApply(long categoryId, ActiveFilters filters, Product[] products);

    /**
     * Called when the apply button is tapped, with the current products.
     */
    void onClickApply(long categoryId, ActiveFilters filters, Product[] products);

    void onOpenValueSettings(long categoryId, ActiveFilters filters, Filter filter, Value[] values);

    void onOpenRangeValueSettings(long categoryId, ActiveFilters filters, Filter filter, Value[] values);

    /**
     * Called before the background product count starts.
     */
    void onFiltersChanged(ActiveFilters filters);

}
