/*
 * Carries a category, its articles and the count of products in the compare list. The no-argument
 * constructor builds an empty marker.
 */
package ru.jalbetor.catalog.utils;

import ru.jalbetor.catalog.model.Category;
import ru.jalbetor.catalog.model.sfiles.SfArticle;

/**
 * Container category and article and count product in compare list
 */
public class CategoryContainer {
    public final Category category;
    public final SfArticle[] articles;
    public final int countInCompare;

    public CategoryContainer() {
        this(null, null, DEFAULT_COUNT_IN_COMPARE);
    }

    public CategoryContainer(Category category, SfArticle[] articles, int countInCompare) {
        this.category = category;
        this.articles = articles;
        this.countInCompare = countInCompare;
    }

    public boolean isEmpty() {
        // True only when all three fields equal their defaults, so new CategoryContainer(null,
        // null, 0) also counts as empty.
        return category == null && articles == null && countInCompare == DEFAULT_COUNT_IN_COMPARE;
    }

    public static final int DEFAULT_COUNT_IN_COMPARE = 0;
}
