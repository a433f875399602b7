/*
 * A holder with public fields and no logic. It carries the loaded product answer together with the
 * prepared items for each product page tab: specifications, features, reviews and offers. It also
 * holds the header pieces: gallery, name, price, menu, color selector, related products and
 * articles, plus the active color. Fields start as null until the code that builds the page fills
 * them.
 */
package ru.jalbetor.catalog.utils;

import java.util.List;

import ru.jalbetor.catalog.listitems.ItemColorSelector;
import ru.jalbetor.catalog.listitems.ItemGallery;
import ru.jalbetor.catalog.listitems.ItemHorizontalScroll;
import ru.jalbetor.catalog.listitems.ItemMenu;
import ru.jalbetor.catalog.listitems.ItemName;
import ru.jalbetor.catalog.listitems.ShowListItem;
import ru.jalbetor.catalog.model.Color;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.model.ProductAnswer;
import ru.jalbetor.catalog.model.sfiles.SfArticle;

/**
 * Container of the product answer and the list items of the product page tabs
 */
public class ProductInfoContainer {
    public ProductAnswer productAnswer;
    public List<ShowListItem> itemsSpec;
    public List<ShowListItem> itemsFeatures;
    public List<ShowListItem> itemsReviews;
    public List<ShowListItem> itemsOffers;
    public ItemGallery itemGallery;
    public ItemName itemName;
    /**
     * The price row reuses the ItemName item type.
     */
    public ItemName itemPrice;
    public ItemMenu itemMenu;
    public ItemColorSelector colorSelector;
    public ItemHorizontalScroll<Product> itemRelatedProducts;
    public ItemHorizontalScroll<SfArticle> itemRelatedArticles;
    public Color activeColor;
}
