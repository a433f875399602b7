/*
 * Defines the contract that each row of a mixed-type list implements, along with the integer codes
 * that name each row kind. An item builds or refreshes its own View, reports an id, and returns
 * one of the codes below from getViewType. The codes run from 0 to 95, and ITEM_VIEW_TYPE_COUNT
 * sits one above them.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ShowListItem {

    /**
     * Row kind codes are small non-negative integers starting at 0. Rows with the same code should
     * build the same layout, because an implementation such as the promo row casts the tag of a
     * reused view to its own holder type.
     */
    static final int ITEM_CATEGORY_DOUBLE = 0;
    static final int ITEM_PROMO = 1;
    static final int ITEM_MENU_STANDARD = 2;
    static final int ITEM_MENU_TOP_CATEGORY = 3;
    static final int ITEM_MENU_DIVIDER = 4;
    static final int ITEM_MENU_DIVIDER_TEXT = 5;
    static final int ITEM_MENU_DIVIDER_TEXT_LIST = 6;

    /**
     * The codes from here on continue the same numbering. Any new kind needs a value that is not
     * already used and that stays below ITEM_VIEW_TYPE_COUNT.
     */
    static final int ITEM_COMPARE = 7;
    static final int ITEM_FAV = 8;
    static final int ITEM_NAME = 9;
    static final int ITEM_SWITCH = 10;
    static final int ITEM_DESCRIPTION = 11;
    static final int ITEM_SPEC = 12;
    static final int ITEM_SPEC_TITLE = 13;
    static final int ITEM_SPEC_PLUS = 14;
    static final int ITEM_FEATURE = 15;
    static final int ITEM_FEATURE_VIDEO = 16;
    static final int ITEM_FEATURE_ICON = 17;
    static final int ITEM_GALLERY = 18;
    static final int ITEM_SEARCH_RESULT = 19;
    static final int ITEM_THEME = 20;
    static final int ITEM_COMPARE_PANEL = 21;
    static final int ITEM_CATEGORY_CATALOG = 22;
    static final int ITEM_TABLET_HEADER = 23;
    static final int ITEM_LOAD_CAT_SAVE_BUT = 24;
    static final int ITEM_NEWS = 25;
    static final int ITEM_NEWS_ITEM_TITLE = 26;
    static final int ITEM_NEWS_ITEM_IMAGE = 27;
    static final int ITEM_NEWS_ITEM_TEXT = 28;
    static final int ITEM_FILTER = 29;
    static final int ITEM_MENU_DIVIDER_RELATED = 30;
    static final int ITEM_COLOR_SELECTOR = 31;
    static final int ITEM_VIEW_SPEC = 32;
    static final int ITEM_SPEC_IMAGE = 33;
    static final int ITEM_BUY_BUTTON = 34;
    static final int ITEM_MARKETS = 35;
    static final int ITEM_FEATURE_TAB_WIDE = 36;
    static final int ITEM_FEATURE_TAB_LEFT_SIDE = 37;
    static final int ITEM_FEATURE_TAB_RIGHT_SIDE = 38;
    static final int ITEM_FEATURE_IMAGE_IMAGE = 39;
    static final int ITEM_FEATURE_VIDEO_IMAGE = 40;
    static final int ITEM_FEATURE_IMAGE_VIDEO = 41;
    static final int ITEM_FEATURE_VIDEO_VIDEO = 42;
    static final int ITEM_FEATURE_IMAGE_ICON = 43;
    static final int ITEM_FEATURE_ICON_IMAGE = 44;
    static final int ITEM_FEATURE_ICON_ICON = 45;
    static final int ITEM_FEATURE_VIDEO_ICON = 46;
    static final int ITEM_FEATURE_ICON_VIDEO = 47;
    static final int ITEM_TITLE = 48;
    static final int ITEM_LOADER = 49;
    static final int ITEM_MARKET_PRODUCT = 50;
    static final int ITEM_MARKET_HEADER = 51;
    static final int ITEM_MARKET_EMPTY_VIEW = 52;
    static final int ITEM_NEWS_ITEM_VALIDITY = 53;
    static final int ITEM_FILTER_HEADER = 54;
    static final int ITEM_VIEW_SPECS = 55;
    static final int ITEM_MENU_REVIEW = 56;
    static final int ITEM_SUPPORT_FAVORITE = 57;
    static final int ITEM_SUPPORT = 58;
    static final int ITEM_CART = 59;
    static final int ITEM_CART_PERFORM_ORDER = 60;
    static final int ITEM_CART_TITLE = 61;
    static final int ITEM_ORDER = 62;
    static final int ITEM_TEXT_DIVIDER = 63;
    static final int ITEM_SPACE_CART= 64;
    static final int ITEM_SPACE_PRODUCT = 65;
    static final int ITEM_ARTICLE_LISTITEM = 66;
    static final int ITEM_ARTICLE_DOUBLE = 67;
    static final int ITEM_ARTICLE_ITEM_PROMO = 68;
    static final int ITEM_ARTICLE_ITEM_TITLE = 69;
    static final int ITEM_ARTICLE_ITEM_TEXT = 70;
    static final int ITEM_ARTICLE_ITEM_COMMENT = 71;
    static final int ITEM_ARTICLE_ITEM_COMMENT_TITLE = 72;
    static final int ITEM_ARTICLE_FEATURED = 73;
    static final int ITEM_ARTICLE_COMMENT = 74;
    static final int ITEM_ARTICLE_LITE_BUTTON = 75;
    static final int ITEM_ARTICLE_ROW = 76;
    static final int ITEM_ARTICLE_PROMO = 77;
    static final int ITEM_MENU_PROFILE = 78;
    static final int ITEM_HORIZONTALL_SCROLL = 79;
    static final int ITEM_ARTICLE_MAIN = 80;
    static final int ITEM_MINI_MENU_STANDARD = 81;
    static final int ITEM_MINI_MENU_PROFILE = 82;
    static final int ITEM_PRICE = 83;
    static final int ITEM_MENU_HORIZONTAL = 84;
    static final int ITEM_PRODUCT_TEXT_DIVIDER = 85;
    static final int ITEM_PRODUCT_RELATED_ARTICLE = 86;
    static final int ITEM_FEATURE_BACKGROUND = 87;
    static final int ITEM_FEEDBACK = 88;
    static final int ITEM_SPACE_NEWS = 89;
    static final int ITEM_PRODUCT_MORE_REVIEWS = 90;
    static final int ITEM_PRODUCT_REVIEW = 91;
    static final int ITEM_CART_ITEMS_CONTAINER = 93;
    static final int ITEM_ARTICLE_ITEM_LIKE = 93;
    static final int ITEM_ARTICLE_ITEM_ANSWER = 94;
    static final int ITEM_GIFT_DESCRIPTION = 95;
    /**
     * One more than the largest code defined here, 95, so every code lies in
     * 0..ITEM_VIEW_TYPE_COUNT - 1; adding a code above 95 means raising this value too.
     */
    static final int ITEM_VIEW_TYPE_COUNT = 96;

    /**
     * Returns the row's view. When view is null, a new one is inflated with inflater under parent;
     * otherwise the given view is refilled with this item's data and returned, as the promo row
     * does.
     */
    View getView(LayoutInflater inflater, View view, ViewGroup parent);
    /**
     * Identifier of the row; implementations may return a constant, as the promo row returns 0 for
     * every instance.
     */
    long getId();
    /**
     * Returns one of the ITEM_ codes above; it decides which kind of view getView builds and which
     * reused views it can accept.
     */
    int getViewType();
}
