/*
 * Shows the user's favourite articles and products as a list of card rows. Loading goes through
 * FavoriteViewModel, whose categoryContainerState is observed from onViewCreated: each emission
 * resets the adapter to a loader or to nothing, and non-null content is kept in lData and rendered
 * by invalidateData and onLoadFinishFavourite. Rendering puts articles first under one header,
 * then products grouped by consecutive mainCategoryId, each group split into rows by the
 * companion's fill helpers. A bus event re-checks the database and either returns to the main
 * screen, when both favourite lists are empty, or reloads. Instances should come from create,
 * because isRoot reads its flag through requireArguments.
 */
package ru.jalbetor.catalog.fragments.favorite

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ListView
import com.androidbus.core.Bus
import ru.jalbetor.catalog.R
import ru.jalbetor.catalog.commons.Application
import ru.jalbetor.catalog.commons.MainActivity
import ru.jalbetor.catalog.commons.ReceiverConnectivity
import ru.jalbetor.catalog.database.Database
import ru.jalbetor.catalog.fragments.BaseFragment
import ru.jalbetor.catalog.fragments.BaseListFragment
import ru.jalbetor.catalog.interactors.GetFavoritesInteractorImpl
import ru.jalbetor.catalog.interactors.GetProductAnswerInteractorImpl
import ru.jalbetor.catalog.interactors.GetSfArticleByIdInteractorImpl
import ru.jalbetor.catalog.listitems.ItemLoader
import ru.jalbetor.catalog.listitems.ShowListAdapter
import ru.jalbetor.catalog.listitems.ShowListItem
import ru.jalbetor.catalog.listitems.ShowListItemCardDouble
import ru.jalbetor.catalog.listitems.ShowListItemDividerText
import ru.jalbetor.catalog.menu.MenuDivider
import ru.jalbetor.catalog.model.CardItem
import ru.jalbetor.catalog.model.Category
import ru.jalbetor.catalog.model.sfiles.SfArticle
import ru.jalbetor.catalog.utils.CategoryContainer
import ru.jalbetor.catalog.utils.Utils
import ru.jalbetor.catalog.wigets.ScreenSplitView

class FavoriteFragment : BaseListFragment<CategoryContainer>(), CompoundButton.OnCheckedChangeListener {
    /**
     * The view model is built here with concrete interactors instead of being resolved from the DI
     * module, so one instance lives as long as this fragment object.
     */
    private val viewModel = FavoriteViewModel(
        GetFavoritesInteractorImpl(),
        GetProductAnswerInteractorImpl(),
        GetSfArticleByIdInteractorImpl(),
    )

    /**
     * Last non-null container received from the view model; getCorrectDataContainer returns it, so
     * re-rendering after a checkbox change reuses it without reloading.
     */
    private var lData: CategoryContainer? = null
    /**
     * Set by create when isRoot is true and consumed once by isRoot, which then clears the
     * activity's isBackStackInWrongState flag.
     */
    private var needChangeBackStackState = false

    /**
     * Linear interpolation, truncated by toInt: startValue 0, endValue 200 and fraction 0.25 give
     * 50. The same value becomes the error panel's max height, so the panel grows or shrinks with
     * the animation.
     */
    override fun evaluate(fraction: Float, startValue: Int, endValue: Int): Int {
        val i = (startValue + fraction * (endValue - startValue)).toInt()
        if (panelErrorInternet != null) {
            panelErrorInternet.setMaxH(i)
            panelErrorInternet.requestLayout()
        }
        return i
    }

    override suspend fun doInBackground(): CategoryContainer? {
        return null
    }

    /**
     * When both favourite lists are empty and the fragment is alive, it leaves for the main screen
     * instead of reloading; otherwise it asks the view model to load again.
     */
    @Bus.EventTakerResult(100)
    fun updatePublic(busEvent: Bus.BusEvent?) {
        val favourites = Database.getInst().favourites
        val sfArticleFavourites = Database.getInst().sfArticleFavourites
        if (Utils.isEmpty(favourites) && Utils.isEmpty(
                sfArticleFavourites
            ) && isFragmentAlive()
        ) {
            val activity = activity as MainActivity?
            activity!!.openMainScreenOnBackPressed()
            // Returning here skips the load, so an empty favourites list is never rendered.
            return
        }
        viewModel.load()
    }

    override fun getTitle(): String {
        return getString(R.string.favourites)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity as MainActivity?
        if (!Application.customFragmentStack.contains("Fav")) Application.customFragmentStack.push("Fav")
        // The adapter is created before onCreateView attaches it to the list and is kept in a
        // field, so it outlives any one view.
        showListAdapter = ShowListAdapter(LayoutInflater.from(activity), null)
    }

    override fun onClickPanelErrorReload() {
        showListAdapter.notifyDataSetChanged()
    }

    override fun onStart() {
        super.onStart()
        Application.sendScreenName("FavoritesScreen")
    }

    override fun onResume() {
        super.onResume()
        val activity = activity as MainActivity?
        activity?.setSelectedMenu(-2L)
    }

    override fun onPreload() {
        super.onPreload()
        ReceiverConnectivity.getInternetAvailable()
    }

    /**
     * Every state emission clears the list. While loading, the list holds only an ItemLoader;
     * otherwise it stays empty until content arrives.
     */
    private fun showProgress(isLoading: Boolean) {
        showListAdapter.clearData()

        if (isLoading) {
            showListAdapter.setData(listOf(ItemLoader()), false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fr_category, container, false)

        val v = rootView.findViewById<View>(R.id.left_container)
        val lv = v.findViewById<ListView>(android.R.id.list)
        val ssView = rootView.findViewById<ScreenSplitView>(R.id.screen_split)
        // Only landscape tablets get new split sizes; other configurations keep the split view's
        // layout defaults.
        if (ssView != null && Utils.isTablet() && Utils.isLand()) ssView.setSplitSizes(5, 0)

        rootView.setBackgroundColor(Color.WHITE)
        lv.adapter = showListAdapter
        lv.overScrollMode = View.OVER_SCROLL_NEVER

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each emission first resets the list through showProgress and then, if content is
        // present, renders it, so the content is built after the loader decision.
        viewModel.categoryContainerState.observe(viewLifecycleOwner) { state ->
            showProgress(state.loading)

            state.content?.let {
                onResult(it)
            }
        }

        // The load starts after the observer is registered, so its first emission is observed.
        viewModel.load()
    }

    /**
     * Any checkbox toggle re-renders from lData without a new load.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        invalidateData(true)
    }

    override fun onResult(result: CategoryContainer?) {
        // A null result is ignored, keeping the previous lData and the items already shown.
        if (result == null) return
        lData = result
        if (lData != null) {
            invalidateData(true)
        } else if (showListAdapter.count == 0 || showListAdapter.getItem(0).viewType == ShowListItem.ITEM_LOADER) {
            showListAdapter.clearData()
        }
    }

    /**
     * The column count comes from Utils.getColumnsInCategory. The list is rebuilt from the stored
     * container, and the options menu is invalidated so it matches the new data.
     */
    private fun invalidateData(isLeftAligned: Boolean) {
        val correctColumnCount = Utils.getColumnsInCategory(this, isLeftAligned)
        val dataContainer = getCorrectDataContainer(isLeftAligned)
        // Only a non-null empty container stops here; a null container passes and produces an
        // empty list.
        if (dataContainer?.isEmpty == true) return

        onLoadFinishFavourite(dataContainer, correctColumnCount)

        activity?.invalidateOptionsMenu()
    }

    /**
     * Items are collected into one list (an articles section, then product groups) and handed to
     * the adapter once at the end.
     */
    private fun onLoadFinishFavourite(
        dataContainer: CategoryContainer?,
        column: Int,
    ) {
        val items = ArrayList<ShowListItem>()

        val articles = dataContainer?.articles
        if (articles != null && articles.isNotEmpty()) {
            items.add(ShowListItemDividerText(Bus.getContext().resources.getString(R.string.menu_articles)))
            items.add(MenuDivider(MenuDivider.DIVIDER_TYPE_FAV))

            fillArrayArticles(column, items, articles, true, true, null, false, true)
        }
        val category = dataContainer?.category

        if (category != null && !Utils.isEmpty(category.products)) {
            // Starts at -1, so the first product opens a group unless its mainCategoryId is -1.
            var currentId = -1L
            var isFirst = true
            var tempList = ArrayList<CardItem>()
            // Products are grouped by main category, each group under its own header
            for (product in category.products) {
                product.isInFavourite = false

                // A new id first flushes the previous group's cards, then starts a new group with
                // this product.
                if (product.mainCategoryId != currentId) {
                    if (tempList.isNotEmpty())
                        fillArray(column, items, tempList, true, true, category, true)
                    // fillArray copies references into fresh arrays for each row, so clearing and
                    // reusing tempList does not change rows already built.
                    tempList.clear()
                    tempList.add(product)
                    currentId = product.mainCategoryId

                    // A divider goes before every header except the first group's.
                    if (! isFirst)
                        items.add(MenuDivider(MenuDivider.DIVIDER_TYPE_FAV))
                    else
                        isFirst = false

                    items.add(ShowListItemDividerText(product.mainCategoryName))
                    items.add(MenuDivider(MenuDivider.DIVIDER_TYPE_FAV))
                } else tempList.add(product)
            }

            // The last group has no following id change to flush it, so it is flushed here.
            if (tempList.isNotEmpty())
                fillArray(column, items, tempList, true, true, category, true)
        }

        showListAdapter.setData(items, true)
    }

    private fun getCorrectDataContainer(isLeftAligned: Boolean): CategoryContainer? {
        return lData
    }

    /**
     * After create(isRoot = true), the first call clears the activity flag. The result is true
     * only when that flag is false and the arguments mark the fragment as root.
     */
    override fun isRoot(): Boolean {
        var mainActivity = activity as MainActivity?
        var isRootState = false
        if (mainActivity != null) {
            if (needChangeBackStackState) {
                needChangeBackStackState = false
                mainActivity.isBackStackInWrongState = false
            }
            isRootState = mainActivity.isBackStackInWrongState
        }

        return !isRootState && requireArguments().getBoolean(KEY_CATEGORIES_IS_ROOT)
    }

    override fun getFragmentTag(): String? {
        return "fav"
    }

    companion object {
        val KEY_CATEGORIES_IS_ROOT = "key_categories_is_root"

        @JvmOverloads
        fun create(id: Long, name: String?, isRoot: Boolean = false, backFragment: Int = 0): BaseFragment<*> {
            val arguments = Bundle()
            arguments.putBoolean(KEY_CATEGORIES_IS_ROOT, isRoot)
            if (backFragment != 0) {
                arguments.putInt("key_fragment_back", backFragment)
            }

            val fragment = FavoriteFragment()
            fragment.arguments = arguments
            // The flag is held only in the instance field, not in the arguments bundle.
            fragment.needChangeBackStackState = isRoot
            return fragment
        }

        /**
         * Forwards to the full overload with otherProduct set to false.
         */
        private fun fillArray(
            columns: Int,
            absMenuItems: ArrayList<ShowListItem>,
            cardItems: ArrayList<CardItem>,
            isLastProductFromFavourite: Boolean,
            hideEmptyGrid: Boolean,
            category: Category?,
            showDeleteButton: Boolean,
        ) {

            fillArray(
                columns,
                absMenuItems,
                cardItems,
                isLastProductFromFavourite,
                hideEmptyGrid,
                category,
                false,
                showDeleteButton
            )
        }

        private fun fillArray(
            columns: Int,
            absMenuItems: ArrayList<ShowListItem>,
            cardItems: ArrayList<CardItem>,
            isLastProductFromFavourite: Boolean,
            hideEmptyGrid: Boolean,
            category: Category?,
            otherProduct: Boolean,
            showDeleteButton: Boolean,
        ) {
            var i = 0
            // Ceiling division: 5 cards in 2 columns give 5 / 2 + min(1, 1) = 3 rows, the last
            // being [card5, null]. columns must be positive, or the division throws.
            val rows = cardItems.size / columns + Math.min(cardItems.size % columns, 1)
            while (i < rows) {
                val products = arrayOfNulls<CardItem>(columns)
                for (j in 0 until columns) {
                    val k = i * columns + j
                    // Slots past the end of cardItems are filled with null, so the last row may be
                    // padded.
                    products [j] = if (k < cardItems.size) cardItems[k] else null
                }
                val cardItem = ShowListItemCardDouble(
                    hideEmptyGrid,
                    i < rows - 1,
                    isLastProductFromFavourite,
                    category,
                    otherProduct,
                    showDeleteButton,
                    0L,
                    *products,
                )
                absMenuItems.add(cardItem)
                i++
            }
        }

        /**
         * Same row layout as fillArray, but it takes SfArticle values from an array and places
         * them in CardItem slots, with the same ceiling row count and null padding.
         */
        private fun fillArrayArticles(
            columns: Int,
            absMenuItems: ArrayList<ShowListItem>,
            cardItems: Array<SfArticle>,
            isLastProductFromFavourite: Boolean,
            hideEmptyGrid: Boolean,
            category: Category?,
            otherProduct: Boolean,
            showDeleteButton: Boolean,
        ) {
            var i = 0
            val rows = cardItems.size / columns + Math.min(cardItems.size % columns, 1)
            while (i < rows) {
                val products = arrayOfNulls<CardItem>(columns)
                (0 until columns).forEach {
                    val k = i * columns + it
                    products [it] = if (k < cardItems.size) cardItems[k] else null
                }
                val cardItem = ShowListItemCardDouble(
                    hideEmptyGrid,
                    i < rows - 1,
                    isLastProductFromFavourite,
                    category,
                    otherProduct,
                    showDeleteButton,
                    67L,
                    *products,
                )
                absMenuItems.add(cardItem)
                i++
            }
        }
    }
}
