/*
 * Response holder whose fields are filled from JSON keys of the same names; sections the response
 * lacks stay null.
 */
package ru.jalbetor.catalog.model.sfiles;

public class SfArticleAnswer {

    public SfArticlePromo[] sf_promo;
    public SfArticleCategory[] sf_categories;
    public SfArticle[] sf_articles;
    public SfArticleComment[] sf_comments;
    public SfArticle sf_article;
    public String status;
}
