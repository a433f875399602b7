/*
 * Holds the categories, articles and promos of one listing in final fields.
 */
package ru.jalbetor.catalog.utils;

import ru.jalbetor.catalog.model.sfiles.SfArticle;
import ru.jalbetor.catalog.model.sfiles.SfArticleCategory;
import ru.jalbetor.catalog.model.sfiles.SfArticlePromo;

/**
 * Collection of categories and articles
 */
public class ArticleContainer {

    public final SfArticleCategory[] categories;
    public final SfArticle[] articles;
    public final SfArticlePromo[] promos;

    public ArticleContainer(SfArticleCategory[] categories, SfArticle[] articles, SfArticlePromo[] promos) {
        this.categories = categories;
        this.articles = articles;
        this.promos = promos;
    }

    /**
     * Promos are ignored, so a container that holds only promos still counts as empty.
     */
    public boolean isEmpty() {
        return ((categories == null || categories.length == 0) &&
                (articles == null || articles.length == 0));
    }

    /**
     * Checks only for null, so an empty categories array still returns true.
     */
    public boolean isCategories() {
        return categories != null;
    }
}
