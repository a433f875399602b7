/*
 * Callback through which a value editor returns a category and its updated active filters.
 */
package ru.jalbetor.catalog.wigets.filter;

import ru.jalbetor.catalog.utils.ActiveFilters;

public interface OnFilterApplyListener {

    void onApply(long categoryId, ActiveFilters filters);

}
