/*
 * Builds the favourites screen state on a background coroutine and publishes it through LiveData.
 * It reads the stored favourite SfArticle entries from Database and gets favourite products either
 * from GetFavoritesInteractor (loadOld) or from stored ids (load). When the internet is available,
 * each product and article is requested again, and only those the server still returns are kept.
 * The result is packed into a CategoryContainer and posted to categoryContainerStateMutable, which
 * the UI reads through categoryContainerState.
 */
package ru.jalbetor.catalog.fragments.favorite

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.androidbus.core.Bus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.jalbetor.catalog.R
import ru.jalbetor.catalog.commons.ReceiverConnectivity
import ru.jalbetor.catalog.container.DeletedProductContainer
import ru.jalbetor.catalog.database.Database
import ru.jalbetor.catalog.interactors.GetFavoritesInteractor
import ru.jalbetor.catalog.interactors.GetProductAnswerInteractor
import ru.jalbetor.catalog.interactors.GetSfArticleByIdInteractor
import ru.jalbetor.catalog.model.Category
import ru.jalbetor.catalog.model.Product
import ru.jalbetor.catalog.model.sfiles.SfArticle
import ru.jalbetor.catalog.utils.CategoryContainer
import ru.jalbetor.catalog.utils.State
import ru.jalbetor.catalog.utils.Utils
import ru.jalbetor.catalog.utils.getOrNull
import ru.jalbetor.catalog.utils.postContent
import ru.jalbetor.catalog.utils.postLoading

/**
 * Each call to load or loadOld starts its own coroutine in viewModelScope without cancelling
 * earlier ones, so overlapping calls can post their results in either order.
 */
class FavoriteViewModel(
    private val favoritesInteractor: GetFavoritesInteractor,
    private val productAnswerInteractor: GetProductAnswerInteractor,
    private val getSfArticleByIdInteractor: GetSfArticleByIdInteractor
) : androidx.lifecycle.ViewModel() {

    /**
     * Written only from the IO coroutines below, always a loading state first and a content state
     * last.
     */
    private val categoryContainerStateMutable: MutableLiveData<State<CategoryContainer>> =
        MutableLiveData()
    /**
     * Read-only view of the state, so observers cannot push values themselves.
     */
    val categoryContainerState: LiveData<State<CategoryContainer>> get() = categoryContainerStateMutable

    @Deprecated("Use load()")
    fun loadOld() {
        // Запрос в сторон для каждого продукта в списке.
        viewModelScope.launch(Dispatchers.IO) {
            // Observers see the loading state before any database or network work starts.
            categoryContainerStateMutable.postLoading()

            val deleted = arrayListOf<DeletedProductContainer>()

            // If the interactor result holds no value, category is null and the container is built
            // with a null category.
            val category: Category? =
                favoritesInteractor.invoke().getOrNull()

            Log.d("TEST_FAVORITE", category?.products?.size.toString())
            // Read before the connectivity check, so when offline the stored articles reach the
            // container unfiltered.
            var articles: Array<SfArticle>? = Database.getInst().sfArticleFavourites
            // When offline, no requests are made and both category and articles keep their loaded
            // contents.
            if (ReceiverConnectivity.getInternetAvailable()) {
                category?.let {
                    // One request per product, run one after another; a product stays only if its
                    // request succeeds and returns the product.
                    val nonNullableProducts: ArrayList<Product> =
                        category.products.mapNotNull { product ->
                            val productAnswer = productAnswerInteractor(
                                GetProductAnswerInteractor.Params(product.id)
                            )
                                .takeIf { it.isSuccessful() && it.getOrNull()?.product != null }
                                ?.let {
                                    product
                                }
                            productAnswer
                        }.toCollection(arrayListOf())
                    category.products =
                        Utils.getClearProducts(nonNullableProducts).toTypedArray()
                }

                articles?.let {
                    // One request per article, run in turn: an article is kept only if the request
                    // yields a value. For example, with three stored articles where the second
                    // returns null and the third throws, only the first is kept.
                    val nonNullable = it.mapNotNull { article ->
                        try {
                            val output = getSfArticleByIdInteractor(
                                GetSfArticleByIdInteractor.Params(
                                    article.id
                                )
                            ).getOrNull()

                            when {
                                output == null -> {
                                    deleted.add(
                                        DeletedProductContainer(
                                            article
                                        )
                                    )
                                    null
                                }
                                else -> article
                            }
                        } catch (e: Exception) {
                            // A failing request drops only that article, and the loop moves on to
                            // the next one.
                            e.printStackTrace()
                            null
                        }
                    }.toTypedArray()
                    articles = nonNullable
                }
            }
            // Posted on both the online and offline paths, so the loading state is always
            // replaced.
            val container = CategoryContainer(category, articles, 0)
            categoryContainerStateMutable.postContent(container)
        }
    }

    fun load() {
        viewModelScope.launch(Dispatchers.IO) {
            categoryContainerStateMutable.postLoading()
            // Запрос в сторон для каждого продукта в списке.
            val deleted = arrayListOf<DeletedProductContainer>()
            // Unlike loadOld, the category is built here instead of fetched; its title comes from
            // the string resource through Bus.getContext().
            val category = Category(
                -2,
                null,
                Bus.getContext().getString(R.string.favourites),
                null,
                null,
                null,
                null,
                false
            )

            // Same as in loadOld: this is the value used when offline or when no articles are
            // stored.
            var articles: Array<SfArticle>? = Database.getInst().sfArticleFavourites
            if (ReceiverConnectivity.getInternetAvailable()) {

                val favorites = arrayListOf<Product>()

                // Ids are requested one after another, so the list keeps the stored id order minus
                // the ids whose request failed or returned no product.
                Database.getInst().favoritesIds.forEach { id ->
                    val productResponse = productAnswerInteractor(
                        GetProductAnswerInteractor.Params(
                            id
                        )
                    )
                    // Both the success flag and a non-null product are checked, so the non-null
                    // assertion on the next line cannot fail for this response.
                    if (productResponse.isSuccessful() && productResponse.getOrNull()?.product != null)
                        favorites.add(productResponse.getOrNull()?.product!!)
                }

                // Reached only when online. Offline, products keep whatever value the Category
                // constructor gave them.
                category.products = Utils.getClearProducts(favorites).toTypedArray()

                articles?.let {
                    // Same filter as in loadOld: a null result or an exception drops the article.
                    val nonNullable = it.mapNotNull { article ->
                        try {
                            val output = getSfArticleByIdInteractor(
                                GetSfArticleByIdInteractor.Params(
                                    article.id
                                )
                            ).getOrNull()

                            when {
                                output == null -> {
                                    deleted.add(
                                        DeletedProductContainer(
                                            article
                                        )
                                    )
                                    null
                                }
                                else -> article
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    }.toTypedArray()
                    articles = nonNullable
                }
            }
            // Built from the local category, which is never null here, unlike in loadOld.
            val container = CategoryContainer(category, articles, 0)
            categoryContainerStateMutable.postContent(container)
        }
    }
}
