/*
 * Holds one article together with its comments in public, mutable fields.
 */
package ru.jalbetor.catalog.utils;

import ru.jalbetor.catalog.model.sfiles.SfArticle;
import ru.jalbetor.catalog.model.sfiles.SfArticleComment;

/**
 * Container article and comments
 */
public class ArticleCC {
    public SfArticle article;
    public SfArticleComment[] comments;
}
