/*
 * Common read-only view over catalog entries rendered as cards, such as products and categories.
 */
package ru.jalbetor.catalog.model;

public interface CardItem {

    long getId();

    String getText();

    String getSecondText();

    String getUrl();

    CardType getCardType();

    boolean inCompare();

    int getLikes();

    boolean isFavourite();

    boolean isNew();

    boolean isPromotion();

    Badge[] getBadges();

    /**
     * Tells which kind of entry a card represents.
     */
    public enum CardType {
        product,
        category,
        article,
        article_category;
    }

}
