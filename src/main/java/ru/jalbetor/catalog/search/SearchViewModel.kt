/*
 * Runs a catalog search for a query and turns the returned container into a flat list of display
 * rows. The rows are an articles section, then products grouped under their category titles, then
 * titles for categories with no matching products. load posts a loading state, calls the
 * interactor on the IO dispatcher, and posts either an error or the built SearchResult.
 * getSearchResult, createItemList and fillSearchItems form a chain. Each adds a gate (query
 * length, connectivity, non-empty lists) before rows are appended to one shared mutable list.
 */
package ru.jalbetor.catalog.search

import android.util.SparseArray
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.jalbetor.catalog.commons.ReceiverConnectivity
import ru.jalbetor.catalog.interactors.GetSearchResultInteractor
import ru.jalbetor.catalog.listitems.ItemSearchResult
import ru.jalbetor.catalog.listitems.SearchItem
import ru.jalbetor.catalog.listitems.ShowListItemCardArticleRow
import ru.jalbetor.catalog.menu.MenuDivider
import ru.jalbetor.catalog.menu.MenuDividerText
import ru.jalbetor.catalog.model.CardItem
import ru.jalbetor.catalog.model.Category
import ru.jalbetor.catalog.model.Product
import ru.jalbetor.catalog.utils.CoroutineResult
import ru.jalbetor.catalog.utils.SearchContainer
import ru.jalbetor.catalog.utils.SearchResult
import ru.jalbetor.catalog.utils.State
import ru.jalbetor.catalog.utils.Utils
import ru.jalbetor.catalog.utils.postContent
import ru.jalbetor.catalog.utils.postError
import ru.jalbetor.catalog.utils.postLoading

class SearchViewModel(
    private val getSearchResultInteractor: GetSearchResultInteractor
) : ViewModel() {

    private val _searchResult = MutableLiveData<State<SearchResult>>()
    val searchResult: LiveData<State<SearchResult>> get() = _searchResult

    fun load(searchQuery: String) {
        // The loading state is set before the coroutine starts, so observers get it ahead of any
        // content or error.
        _searchResult.postLoading()
        viewModelScope.launch(Dispatchers.IO) {
            when (val result = getSearchResultInteractor
                .invoke(GetSearchResultInteractor.Params(searchQuery))) {
                is CoroutineResult.Failure -> _searchResult.postError(result.value)
                is CoroutineResult.Success -> {
                    val data = result.value
                    _searchResult.postContent(getSearchResult(data, searchQuery))
                    _searchResult.postContent(getSearchResult(data, searchQuery))
                }
            }
        }
    }

    private fun getSearchResult(container: SearchContainer, searchText: String): SearchResult {
        val result = SearchResult()
        // Queries shorter than two characters give an empty result, even when the interactor
        // returned data. Every result carries its query.
        result.query = searchText
        if (searchText.length >= 2) {
            result.items.addAll(createItemList(container, searchText))
        }
        return result
    }

    private fun createItemList(container: SearchContainer, searchText: String): List<SearchItem> {
        val items = mutableListOf<SearchItem>()
        // With no connectivity the list stays empty, so the result still carries the query but has
        // no rows.
        if (ReceiverConnectivity.getInternetAvailable()) {
            fillSearchItems(container, searchText, items)
        }
        return items
    }

    private fun fillSearchItems(container: SearchContainer, searchText: String, items: MutableList<SearchItem>) {
        // Articles come first, under one titled divider, with each article wrapped as a
        // single-card row.
        if (!Utils.isEmpty(container.articles)) {
            items.add(MenuDividerText(MENU_ARTICLES, true))
            val articles = container.articles
            for (article in articles) {
                items.add(ShowListItemCardArticleRow(arrayOf<CardItem>(article)))
            }
        }

        // Groups products by category id while keeping categories in order of first appearance.
        // For example, products in categories 5, 3, 5 give categories [5, 3] and lists {5: two
        // products, 3: one product}.
        val productSparse = SparseArray<MutableList<Product>>()
        val categories = mutableListOf<Category>()
        if (container.products != null) {
            for (product in container.products) {
                var productsCategory = productSparse[product.category.id.toInt()]
                if (productsCategory == null) {
                    productsCategory = mutableListOf()
                    categories.add(product.category)
                    productSparse.put(product.category.id.toInt(), productsCategory)
                }
                productsCategory.add(product)
            }

            // Every found category is added with isFirst true, so each product group gets a
            // leading title marked as first.
            for (i in categories.indices) {
                addCategory(
                    categories[i],
                    productSparse[categories[i].id.toInt()] as MutableList<Product>,
                    true,
                    searchText,
                    items
                )
            }
        }
        if (container.categories != null) {
            var isFirst = true
            for (category in container.categories) {
                // Only categories that have no found products get their own title here
                if (!categories.any { category.id == it.id }) {
                    // Only the first title added in this loop is marked as first.
                    items.add(MenuDividerText(category, if (items.isEmpty()) true else isFirst))
                    isFirst = false
                }
            }
        }
    }

    /**
     * Adds a category title followed by its products, with a search-style divider between
     * consecutive products but none before the first or after the last. For example, two products
     * give title, product, divider, product.
     */
    private fun addCategory(
        category: Category,
        products: MutableList<Product>,
        isFirst: Boolean,
        searchText: String,
        items: MutableList<SearchItem>
    ) {
        items.add(MenuDividerText(category, isFirst))
        var first = true
        for (product in products) {
            if (!first) {
                items.add(MenuDivider(MenuDivider.DIVIDER_TYPE_SEARCH))
            } else {
                first = false
            }
            items.add(ItemSearchResult(product, searchText))
        }
    }

    companion object {
        /**
         * Title text for the articles section divider.
         */
        const val MENU_ARTICLES = "Samsung Блог"
    }
}
