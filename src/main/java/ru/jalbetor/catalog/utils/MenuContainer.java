package ru.jalbetor.catalog.utils;

import ru.jalbetor.catalog.model.Category;

/**
 * Container of the catalog root category and whether the downloaded catalog can be updated
 */
public class MenuContainer {
    public final Category category;
    public final boolean canUpdateCatalog;

    public MenuContainer(Category category, boolean canUpdateCatalog) {
        this.category = category;
        this.canUpdateCatalog = canUpdateCatalog;
    }
}
