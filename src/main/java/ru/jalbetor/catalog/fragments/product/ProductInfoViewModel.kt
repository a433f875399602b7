/*
 * Loads a product on a background coroutine, marks whether the product is in the user's compare
 * list, and publishes loading, error or content states through LiveData. For content,
 * createProductInfo turns the answer into four parallel lists of screen items: specs, features,
 * reviews and offers. All four lists start with the same header items: gallery, name, colour
 * selectors, price or spacer, view specs, description, menu and tab switch. Only the specs and
 * features lists then get tab-specific items. itemSwitch and productInfo must be assigned by the
 * caller before load runs, because the builder reads both.
 */
package ru.jalbetor.catalog.fragments.product

import android.text.TextUtils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.androidbus.core.Bus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ru.jalbetor.catalog.R
import ru.jalbetor.catalog.fragments.FragmentProductInfo
import ru.jalbetor.catalog.interactors.GetCompareProductsIdsInteractor
import ru.jalbetor.catalog.interactors.GetProductAnswerInteractor
import ru.jalbetor.catalog.listitems.ItemColorSelector
import ru.jalbetor.catalog.listitems.ItemDescription
import ru.jalbetor.catalog.listitems.ItemFeature
import ru.jalbetor.catalog.listitems.ItemGallery
import ru.jalbetor.catalog.listitems.ItemHorizontalScroll
import ru.jalbetor.catalog.listitems.ItemMenu
import ru.jalbetor.catalog.listitems.ItemName
import ru.jalbetor.catalog.listitems.ItemProductTextDivider
import ru.jalbetor.catalog.listitems.ItemSpec
import ru.jalbetor.catalog.listitems.ItemSpecTitle
import ru.jalbetor.catalog.listitems.ItemSwitch
import ru.jalbetor.catalog.listitems.ItemTextDivider
import ru.jalbetor.catalog.listitems.ItemViewSpecs
import ru.jalbetor.catalog.listitems.ShowListItem
import ru.jalbetor.catalog.menu.MenuDivider
import ru.jalbetor.catalog.model.Color
import ru.jalbetor.catalog.model.ProductAnswer
import ru.jalbetor.catalog.model.Specification
import ru.jalbetor.catalog.utils.ColorUtils
import ru.jalbetor.catalog.utils.CoroutineResult
import ru.jalbetor.catalog.utils.ProductInfoContainer
import ru.jalbetor.catalog.utils.State
import ru.jalbetor.catalog.utils.postContent
import ru.jalbetor.catalog.utils.postError
import ru.jalbetor.catalog.utils.postLoading

/**
 * The two interactors are invoked as functions and return CoroutineResult values, so load branches
 * on Success or Failure instead of relying on exceptions alone.
 */
class ProductInfoViewModel constructor(
    private val productAnswerInteractor: GetProductAnswerInteractor,
    private val compareProductsIdsInteractor: GetCompareProductsIdsInteractor
) : ViewModel() {

    /**
     * Only this class posts to the mutable holder; observers get the read-only productAnswer view.
     */
    private val productAnswerMutable = MutableLiveData<State<ProductInfoContainer>>()
    val productAnswer: LiveData<State<ProductInfoContainer>> = productAnswerMutable

    /**
     * Must be set before load, since createProductInfo reads and changes it. An unset value throws
     * inside the coroutine, and load's catch turns that into an error state. The same instance is
     * reused across loads and added to all four lists, so its selected tab survives a reload.
     */
    lateinit var itemSwitch: ItemSwitch
    /**
     * The fragment is the View.OnClickListener and OnColorSwitchListener of the items built. If it
     * is null, the items get null listeners.
     */
    var productInfo: FragmentProductInfo? = null
    /**
     * Chooses which colour variant is shown. It stays 0 until setSelectedProductId is called, and
     * if no colour matches, the gallery falls back to the first colour.
     */
    private var selectedProductId: Long = 0L

    /**
     * Call this before load so the next createProductInfo picks the matching colour.
     */
    fun setSelectedProductId(productId: Long) {
        selectedProductId = productId
    }

    fun load(productId: Long) {
        // The loading state is posted synchronously, before the coroutine starts, so observers see
        // it before any result.
        productAnswerMutable.postLoading()
        // Both interactor calls and the item building run on the IO dispatcher, so every state
        // after loading is posted from a background thread.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result: CoroutineResult<ProductAnswer?> =
                    when (val answerResult = productAnswerInteractor(GetProductAnswerInteractor.Params(productId))) {
                        is CoroutineResult.Success -> {
                            val answer = answerResult.value
                            // A null answer skips the compare lookup and is later reported as an
                            // error with an empty Throwable.
                            if (answer != null) {
                                // The compare ids are requested per main category of the product,
                                // not per product.
                                val compareResult = compareProductsIdsInteractor(
                                    GetCompareProductsIdsInteractor.Params(answer.product.mainCategoryId)
                                )
                                // A failed compare lookup does not fail the load; isCompare simply
                                // keeps whatever value the answer already had.
                                if (compareResult is CoroutineResult.Success) {
                                    compareResult.value?.let { ids ->
                                        answer.product.isCompare = ids.contains(answer.product.id)
                                    }
                                }
                                compareResult.exceptionOrNull()
                            }
                            CoroutineResult.Success(answer)
                        }
                        is CoroutineResult.Failure -> CoroutineResult.Failure(answerResult.value)
                    }
                // Failure passes the interactor's throwable straight to the error state; success
                // builds the item lists.
                when (result) {
                    is CoroutineResult.Failure -> productAnswerMutable.postError(result.value)
                    is CoroutineResult.Success -> {
                        val productAnswer = result.value
                        if (productAnswer != null) productAnswerMutable.postContent(createProductInfo(productAnswer))
                        else productAnswerMutable.postError(Throwable())
                    }
                }
            } catch (e: Exception) {
                // Catches anything thrown by the interactors or by createProductInfo, such as an
                // unset itemSwitch, so the observer gets an error instead of the coroutine
                // crashing.
                productAnswerMutable.postError(e)
            }
        }
    }

    /**
     * Builds every list item from the answer in display order. If the answer has no product, the
     * container comes back with four empty lists and no items.
     */
    private fun createProductInfo(productAnswer: ProductAnswer): ProductInfoContainer {
        val productInfoContainer = ProductInfoContainer().apply {
            this.productAnswer = productAnswer
            this.itemsSpec = ArrayList()
            this.itemsFeatures = ArrayList()
            this.itemsReviews = ArrayList()
            this.itemsOffers = ArrayList()
        }

        // The colour matching selectedProductId is resolved once here and reused by the gallery,
        // the active colour and every colour selector chunk.
        productAnswer.product?.let { product ->
            val color = ColorUtils.getColorByProductId(product.colors, selectedProductId)

            with(product) {
                // Gallery colour falls back from the matched colour to the first colour, and then
                // to a new Color with the product id and no images when the product has no
                // colours.
                val gallery = ItemGallery(
                    text,
                    color ?: product.colors.firstOrNull() ?: Color(product.id, null, emptyArray()),
                    badges,
                    productInfo
                )

                productInfoContainer.itemGallery = gallery

                // Each shared item is added to all four lists, so switching tabs keeps the same
                // header above different content.
                productInfoContainer.itemsSpec.add(gallery)
                productInfoContainer.itemsFeatures.add(gallery)
                productInfoContainer.itemsReviews.add(gallery)
                productInfoContainer.itemsOffers.add(gallery)

                val itemDescription =
                    ItemDescription(productDescription)
                val itemHeader =
                    ItemName(productInfoContainer.productAnswer.product, ItemName.Type.name, false)
                itemHeader.setOnClickListener(productInfo)
                productInfoContainer.itemsSpec.add(itemHeader)
                productInfoContainer.itemsFeatures.add(itemHeader)
                productInfoContainer.itemsReviews.add(itemHeader)
                productInfoContainer.itemsOffers.add(itemHeader)
                productInfoContainer.itemName = itemHeader

                val itemsColors = mutableListOf<ItemColorSelector>()
                // Duplicate colours are dropped through a set before counting and chunking, so
                // later uses of colors inside this block see the deduplicated array.
                colors = colors.toSet().toTypedArray()
                val colorsCount = colors.size

                if (colors.isNotEmpty()) {
                    productInfoContainer.activeColor = if (color != null) color else product.colors[0]

                    // Colours are split into rows of COLOR_COUNT. With 12 colours, i takes 0, 5
                    // and 10, the lengths are 5, 5 and 2, and haveNext is true, true and false.
                    for (i in 0 until colors.size step COLOR_COUNT) {
                        val length = minOf(COLOR_COUNT, colorsCount - i)
                        val subArray = colors.copyOfRange(i, i + length)
                        val haveNext = i + length < colorsCount

                        val colorItem =
                            ItemColorSelector(
                                subArray,
                                if (color != null) color else product.colors[0],
                                haveNext
                            )
                        colorItem.setOnColorSwitchListener(productInfo)

                        productInfoContainer.itemsSpec.add(colorItem)
                        productInfoContainer.itemsFeatures.add(colorItem)
                        productInfoContainer.itemsReviews.add(colorItem)
                        productInfoContainer.itemsOffers.add(colorItem)
                        // This is overwritten on each chunk, so the container keeps a reference to
                        // the last colour row only.
                        productInfoContainer.colorSelector = colorItem
                        itemsColors.add(colorItem)
                    }
                }

                // Блок с ценой и "Купить"
                var haveBuy =
                    productInfoContainer.productAnswer.product.hasProductPrice() || productInfoContainer.productAnswer.product.isOrder || productInfoContainer.productAnswer.product.inStock
                // The buy block appears if any of four conditions holds: a regular price, a
                // partner price, the order flag or stock.
                haveBuy = haveBuy || productInfoContainer.productAnswer.product.hasProductPricePartner()

                if (haveBuy) {
                    val inCart = productInfoContainer.productAnswer.product.isInCart
                    val price = ItemName(
                        productInfoContainer.productAnswer.product,
                        ItemName.Type.price,
                        inCart
                    )
                    // Inside this branch haveBuy is always true, so the buy button is always made
                    // visible here.
                    price.setBuyButtonVisible(haveBuy)
                    price.setOnClickListener(productInfo)
                    productInfoContainer.itemsSpec.add(price)
                    productInfoContainer.itemsFeatures.add(price)
                    productInfoContainer.itemsReviews.add(price)
                    productInfoContainer.itemsOffers.add(price)
                    productInfoContainer.itemPrice = price
                } else {
                    // Without a price block, a padded empty divider keeps the same spacing before
                    // the following items.
                    val dividerBigOffsetBottom =
                        ItemTextDivider(
                            null,
                            R.dimen.prod_item_top_bottom_padding
                        )
                    productInfoContainer.itemsSpec.add(dividerBigOffsetBottom)
                    productInfoContainer.itemsFeatures.add(dividerBigOffsetBottom)
                    productInfoContainer.itemsReviews.add(dividerBigOffsetBottom)
                    productInfoContainer.itemsOffers.add(dividerBigOffsetBottom)
                }

                if (productInfoContainer.productAnswer.product.hasViewSpecs()) {
                    // Если есть ViewSpecs
                    val itemViewSpecs =
                        ItemViewSpecs(product.usp)
                    productInfoContainer.itemsSpec.add(itemViewSpecs)
                    productInfoContainer.itemsFeatures.add(itemViewSpecs)
                    productInfoContainer.itemsReviews.add(itemViewSpecs)
                    productInfoContainer.itemsOffers.add(itemViewSpecs)
                }

                // Подзаголовок
                if (productInfoContainer.productAnswer.product.productDescription != null) {
                    val productDescription1 =
                        productInfoContainer.productAnswer.product.productDescription
                    // Characters up to and including a space are trimmed first, so a description
                    // of only whitespace or control characters gets no item.
                    if (!TextUtils.isEmpty(productDescription1.trim { it <= ' ' })) {
                        productInfoContainer.itemsSpec.add(itemDescription)
                        productInfoContainer.itemsFeatures.add(itemDescription)
                        productInfoContainer.itemsReviews.add(itemDescription)
                        productInfoContainer.itemsOffers.add(itemDescription)
                    }
                }

                //Меню
                val menu = ItemMenu(
                    productInfoContainer.productAnswer.product.id,
                    productInfoContainer.productAnswer.product.mainCategoryId,
                    productInfoContainer.productAnswer.product.isCompare,
                    false,
                    productInfo
                )
                // Visibility flags are passed positionally to ItemMenu; the second entry is
                // hidden.
                menu.setVisibleItems(true, false, true, true)
                productInfoContainer.itemsSpec.add(menu)
                productInfoContainer.itemsFeatures.add(menu)
                productInfoContainer.itemsReviews.add(menu)
                productInfoContainer.itemsOffers.add(menu)
                productInfoContainer.itemMenu = menu

                // Despite its name, this flag means the product has at least one feature, and it
                // controls the Description tab.
                val haveDescription =
                    productInfoContainer.productAnswer.product.features != null &&
                            productInfoContainer.productAnswer.product.features.size > 0

                val haveSpecifications =
                    productInfoContainer.productAnswer.product.specifications != null &&
                            productInfoContainer.productAnswer.product.specifications.size > 0

                // The tab switch is shown only when at least two of features, specifications and
                // reviews exist. Offers are not counted here.
                val haveItemSwitch =
                    haveDescription && haveSpecifications || haveDescription && productInfoContainer.productAnswer.reviews != null || haveSpecifications && productInfoContainer.productAnswer.reviews != null

                // For full products, the selected tab is reset whenever it is Description, or
                // points at Characters or Reviews that have no data. The reset picks the first tab
                // with data. For example, Characters selected with no specs but with features
                // becomes Description.
                if (!productInfoContainer.productAnswer.product.isShort &&
                    (itemSwitch.selectedTab == ItemSwitch.Tab.Description
                            || itemSwitch.selectedTab == ItemSwitch.Tab.Characters && !haveSpecifications
                            || itemSwitch.selectedTab == ItemSwitch.Tab.Reviews && productInfoContainer.productAnswer.reviews == null)
                ) {
                    itemSwitch.selectedTab =
                        if (haveDescription) ItemSwitch.Tab.Description else if (haveSpecifications) ItemSwitch.Tab.Characters else ItemSwitch.Tab.Reviews
                }

                // Visibility of each tab follows its own data, while the switch itself appears
                // only under the two-of-three rule above.
                if (haveItemSwitch) {
                    val haveReviews = productInfoContainer.productAnswer.reviews != null
                    val hasOffers =
                        productInfoContainer.productAnswer.offers != null && productInfoContainer.productAnswer.offers.size > 0
                    itemSwitch.setDescriptionVisible(haveDescription)
                    itemSwitch.setCharactersVisible(haveSpecifications)
                    itemSwitch.setReviewsVisible(haveReviews)
                    itemSwitch.setOffersVisible(hasOffers)
                    productInfoContainer.itemsSpec.add(itemSwitch)
                    productInfoContainer.itemsFeatures.add(itemSwitch)
                    productInfoContainer.itemsReviews.add(itemSwitch)
                    productInfoContainer.itemsOffers.add(itemSwitch)
                }

                // Only the features list gets feature items, and features with a non-empty
                // youtubeId are skipped.
                if (haveDescription) {
                    val featuresSize = productInfoContainer.productAnswer.product.features.size
                    for (i in 0 until featuresSize) {
                        if (TextUtils.isEmpty(productInfoContainer.productAnswer.product.features[i].youtubeId)) {
                            productInfoContainer.itemsFeatures.add(
                                ItemFeature(productInfoContainer.productAnswer.product.features[i])
                            )
                        }
                    }
                }

                // Сопутствующие товары и статьи: после описания
                if (product.hasRelatedProducts()) {
                    // Related products and articles go only into the features list, each after a
                    // text divider whose title is read from resources through Bus's context.
                    val itemRelatedProducts = ItemHorizontalScroll(relatedProducts, ItemHorizontalScroll.Type.RELATED_PRODUCT)
                    productInfoContainer.itemsFeatures.add(ItemProductTextDivider(Bus.getContext().getString(R.string.related_products), true))
                    productInfoContainer.itemsFeatures.add(itemRelatedProducts)
                    productInfoContainer.itemRelatedProducts = itemRelatedProducts
                }

                if (product.hasRelatedArticles()) {
                    val itemRelatedArticles = ItemHorizontalScroll(relatedArticles, ItemHorizontalScroll.Type.RELATED_ARTICLE)
                    productInfoContainer.itemsFeatures.add(ItemProductTextDivider(Bus.getContext().getString(R.string.featured_article), true))
                    productInfoContainer.itemsFeatures.add(itemRelatedArticles)
                    productInfoContainer.itemRelatedArticles = itemRelatedArticles
                }

                // Specifications are grouped by blockTitle, in the order they first appear within
                // each group.
                if (haveSpecifications) {
                    val specificationSize =
                        productInfoContainer.productAnswer.product.specifications.size
                    val specs = HashMap<String, MutableList<Specification>>()
                    for (i in 0 until specificationSize) {
                        val spec = productInfoContainer.productAnswer.product.specifications[i]
                        var specMap = specs[spec.blockTitle]
                        if (specMap == null) {
                            specMap = mutableListOf()
                            specs[spec.blockTitle] = specMap
                        }
                        specMap.add(spec)
                    }

                    // The spacer is added only to the specs list, between the shared header and
                    // the first spec block.
                    productInfoContainer.itemsSpec.add(
                        ItemTextDivider(
                            null,
                            R.dimen.prod_item_top_bottom_padding
                        )
                    )

                    // The "Общие" block is always rendered first and then removed, so the loop
                    // below does not repeat it. The remaining blocks follow HashMap iteration
                    // order, which is not guaranteed to be alphabetical or source order.
                    if (specs.containsKey("Общие")) {
                        addSpec(productInfoContainer.itemsSpec, "Общие", specs["Общие"])
                        specs.remove("Общие")
                    }

                    for ((key, value) in specs) {
                        addSpec(productInfoContainer.itemsSpec, key, value)
                    }
                }
            }
        }

        return productInfoContainer
    }

    /**
     * Appends a block title followed by its specs, with a divider between neighbours and none
     * after the last. For example, three specs give title, spec, divider, spec, divider, spec.
     * infoSpecs must be non-null; both callers pass values read from the grouping map.
     */
    private fun addSpec(
        listItems: MutableList<ShowListItem>,
        specTitle: String,
        infoSpecs: MutableList<Specification>?
    ) {
        listItems.add(ItemSpecTitle(specTitle))
        var i = 0
        val size = infoSpecs!!.size
        while (i < size) {
            infoSpecs[i].apply {
                listItems.add(ItemSpec(this))
                if (i + 1 < infoSpecs.size) {
                    listItems.add(MenuDivider(MenuDivider.DIVIDER_TYPE_SPEC))
                }
            }
            i++
        }
    }

    companion object {
        /**
         * The maximum number of colour swatches in one ItemColorSelector row.
         */
        private const val COLOR_COUNT = 5
    }
}
