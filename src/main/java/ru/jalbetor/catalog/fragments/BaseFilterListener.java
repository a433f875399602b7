package ru.jalbetor.catalog.fragments;

/**
 * Holds only bundle keys shared by filter screens. Changing a value breaks reading arguments
 * written under the old key.
 */
public interface BaseFilterListener {

	/** Ключ для передачи фильтра **/
    String EXTRA_FILTER = "filter";

    /** Ключ для передачи спика фильтров **/
    String EXTRA_ACTIVE_FILTERS = "active_filters";

    /** Ключ для активных фильтров **/
    String EXTRA_ACTIVE_VALUES = "active_values";

    /** Ключ для передачи списка отфильтрованных продуктов **/
    String EXTRA_FILTER_PRODUCTS = "filter_products";
    /** Категория в которой сейчас находимся **/
    String EXTRA_CATEGORY_ID = "category_id";
}
