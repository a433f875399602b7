/*
 * Shows a catalog category as one or two scrolling lists: a left panel, plus a right detail panel
 * that opens only on a tablet in landscape. Each list holds promos, a filter panel and rows of
 * sub-category or product cards. The arguments bundle holds each panel's category id, name and
 * sort code, and the navigation methods rewrite those keys and then call reload. doInBackground
 * turns the two ids into a two-slot CategoryContainer array, and onResult splits it into lData and
 * rData and calls invalidateData per side to rebuild that side's adapter. Filter results arrive
 * through onActivityResult or bus event 109, and onCreate and onSaveInstanceState move categories
 * and filters between panels when a tablet turns.
 */
package ru.jalbetor.catalog.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.androidbus.core.Bus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kotlin.coroutines.Continuation;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.Application;
import ru.jalbetor.catalog.commons.DataFacade;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.commons.ReceiverConnectivity;
import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.interactors.GetCompareProductsIdsInteractor;
import ru.jalbetor.catalog.interactors.GetCompareProductsIdsInteractorImpl;
import ru.jalbetor.catalog.listitems.ItemHorizontalScroll;
import ru.jalbetor.catalog.listitems.ItemLoader;
import ru.jalbetor.catalog.listitems.ItemNewFilterPanel;
import ru.jalbetor.catalog.listitems.ShowListAdapter;
import ru.jalbetor.catalog.listitems.ShowListItem;
import ru.jalbetor.catalog.listitems.ShowListItemCardDouble;
import ru.jalbetor.catalog.listitems.ShowListItemPromo;
import ru.jalbetor.catalog.model.CardItem;
import ru.jalbetor.catalog.model.Category;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.utils.ActiveFilters;
import ru.jalbetor.catalog.utils.CategoryContainer;
import ru.jalbetor.catalog.utils.Const;
import ru.jalbetor.catalog.utils.JavaCoroutineUtils;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.filter.SlidingPanelView;

/**
 * onClick reads the sort icons next to the clicked view, onCheckedChanged stores the list-or-grid
 * switch, and onResetFilter clears one side's filter; each handler finds the side it concerns and
 * rebuilds only that side.
 */
public class FragmentCategory extends BaseListFragment<CategoryContainer[]> implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, ItemNewFilterPanel.OnResetFilterListener  {

    /**
     * Request codes that tell onActivityResult which panel a filter result belongs to: 1 is the
     * left panel and 2 the right one. onFilterPanelApply reuses them for bus results.
     */
    public static final int REQUEST_CODE_FILTER_LEFT = 1;
    public static final int REQUEST_CODE_FILTER_RIGHT = 2;

    /**
     * Holds the needChangeBackStackState flag passed to create; isRoot reads it.
     */
    private static final String KEY_CATEGORIES_IS_ROOT = "key_categories_is_root";
    private static final String KEY_IS_OPENED_AS_MAIN = "key_is_opened_as_main";
    /**
     * These left and right keys record which category, name and sort code each panel shows.
     * getCategoryId, getCategoryName and getTypeOfSort read them fresh on every call, so rewriting
     * them and calling reload is how the navigation methods switch panels. An id of 0 makes
     * doInBackground skip that panel.
     */
    private static final String KEY_LEFT_CATEGORY_ID = "key_left_category_id";
    private static final String KEY_LEFT_CATEGORY_NAME = "key_left_category_name";
    private static final String KEY_LEFT_CATEGORY_TYPE_SORT = "key_left_category_type_sort";
    private static final String KEY_RIGHT_CATEGORY_ID = "key_right_category_id";
    private static final String KEY_RIGHT_CATEGORY_NAME = "key_right_category_name";
    private static final String KEY_RIGHT_CATEGORY_TYPE_SORT = "key_right_category_type_sort";
    /**
     * Written by onSaveInstanceState when a tablet leaves landscape, so onCreate knows the right
     * panel held a category.
     */
    private static final String KEY_RIGHT_CONTAINER_IS_NOT_EMPTY = "key_right_container_is_not_empty";
    /**
     * Keys of the saved filter results; onCreate may read them crosswise when a category moves to
     * the other panel.
     */
    private static final String KEY_LEFT_FILTER_PRODUCTS = "key_left_filter_products";
    private static final String KEY_RIGHT_FILTER_PRODUCTS = "key_right_filter_products";
    private static final String KEY_LEFT_ACTIVE_FILTERS = "key_left_active_filters";
    private static final String KEY_RIGHT_ACTIVE_FILTERS = "key_right_active_filters";

    /**
     * Saved only when a visible tablet fragment changes orientation; onCreate defaults it to true
     * when absent.
     */
    private static final String KEY_IS_FILTER_BY_CURRENT_CATEGORY = "key_is_filter_by_current_category";

    /**
     * Parent-strip selection saved by onPause and restored into itemParentCategory by
     * onLoadFinishStandard.
     */
    private static final String KEY_SELECTED_CATEGORY = "key_selected_category";

    /**
     * Orientation recorded in onCreate, on tablets only; onSaveInstanceState compares it with the
     * current one to detect a turn.
     */
    private static final String KEY_IS_TABLET_IN_LANDSCAPE = "key_is_tablet_in_landscape";

    /**
     * Sort codes stored under the type-sort keys. The create and navigation methods write the
     * literal 2, which is SORT_BY_DEFAULT. Any other value makes invalidateData and
     * onLoadFinishStandard skip sorting.
     */
    private static final int SORT_BY_ASCENDING = 0;
    private static final int SORT_BY_DESCENDING = 1;
    private static final int SORT_BY_DEFAULT = 2;

    // view type of the loader list item
    private static final int VIEW_TYPE_LOADER = 49;

    /**
     * Containers from the last onResult, taken from index 0 and 1 of the loaded array; null when
     * that panel's id was 0. doInBackground builds a container with no arguments for a panel with
     * active filters, and invalidateData takes the filtered-products branch when a container
     * reports isEmpty.
     */
    private CategoryContainer lData;
    private CategoryContainer rData;
    /**
     * One filter panel per side. Every method that moves a category also resets its category id,
     * and onFilterPanelApply matches bus results against it.
     */
    private ItemNewFilterPanel lItemFilterPanel;
    private ItemNewFilterPanel rItemFilterPanel;

    /**
     * Right panel adapter; the left one is the inherited showListAdapter. Both are created in
     * onCreate, and only openDetailPanel attaches this one to a list.
     */
    private ShowListAdapter showListAdapterR;

    /**
     * Products returned by the last filter result for each side; null when no filter is applied or
     * after resetFilter.
     */
    private Product[] lFilterProducts;
    private Product[] rFilterProducts;

    /**
     * Set by doInBackground from the left category, or from the right one when only the right slot
     * has an id; null when no parent could be loaded.
     */
    private Category parentCategory;

    /**
     * Lets analytics screen events go out once per start: onStart sets it and onLoadFinishStandard
     * clears it after the first send.
     */
    private boolean needSend = true;
    /**
     * Set only by the three- and four-argument create and not kept in the arguments, so a
     * re-created fragment starts with false; isRoot consumes it once.
     */
    private boolean needChangeBackStackState = false;
    /**
     * Cleared by onActivityResult when returned products fall outside the shown category. It is
     * set back to true by invalidateData on a portrait tablet and by onCreate after a turn to
     * landscape.
     */
    private boolean isFilterByCurrentCategory = true;

    private ActiveFilters lActiveFilters = new ActiveFilters();
    private ActiveFilters rActiveFilters = new ActiveFilters();

    /**
     * Horizontal strip of the parent's sub-categories, shown above products on a portrait tablet.
     * It is built once; later loads only restore its selection.
     */
    private ItemHorizontalScroll<Category> itemParentCategory;

    /**
     * First non-zero category id of the last resumed instance, shared by all instances.
     */
    public static long lastId;

    /**
     * Opens a single category, not as a back-stack root.
     */
    public static BaseFragment create(long categoryId, String categoryName) {
        return create(categoryId, categoryName, false, 0);
    }

    /**
     * Same, but lets the caller mark the fragment as a back-stack root.
     */
    public static BaseFragment create(long categoryId, String categoryName, boolean needChangeBackStackState) {
        return create(categoryId, categoryName, needChangeBackStackState, 0);
    }

    /**
     * On a landscape tablet a positive id goes to the right slot and the left slot stays unset,
     * which Bundle.getLong reads as 0. For example, id 42 gives left 0 and right 42, and
     * doInBackground then fills the left panel with the parent of 42. An id of -1 is stored as
     * opened-as-main and gets the catalog title and the "main" tag.
     */
    public static BaseFragment create(long categoryId, String categoryName, boolean needChangeBackStackState, int fragmentBack) {
        Bundle args = new Bundle();

        boolean oneFrameInTablet = Utils.isTablet() && Utils.isLand() && categoryId > 0;

        args.putBoolean(KEY_CATEGORIES_IS_ROOT, needChangeBackStackState);
        args.putBoolean(KEY_IS_OPENED_AS_MAIN, categoryId == -1);
        args.putLong(oneFrameInTablet ? KEY_RIGHT_CATEGORY_ID : KEY_LEFT_CATEGORY_ID, categoryId);
        args.putString(oneFrameInTablet ? KEY_RIGHT_CATEGORY_NAME : KEY_LEFT_CATEGORY_NAME, categoryName);
        args.putInt(oneFrameInTablet ? KEY_RIGHT_CATEGORY_TYPE_SORT : KEY_LEFT_CATEGORY_TYPE_SORT, 2);

        // Stored only when non-zero.
        if( fragmentBack != 0 )
            args.putInt("key_fragment_back", fragmentBack);

        final FragmentCategory fragment = new FragmentCategory();
        fragment.setArguments(args);

        fragment.needChangeBackStackState = needChangeBackStackState;
        return fragment;
    }

    /**
     * Opens two categories at once. On a landscape tablet each id goes to its own slot. Elsewhere
     * only the left slot is filled, with categoryId when isLeftNavigationItem is true or
     * rightCategoryId when it is false. The fragment is never marked as a root.
     */
    public static BaseFragment create(long categoryId,
                                      String categoryName,
                                      long rightCategoryId,
                                      String rightCategoryName,
                                      boolean isLeftNavigationItem,
                                      int fragmentBack) {
        Bundle args = new Bundle();

        args.putBoolean(KEY_CATEGORIES_IS_ROOT, false);
        args.putBoolean(KEY_IS_OPENED_AS_MAIN, categoryId == -1);

        if (Utils.isTablet() && Utils.isLand()) { //Если планшет в альбомной (а значит есть правая плашка) - может быть как левая, так и правая плашка

            args.putLong(KEY_LEFT_CATEGORY_ID, categoryId);
            args.putString(KEY_LEFT_CATEGORY_NAME, categoryName);
            args.putInt(KEY_LEFT_CATEGORY_TYPE_SORT, 2);

            args.putLong(KEY_RIGHT_CATEGORY_ID, rightCategoryId);
            args.putString(KEY_RIGHT_CATEGORY_NAME, rightCategoryName);
            args.putInt(KEY_RIGHT_CATEGORY_TYPE_SORT, 2);

        } else { //Все остальные случаи (телефон или планшет в портретной) - правая плашка всегда пустая и всегда используется левая плашка

            args.putLong(KEY_LEFT_CATEGORY_ID, isLeftNavigationItem ? categoryId : rightCategoryId);
            args.putString(KEY_LEFT_CATEGORY_NAME, isLeftNavigationItem ? categoryName : rightCategoryName);
            args.putInt(KEY_LEFT_CATEGORY_TYPE_SORT, 2);

            args.putLong(KEY_RIGHT_CATEGORY_ID, 0);
            args.putString(KEY_RIGHT_CATEGORY_NAME, null);
            args.putInt(KEY_RIGHT_CATEGORY_TYPE_SORT, 2);
        }

        if( fragmentBack != 0 )
            args.putInt("key_fragment_back", fragmentBack);

        final FragmentCategory fragment = new FragmentCategory();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Row builder that attaches no category to the rows.
     */
    private static void fillArray(int columnCount, ArrayList<ShowListItem> list,
                                  CardItem[] cards, boolean isStock, boolean needDrawTop,
                                  boolean needDrawRightLine, boolean isFilteredProducts,
                                  boolean compactType, long containerId) {
        fillArray(columnCount, list, cards, isStock, needDrawTop, needDrawRightLine, null, isFilteredProducts, compactType, containerId);
    }

    /**
     * Packs cards into rows of columnCount, rounding the row count up and padding the last row
     * with nulls. For 7 cards in 3 columns, 7/3 = 2 plus 1 for the remainder gives 3 rows, and the
     * last row is cards[6], null, null. Only the last row gets needDrawBottom false. No cards adds
     * no rows, and columnCount must be positive, since 0 throws ArithmeticException.
     */
    private static void fillArray(int columnCount, ArrayList<ShowListItem> list,
                                  CardItem[] cards, boolean isStock, boolean needDrawTop,
                                  boolean needDrawRightLine, Category category,
                                  boolean isFilteredProducts, boolean compactType, long containerId) {

        int totalRows = cards.length / columnCount + ((cards.length % columnCount) == 0 ? 0 : 1);
        for (int i = 0; i < totalRows; i++) {
            CardItem[] cardsItems = new CardItem[columnCount];
            for (int j = 0; j < cardsItems.length; j++) {
                int index = i * columnCount + j;
                cardsItems[j] = index < cards.length ? cards[index] : null;
            }

            boolean needDrawBottom = i < totalRows - 1;
            list.add(new ShowListItemCardDouble(needDrawTop, needDrawBottom,
                    needDrawRightLine, isStock, category, isFilteredProducts, compactType, containerId, cardsItems));
        }
    }

    /**
     * On a landscape tablet this is true when either panel has a positive id, since getFirstItem
     * falls back to the right id when the left is 0. Elsewhere it is true when a parent category
     * with a positive id was loaded.
     */
    public boolean previousFragmentIsCategory() {

        final long parentId;

        if (Utils.isTablet() && Utils.isLand()) {
            parentId = getCategoryId().getFirstItem();

        } else {
            parentId = hasParentCategory() ? getParentCategory().getId() : 0;
        }

        return parentId > 0;
    }

    /**
     * Index 0 is the left panel and 1 the right. The values are read from the arguments on each
     * call, so they reflect the latest rewrite.
     */
    public CategoryArray<Long> getCategoryId() {
        return new CategoryArray<>(getArguments().getLong(KEY_LEFT_CATEGORY_ID), getArguments().getLong(KEY_RIGHT_CATEGORY_ID));
    }

    public CategoryArray<String> getCategoryName() {
        return new CategoryArray<>(getArguments().getString(KEY_LEFT_CATEGORY_NAME), getArguments().getString(KEY_RIGHT_CATEGORY_NAME));
    }

    private CategoryArray<Integer> getTypeOfSort() {
        return new CategoryArray<>(
                getArguments().getInt(KEY_LEFT_CATEGORY_TYPE_SORT),
                getArguments().getInt(KEY_RIGHT_CATEGORY_TYPE_SORT));
    }

    /**
     * Uses the right panel's name when the detail panel is shown and holds content; otherwise the
     * catalog string for id -1, or the left name.
     */
    @Override
    protected String getTitle() {
        final boolean isRightEmpty = areContainersEmpty().get(1);

        return isDetailPanelOpened() && !isRightEmpty
                ? getCategoryName().getItemAt(1)
                : getCategoryId().getItemAt(0) == -1 ? getString(R.string.menu_catalog): getCategoryName().getItemAt(0);
    }

    /**
     * byLeftAlign picks the left or the right sort code.
     */
    public boolean isSortByAscending(boolean byLeftAlign) {
        return getTypeOfSort().<Integer>getItemByAlign(byLeftAlign) == SORT_BY_ASCENDING;
    }

    public boolean isSortByDescending(boolean byLeftAlign) {
        return getTypeOfSort().<Integer>getItemByAlign(byLeftAlign) == SORT_BY_DESCENDING;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainActivity act = (MainActivity) getActivity();
        Bundle args = getArguments();

        // Refreshed on each creation, so after a turn it holds the new orientation for the next
        // save.
        if (Utils.isTablet()) {
            args.putBoolean(KEY_IS_TABLET_IN_LANDSCAPE, Utils.isLand());
        }

        // The _1 variables name where each side's saved filters are read from. They start as the
        // plain keys and are crossed when a category moves to the other panel.
        if( savedInstanceState != null ) {

            String KEY_LEFT_ACTIVE_FILTERS_1 = KEY_LEFT_ACTIVE_FILTERS;
            String KEY_RIGHT_ACTIVE_FILTERS_1 = KEY_RIGHT_ACTIVE_FILTERS;
            String KEY_LEFT_FILTER_PRODUCTS_1 = KEY_LEFT_FILTER_PRODUCTS;
            String KEY_RIGHT_FILTER_PRODUCTS_1 = KEY_RIGHT_FILTER_PRODUCTS;

            if( Utils.isTablet() ) {

                final CategoryArray<Long> categoryIds = getCategoryId();
                final CategoryArray<String> categoryNames = getCategoryName();
                final CategoryArray<Integer> typeOfSorts = getTypeOfSort();

                // Set by onSaveInstanceState when leaving landscape; false when the key is absent.
                final boolean isRightFilled = args.getBoolean(KEY_RIGHT_CONTAINER_IS_NOT_EMPTY);
                isFilterByCurrentCategory = savedInstanceState.getBoolean(KEY_IS_FILTER_BY_CURRENT_CATEGORY, true);

                // Now in landscape, or in portrait with no right category.
                if (Utils.isLand() || categoryIds.getItemAt(1) <= 0) {

                    // Turning to landscape with a category shown, the single left category becomes
                    // the right detail and the left slot is cleared, so doInBackground loads its
                    // parent on the left. Example: left 42 becomes right 42 with left 0.
                    if( Utils.isLand() && (previousFragmentIsCategory() || isRightFilled) ) {

                        // A filter made outside the shown category stays on the left key, and the
                        // flag is reset. Otherwise the filters follow the category to the right.
                        if( !isFilterByCurrentCategory ) {
                            isFilterByCurrentCategory = true;
                        } else {
                            // saved filters move together with the category to the other panel
                            KEY_LEFT_ACTIVE_FILTERS_1 = KEY_RIGHT_ACTIVE_FILTERS;
                            KEY_RIGHT_ACTIVE_FILTERS_1 = KEY_LEFT_ACTIVE_FILTERS;
                            KEY_LEFT_FILTER_PRODUCTS_1 = KEY_RIGHT_FILTER_PRODUCTS;
                            KEY_RIGHT_FILTER_PRODUCTS_1 = KEY_LEFT_FILTER_PRODUCTS;
                        }

                        // Each move flips the activity's back-stack flag, which isRoot reads.
                        final MainActivity activity = (MainActivity) getActivity();
                        activity.setBackStackInWrongState(!activity.isBackStackInWrongState());

                        args.putLong(KEY_LEFT_CATEGORY_ID, 0L);
                        args.putString(KEY_LEFT_CATEGORY_NAME, null);
                        args.putInt(KEY_LEFT_CATEGORY_TYPE_SORT, 2);

                        args.putLong(KEY_RIGHT_CATEGORY_ID, categoryIds.getItemAt(0));
                        args.putString(KEY_RIGHT_CATEGORY_NAME, categoryNames.getItemAt(0));
                        args.putInt(KEY_RIGHT_CATEGORY_TYPE_SORT, typeOfSorts.getItemAt(0));
                    }

                } else if( categoryIds.getItemAt(1) > 0 ) {

                    // Filters cross only when they belong to the shown category; otherwise they
                    // stay on the left key, and invalidateData later rebinds the left filter panel
                    // to the parent.
                    if( isFilterByCurrentCategory ) {
                        // saved filters move together with the category to the other panel
                        KEY_LEFT_ACTIVE_FILTERS_1 = KEY_RIGHT_ACTIVE_FILTERS;
                        KEY_RIGHT_ACTIVE_FILTERS_1 = KEY_LEFT_ACTIVE_FILTERS;
                        KEY_LEFT_FILTER_PRODUCTS_1 = KEY_RIGHT_FILTER_PRODUCTS;
                        KEY_RIGHT_FILTER_PRODUCTS_1 = KEY_LEFT_FILTER_PRODUCTS;
                    }

                    final MainActivity activity = (MainActivity) getActivity();
                    activity.setBackStackInWrongState(!activity.isBackStackInWrongState());

                    args.putLong(KEY_LEFT_CATEGORY_ID, categoryIds.getItemAt(1));
                    args.putString(KEY_LEFT_CATEGORY_NAME, categoryNames.getItemAt(1));
                    args.putInt(KEY_LEFT_CATEGORY_TYPE_SORT, typeOfSorts.getItemAt(1));

                    args.putLong(KEY_RIGHT_CATEGORY_ID, 0L);
                    args.putString(KEY_RIGHT_CATEGORY_NAME, null);
                    args.putInt(KEY_RIGHT_CATEGORY_TYPE_SORT, 2);
                }
            }

            // A missing key gives null, which is replaced by an empty filter set so later isEmpty
            // calls have an object.
            lActiveFilters = savedInstanceState.getParcelable(KEY_LEFT_ACTIVE_FILTERS_1);
            rActiveFilters = savedInstanceState.getParcelable(KEY_RIGHT_ACTIVE_FILTERS_1);

            lActiveFilters = lActiveFilters == null ? new ActiveFilters() : lActiveFilters;
            rActiveFilters = rActiveFilters == null ? new ActiveFilters() : rActiveFilters;

            final Parcelable[] left = savedInstanceState.getParcelableArray(KEY_LEFT_FILTER_PRODUCTS_1);
            final Parcelable[] right = savedInstanceState.getParcelableArray(KEY_RIGHT_FILTER_PRODUCTS_1);

            // Arrays.copyOf with Product[].class turns the Parcelable array into a Product array
            // and throws ArrayStoreException if an element is not a Product. A missing key leaves
            // that side unfiltered.
            lFilterProducts = left != null ? Arrays.copyOf(left, left.length, Product[].class) : null;
            rFilterProducts = right != null ? Arrays.copyOf(right, right.length, Product[].class) : null;
        }

        // Built after the restore, so each panel gets the possibly moved id and filters.
        lItemFilterPanel = new ItemNewFilterPanel(this, getCategoryId().getItemAt(0), lActiveFilters);
        rItemFilterPanel = new ItemNewFilterPanel(this, getCategoryId().getItemAt(1), rActiveFilters);

        // Both adapters exist before any view, so onPreload and onResult can fill them early.
        showListAdapter = new ShowListAdapter(LayoutInflater.from(act), null);
        showListAdapterR = new ShowListAdapter(LayoutInflater.from(act), null);
    }

    /**
     * Saves both sides' filters and filtered products. Then, on a tablet whose orientation differs
     * from the one recorded in onCreate, it stores what onCreate needs to move categories and
     * filters between panels.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(KEY_LEFT_ACTIVE_FILTERS, lActiveFilters);
        outState.putParcelable(KEY_RIGHT_ACTIVE_FILTERS, rActiveFilters);

        outState.putParcelableArray(KEY_LEFT_FILTER_PRODUCTS, lFilterProducts);
        outState.putParcelableArray(KEY_RIGHT_FILTER_PRODUCTS, rFilterProducts);

        if( Utils.isTablet() ) {

            final Bundle args = getArguments();

            final boolean isNowLand = Utils.isLand();
            final boolean isRightEmpty = areContainersEmpty().get(1);

            // Without a recorded value the current orientation is used, which counts as no turn.
            final boolean wasLand = args.getBoolean(KEY_IS_TABLET_IN_LANDSCAPE, isNowLand);

            if( wasLand ^ isNowLand ) {
                //если ориентация была последней раз в ландшафте и сейчас она не в ландшафте
                if( !isNowLand ) {
                    args.putBoolean(KEY_RIGHT_CONTAINER_IS_NOT_EMPTY, !isRightEmpty);

                    if( isVisible() ) {

                        // Leaving landscape, the filter counts as belonging to the shown category
                        // when the left filter is empty or the right panel has no products.
                        final boolean hasProducts = rData != null && !rData.isEmpty() && rData.category.hasProducts();

                        outState.putBoolean(KEY_IS_FILTER_BY_CURRENT_CATEGORY, lActiveFilters.isEmpty() || !hasProducts);
                    }
                } else {
                    // Entering landscape, the filter counts as belonging to the shown category
                    // when the left filter panel's id is not the parent's id.
                    if( isVisible() ) {
                        outState.putBoolean(KEY_IS_FILTER_BY_CURRENT_CATEGORY, lItemFilterPanel.getCategoryId() != parentCategory.getId());
                    }
                }
            }
        }
    }

    /**
     * Redraws both panels from their current data without loading.
     */
    @Override
    public void onClickPanelErrorReload() {
        showListAdapter.notifyDataSetChanged();
        showListAdapterR.notifyDataSetChanged();
    }

    @Override
    public void onResetFilter(boolean isLeftAligned) {
        resetFilter(isLeftAligned);
    }

    /**
     * Drops the side's filtered products and filters and hands its panel a fresh empty filter set.
     * On a landscape tablet it also clears the activity's filters. It then reloads, so
     * doInBackground loads that side's category instead of an empty container.
     */
    private void resetFilter(boolean isLeftAligned) {

        setCorrectFilteredProducts(isLeftAligned, null);
        setCorrectActiveFilters(isLeftAligned, new ActiveFilters());
        getCorrectFilterPanel(isLeftAligned).setActiveFilters(getCorrectActiveFilters(isLeftAligned));

        if( Utils.isTablet() && Utils.isLand() )
            ((MainActivity) getActivity()).clearFilters();

        reload();
    }

    @Override
    public void onStart() {
        super.onStart();
        needSend = true;
    }

    /**
     * Rebuilds the toggled side's list when the activity's sliding panel opens or closes;
     * registered in onResume and removed in onPause.
     */
    private final SlidingPanelView.SlidingPanelListener mSlidingPanelListener = new SlidingPanelView.SimpleSlidingPanelListener() {
        @Override
        public void onPanelToggled(boolean isOpen, boolean isLeftAligned) {
            invalidateData(isLeftAligned);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MainActivity act = (MainActivity) getActivity();
        act.addPanelSlideListener(mSlidingPanelListener);
        act.setSelectedMenu(-1);

        // Attaches the right adapter on a landscape tablet on every resume, which is why
        // navigation methods that may fill the right panel call onResume directly.
        openDetailPanel();

        lastId = getCategoryId().getFirstItem();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) getActivity()).removePanelSlideListener(mSlidingPanelListener);

        // Keeps the strip's selection in the arguments so onLoadFinishStandard can restore it
        // after the list is rebuilt.
        if( itemParentCategory != null ) {
            getArguments().putParcelable(KEY_SELECTED_CATEGORY, itemParentCategory.getSelectedItem());
        }
    }

    @Override
    protected void onPreload() {
        super.onPreload();

        // Offline, no loader is shown.
        if ( !ReceiverConnectivity.getInternetAvailable() ) {
            return;
        }

        Utils.runOnUi(new Runnable() {
            @Override
            public void run() {
                ArrayList<ShowListItem> list = new ArrayList<>();
                list.add(new ItemLoader());

                // Only a panel that is empty or already shows the loader gets the single loader
                // row, so panels with content keep it during a reload. Both adapters receive the
                // same list object.
                if (showListAdapter.getCount() == 0 || showListAdapter.getItem(0).getViewType() == VIEW_TYPE_LOADER) {
                    showListAdapter.setData(list, false);
                }

                if (showListAdapterR.getCount() == 0 || showListAdapterR.getItem(0).getViewType() == VIEW_TYPE_LOADER) {
                    showListAdapterR.setData(list, false);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the left list is wired here; the right list gets its adapter from openDetailPanel.
        View v = inflater.inflate(R.layout.fr_category, container, false);
        final ListView listLeft = v.findViewById(R.id.left_container).findViewById(android.R.id.list);
        v.setBackgroundColor(Color.WHITE);
        listLeft.setAdapter(showListAdapter);
        listLeft.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result changes nothing; an OK result without products resets that panel's
        // filter.
        if ( requestCode == REQUEST_CODE_FILTER_LEFT || requestCode == REQUEST_CODE_FILTER_RIGHT ) {

            final boolean isLeftAligned = requestCode == REQUEST_CODE_FILTER_LEFT;

            if( resultCode == Activity.RESULT_OK ) {

                final ActiveFilters activeFilters = data.getParcelableExtra("active_filters");
                final Product[] products = getFilterProducts(data.getExtras(), "filter_products");

                if (products != null) {

                    final CategoryContainer container = getCorrectDataContainer(isLeftAligned);

                    if( container != null && !container.isEmpty() ) {

                        final Category category = container.category;

                        // If any returned product's main category differs from the shown category
                        // and that category has no sub-categories, isFilterByCurrentCategory is
                        // cleared. A null or empty container skips the check.
                        for( Product product : products ) {
                            if( product.mainCategoryId != category.getId() && !category.hasSubCategory() ) {
                                isFilterByCurrentCategory = false;
                                break;
                            }
                        }
                    }

                    // Stores filters and products before reload, so doInBackground sees non-empty
                    // filters and gives this panel an empty container, which invalidateData
                    // renders from these products.
                    setCorrectActiveFilters(isLeftAligned, activeFilters);
                    setCorrectFilteredProducts(isLeftAligned, products);
                    getCorrectFilterPanel(isLeftAligned).setActiveFilters(getCorrectActiveFilters(isLeftAligned));

                    reload();

                } else {
                    resetFilter(isLeftAligned);
                }
            }
        }
    }

    /**
     * Filters applied in the tablet side panel (SlidingPanelActivity, event 109) arrive like a filter
     * screen's result, for the panel whose filter category they were made for.
     */
    @Bus.EventTakerResult(109)
    public final void onFilterPanelApply(Bus.BusEvent event) {
        // When the id matches both panels the left one wins, and a match with neither is ignored.
        // The event bundle is wrapped in an Intent so onActivityResult reads the same extras as
        // from a filter screen.
        final long categoryId = event.bundleOutput.getLong("category_id");
        if( categoryId == lItemFilterPanel.getCategoryId() || categoryId == rItemFilterPanel.getCategoryId() ) {
            onActivityResult(categoryId == lItemFilterPanel.getCategoryId() ? REQUEST_CODE_FILTER_LEFT : REQUEST_CODE_FILTER_RIGHT,
                    Activity.RESULT_OK, new Intent().putExtras(event.bundleOutput));
        }
    }

    @Override
    public void onClick(View view) {
        // The sort icons are siblings of the clicked view. Whichever is selected decides the sort
        // code, and neither selected means default.
        View parent = (View) view.getParent();
        View sortAscending = parent.findViewById(R.id.sort_icon_ascending);
        View sortDescending = parent.findViewById(R.id.sort_icon_descending);

        boolean isLeftAligned = isLeftAligned(view);

        final CategoryContainer data = getCorrectDataContainer(isLeftAligned);
        // Uses the loaded category when there is one, otherwise the filtered products. A panel
        // with no products keeps its sort.
        final boolean hasProducts = data != null && data.category != null
                ? data.category.hasProducts() : getCorrectFilteredProducts(isLeftAligned).length > 0;

        if (!hasProducts) {
            return;
        }

        if (sortAscending.isSelected()) {
            getArguments().putInt(isLeftAligned ? KEY_LEFT_CATEGORY_TYPE_SORT : KEY_RIGHT_CATEGORY_TYPE_SORT, SORT_BY_ASCENDING);
        } else if (sortDescending.isSelected()) {
            getArguments().putInt(isLeftAligned ? KEY_LEFT_CATEGORY_TYPE_SORT : KEY_RIGHT_CATEGORY_TYPE_SORT, SORT_BY_DESCENDING);
        } else {
            getArguments().putInt(isLeftAligned ? KEY_LEFT_CATEGORY_TYPE_SORT : KEY_RIGHT_CATEGORY_TYPE_SORT, SORT_BY_DEFAULT);
        }

        // Rebuilds only this side from data already loaded, without a new load.
        invalidateData(isLeftAligned);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores the list-or-grid choice under the right category id when it is non-zero,
        // otherwise under the left one. It rebuilds the right panel when that panel is shown,
        // otherwise the left.
        Database.getInst().saveStateOfCategory(getCategoryId().<Long>getLastItem(), isChecked);
        invalidateData(!isDetailPanelOpened());
    }

    /**
     * Casts each element, so a non-Product element throws ClassCastException. A missing key gives
     * null, which onActivityResult treats as a reset.
     */
    private Product[] getFilterProducts(Bundle extras, String key) {
        final Parcelable[] parcelableArray = extras.getParcelableArray(key);
        if (parcelableArray == null) {
            return null;
        }

        final Product[] result = new Product[parcelableArray.length];
        for (int i = 0; i < parcelableArray.length; i++) {
            result[i] = (Product) parcelableArray[i];
        }

        return result;
    }

    @Override
    public Object doInBackground(Continuation continuation) throws Exception {

        // Slot i of the result corresponds to id i, and an id of 0 leaves null. A side with active
        // filters gets an empty container and no category load; any other side loads its category
        // and marks products for comparison.
        final CategoryContainer[] categories = new CategoryContainer[2];

        final Long[] categoryIds = getCategoryId().getArray();

        // True when only the right slot is filled, as create does on a landscape tablet; the left
        // panel is then given the parent further down.
        final boolean isOnlyRightPanelActive = categoryIds[0] == 0 && categoryIds[1] > 0;

        for (int i = 0; i < categoryIds.length; i++) {

            if ( categoryIds[i] == 0 )
                continue;

            boolean isLeftAlign = i == 0;

            if( isLeftAlign && lActiveFilters != null && !lActiveFilters.isEmpty() ) {

                // With left filters active, the parent is derived from the filter panel's id,
                // which invalidateData may have rebound to the parent.
                this.parentCategory = getParentCategory(DataFacade.getCategoryByIdThrowable(lItemFilterPanel.getCategoryId()));
                categories[0] = new CategoryContainer();

            } else if( !isLeftAlign && rActiveFilters != null && !rActiveFilters.isEmpty() ) {

                if( isOnlyRightPanelActive )
                    this.parentCategory = getParentCategory(DataFacade.getCategoryByIdThrowable(rItemFilterPanel.getCategoryId()));

                categories[1] = new CategoryContainer();

            } else {

                Category model = DataFacade.getCategoryByIdThrowable(categoryIds[i]);

                // On the main screen, bus result 108 is sent for each side that is loaded this
                // way.
                if (getCategoryId().getFirstItem() == -1) {
                    Bus.sendResult(108);
                }

                // The parent follows the left category, or the right one when the left slot is
                // empty.
                if( isLeftAlign || isOnlyRightPanelActive )
                    this.parentCategory = getParentCategory(model);

                // Compare ids are fetched for the first non-zero id, even while loading the right
                // panel.
                final List<Long> productsIds = JavaCoroutineUtils.getFromInteractorOrThrow(getCompareProductsIdsInteractor, new GetCompareProductsIdsInteractor.Params(getCategoryId().getFirstItem()), continuation);

                int compareProducts = 0;

                // Each product's isCompare is set from the fetched ids and counted; with no ids
                // the flags keep their loaded values.
                if (productsIds.size() > 0 && model != null && model.products != null) {
                    for (Product item : model.products) {
                        item.isCompare = productsIds.contains(item.getId());
                        if (item.isCompare) {
                            compareProducts++;
                        }
                    }
                }

                // With GLOBAL_COMPARE the count is the total number of compared ids, not only
                // those in this category.
                if (Const.GLOBAL_COMPARE) {
                    compareProducts = productsIds == null ? 0 : productsIds.size();
                }

                categories[i] = new CategoryContainer(model, null, compareProducts);
            }
        }

        // Fills the empty left slot with the parent and runs the load again, discarding this
        // pass's results. Example: ids (0, 42) with parent 7 become (7, 42), so the second pass
        // loads both and stops recursing when the parent's id is non-zero. Without a parent, the
        // right-only array is returned.
        if (isOnlyRightPanelActive && hasParentCategory()) {

            final Bundle args = getArguments();
            args.putLong(KEY_LEFT_CATEGORY_ID, parentCategory.getId());
            args.putString(KEY_LEFT_CATEGORY_NAME, parentCategory.getText());
            args.putInt(KEY_LEFT_CATEGORY_TYPE_SORT, 2);
            lItemFilterPanel.setCategoryId(args.getLong(KEY_LEFT_CATEGORY_ID));
            return doInBackground(continuation);

        } else {
            return categories;
        }
    }

    /**
     * Uses the model's parentId, falling back to the database when it is 0; a null model looks up
     * id 0. Any exception from the lookup gives null, which leaves hasParentCategory false.
     */
    private Category getParentCategory(Category model) {

        long parentId = model != null ? model.parentId : 0;

        if( parentId == 0 && model != null ) {
            parentId = Database.getInst().getParentCategoryId(model.getId());
        }

        try {
            return DataFacade.getCategoryByIdThrowable(parentId);
        }

        catch (Exception e) {
            return null;
        }
    }

    /**
     * Source of compared product ids, queried in doInBackground through JavaCoroutineUtils.
     */
    GetCompareProductsIdsInteractor getCompareProductsIdsInteractor = new GetCompareProductsIdsInteractorImpl();

    @Override
    protected void onResult(CategoryContainer[] categories) {

        // A null array leaves both panels as they are.
        if (categories == null) {
            return;
        }

        lData = categories[0];
        rData = categories[1];

        if( lData != null ) {
            invalidateData(true);
        }

        else if (showListAdapter.getCount() == 0 || showListAdapter.getItem(0).getViewType() == VIEW_TYPE_LOADER) {
            showListAdapter.clearData();
        }

        if( rData != null ) {
            invalidateData(false);
        }

        else if (showListAdapterR.getCount() == 0 || showListAdapterR.getItem(0).getViewType() == VIEW_TYPE_LOADER) {
            showListAdapterR.clearData();
        }
    }

    /**
     * Rebuilds one side from stored data. An empty container means filter mode: the filtered
     * products are sorted in place and shown under the filter panel. Any other container, or none,
     * goes through onLoadFinishStandard, after which the title, the stored name and the options
     * menu are updated.
     */
    private void invalidateData(boolean isLeftAlign) {

        final int typeOfSort = getTypeOfSort().getItemByAlign(isLeftAlign);
        final int columnCount = Utils.getColumnsInCategory(this, isLeftAlign);

        final CategoryContainer categories = getCorrectDataContainer(isLeftAlign);
        final Product[] products = getCorrectFilteredProducts(isLeftAlign);

        if( categories != null && categories.isEmpty() ) {

            switch (typeOfSort) {
                case SORT_BY_ASCENDING:
                    Arrays.sort(products, new SortByAscending());
                    break;
                case SORT_BY_DESCENDING:
                    Arrays.sort(products, new SortByDescending());
                    break;
                case SORT_BY_DEFAULT:
                    Arrays.sort(products, new SortByDefault());
                    break;
            }

            // On a portrait tablet, a filter that was not for the shown category rebinds the left
            // filter panel to the parent's id, and the flag is set back.
            if (Utils.isTablet() && !Utils.isLand() && !isFilterByCurrentCategory) {
                lItemFilterPanel.setCategoryId(getParentCategory().getId());
                isFilterByCurrentCategory = true;
            }

            final ItemNewFilterPanel filterPanel = getCorrectFilterPanel(isLeftAlign);
            // The list-or-grid choice is read under the right id when it is non-zero, otherwise
            // the left, matching how onCheckedChanged stores it.
            final boolean switchState = Database.getInst().getStateOfCategory(getCategoryId().<Long>getLastItem());

            filterPanel.setTypeOfDisplay(true, true);
            filterPanel.enableListStateSwitcher(switchState, this);

            setFilterResult(products, isLeftAlign, switchState);

        } else {

            onLoadFinishStandard(categories, isLeftAlign, columnCount);

            final Activity activity = getActivity();

            if ( categories != null && categories.category != null && categories.category.getId() > 0 ) {

                if( activity != null && isVisible() ) {

                    final boolean isRightEmpty = areContainersEmpty().get(1);

                    // The left panel sets the title only when the detail panel is hidden or empty,
                    // so a filled right panel keeps its own title.
                    if( !isLeftAlign || !isDetailPanelOpened() || isRightEmpty ) {
                        activity.setTitle(categories.category.getText());
                    }
                }

                // Keeps the loaded name in the arguments, which getTitle and getCategoryName read.
                getArguments().putString(isLeftAlign ? KEY_LEFT_CATEGORY_NAME : KEY_RIGHT_CATEGORY_NAME, categories.category.getText());
            }

            if( activity != null ) {
                activity.invalidateOptionsMenu();
            }
        }
    }

    /**
     * Builds a panel's rows in this order: promo strip, then the parent strip or the filter panel,
     * then the card rows. Sub-categories take precedence over products, and a null model gives an
     * empty list.
     */
    private void onLoadFinishStandard(CategoryContainer categories, boolean isLeftAlign, int columnCount) {

        final ArrayList<ShowListItem> list = new ArrayList<>();
        final Category model = categories == null ? null : categories.category;
        final ShowListAdapter adapter = getCorrectAdapter(isLeftAlign);

        if (model != null && model.promos != null && model.promos.length > 0) {
            list.add(new ShowListItemPromo(model.promos));
        }

        if (model == null) {
            adapter.setData(list, true);
            return;
        }

        final boolean switchState = Database.getInst().getStateOfCategory(getCategoryId().<Long>getLastItem());
        // False only for the left panel on a landscape tablet; passed to fillArray as
        // needDrawRightLine.
        final boolean isOnlyOneCard = !(isLeftAlign && Utils.isTablet() && Utils.isLand());

        boolean hasSubCategories = model.subCategories != null && model.subCategories.length > 0;
        boolean hasProducts = model.products != null && model.products.length > 0;

        // No filter panel or strip is added on a connection error or on the main screen (-1).
        if (!(isConnectionError()) && getCategoryId().<Long>getItemByAlign(isLeftAlign) != -1 ) {

            final ItemNewFilterPanel filterPanel = getCorrectFilterPanel(isLeftAlign);

            if (hasSubCategories) {
                // The left panel of a landscape tablet never gets a filter panel. Sub-category
                // lists get one only when the category allows filtering, and without the list
                // switch.
                if( model.allowFilter && (!Utils.isTablet() || !Utils.isLand() || !isLeftAlign) ) {
                    filterPanel.setTypeOfDisplay(false, true);
                    filterPanel.disableListStateSwitcher();
                    list.add(filterPanel);
                }
            } else if (hasProducts) {
                if( Utils.isTablet() && !Utils.isLand() ) {
                    // Built from the parent's sub-categories with the current category selected;
                    // later loads only restore the selection saved in onPause.
                    if( itemParentCategory == null ) {
                        itemParentCategory = new ItemHorizontalScroll<>(parentCategory.subCategories, model);

                    } else {
                        final Category category = getArguments().getParcelable(KEY_SELECTED_CATEGORY);

                        if( category != null )
                            itemParentCategory.setSelectedItem(category);
                    }

                    list.add(itemParentCategory);
                }

                if( !Utils.isTablet() || !Utils.isLand() || !isLeftAlign ) {
                    filterPanel.setTypeOfDisplay(true, model.allowFilter);
                    filterPanel.enableListStateSwitcher(switchState, this);
                    list.add(filterPanel);
                }
            }
        }

        CardItem[] categoryArray = model.subCategories;
        int typeOfSort = getTypeOfSort().getItemByAlign(isLeftAlign);

        if (hasSubCategories) {
            // The left panel passes the right id as containerId, and the right panel passes 0.
            fillArray(columnCount, list, categoryArray, false, true, isOnlyOneCard, false, false, isLeftAlign ? getCategoryId().getItemAt(1) : 0);
            // On the main screen (-1) no analytics go out, yet needSend is still cleared.
            if (needSend) {
                long categoryId = getCategoryId().<Long>getItemByAlign(isLeftAlign);
                if (categoryId != -1) {
                    Application.sendScreenName("ProductCategoryScreen-" + categoryId);
                    Application.sendFireBaseEventOpenCategory(getCategoryName().<String>getItemByAlign(isLeftAlign));
                }

                needSend = false;
            }
        } else if (hasProducts) {
            final boolean isOnlyOneThumbnail = !switchState; /*Если в списке*/;
            // Switch on gives one card per row; switch off gives columnCount columns.
            final int colCount = isOnlyOneThumbnail ? columnCount : 1/*Если в списке*/;
            // Rows come from clearProducts, which is sorted in place, while hasProducts was judged
            // from products.
            categoryArray = model.clearProducts;

            switch (typeOfSort) {
                case SORT_BY_ASCENDING:
                    Arrays.sort(model.clearProducts, new SortByAscending());
                    break;
                case SORT_BY_DESCENDING:
                    Arrays.sort(model.clearProducts, new SortByDescending());
                    break;
                case SORT_BY_DEFAULT:
                    Arrays.sort(model.clearProducts, new SortByDefault());
                    break;
            }

            fillArray(colCount, list, categoryArray, false, true, isOnlyOneCard, model, false, false, isLeftAlign ? getCategoryId().getItemAt(1) : 0);
            if (needSend) {
                Application.sendScreenName("ProductListScreen-" + String.valueOf(getCategoryId().getItemByAlign(isLeftAlign)));
                needSend = false;
            }
        }

        adapter.setData(list, true);
    }

    /**
     * Filter-mode rows: the filter panel comes first unless this is the main screen, then the
     * products, one per row when the switch is on or in columnCount columns otherwise. Null or no
     * products leave only the panel.
     */
    private void setFilterResult(Product[] products, boolean isLeftAlign, boolean switchState) {

        final ShowListAdapter adapter = getCorrectAdapter(isLeftAlign);

        if( adapter == null ) {
            return;
        }

        final int columnCount = Utils.getColumnsInCategory(this, isLeftAlign);
        final boolean isOnlyOneCard = !(isLeftAlign && Utils.isTablet() && Utils.isLand());

        final ArrayList<ShowListItem> list = new ArrayList<>();

        if( getCategoryId().<Long>getItemByAlign(isLeftAlign) != -1 ) {
            list.add(getCorrectFilterPanel(isLeftAlign));
        }

        if (products != null && products.length > 0) {
            final boolean isOnlyOneThumbnail = !switchState; /*Если в списке*/
            final int colCount = isOnlyOneThumbnail ? columnCount : 1/*Если в списке*/;
            fillArray(colCount, list, products, false, true, isOnlyOneCard, false, false, isLeftAlign ? getCategoryId().getItemAt(1) : 0);
        }

        adapter.setData(list, true);
    }

    /**
     * True only on a landscape tablet whose view exists and whose right container is shown;
     * isShown also needs every ancestor to be visible.
     */
    private boolean isDetailPanelOpened() {
        View container = getView();

        if( !Utils.isTablet() || !Utils.isLand() || container == null ) {
            return false;
        }

        return container.findViewById(R.id.right_container).isShown();
    }

    /**
     * Makes the right container visible and attaches the right adapter; does nothing off landscape
     * tablets or before the view exists.
     */
    private void openDetailPanel() {
        View container = getView();
        if( !Utils.isTablet() || !Utils.isLand() || container == null )
            return;

        final View rightContainer = container.findViewById(R.id.right_container);
        final ListView rightList = rightContainer.findViewById(android.R.id.list);

        rightContainer.setVisibility(View.VISIBLE);
        rightList.setAdapter(showListAdapterR);
        rightList.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * The side selectors below all map true to the left panel and false to the right.
     */
    private ShowListAdapter getCorrectAdapter(boolean isLeftAlign) {
        return isLeftAlign ? showListAdapter : showListAdapterR;
    }

    private ItemNewFilterPanel getCorrectFilterPanel(boolean isLeftAlign) {
        return isLeftAlign ? lItemFilterPanel : rItemFilterPanel;
    }

    private CategoryContainer getCorrectDataContainer(boolean isLeftAlign) {
        return isLeftAlign ? lData : rData;
    }

    private Product[] getCorrectFilteredProducts(boolean isLeftAlign) {
        return isLeftAlign ? lFilterProducts : rFilterProducts;
    }

    private void setCorrectFilteredProducts(boolean isLeftAlign, Product[] products) {
        if( isLeftAlign ) {
            lFilterProducts = products;
        } else {
            rFilterProducts = products;
        }
    }

    private ActiveFilters getCorrectActiveFilters(boolean isLeftAlign) {
        return isLeftAlign ? lActiveFilters : rActiveFilters;
    }

    private void setCorrectActiveFilters(boolean isLeftAlign, ActiveFilters filters) {
        if( isLeftAlign ) {
            lActiveFilters = filters;
        } else {
            rActiveFilters = filters;
        }
    }

    /**
     * Climbs from the view until an ancestor has the left or right container id. The view must sit
     * inside one of them, since the climb has no other stop.
     */
    private boolean isLeftAligned(View v) {
        int id = -1;
        while (id != R.id.left_container && id != R.id.right_container) {
            v = (View) v.getParent();
            id = v.getId();
        }

        return id == R.id.left_container;
    }

    /**
     * True when the left category lists products, whatever the id, or when the id is one of its
     * sub-categories; false with no left data.
     */
    private boolean isChildrenCategory(long categoryId) {

        if (lData == null || lData.category == null) {
            return false;
        }

        if( lData.category.hasProducts() )
            return true;

        if( lData.category.subCategories == null || lData.category.subCategories.length <= 0 )
            return false;

        for ( Category category : lData.category.subCategories ) {
            if( category.getId() == categoryId )
                return true;
        }

        return false;
    }

    /**
     * Element 0 is the left panel and element 1 the right. A panel counts as empty when its
     * adapter has no rows or only the loader.
     */
    private List<Boolean> areContainersEmpty() {

        return Arrays.asList(showListAdapter.getCount() == 0 || showListAdapter.getItem(0).getViewType() == VIEW_TYPE_LOADER,
                showListAdapterR.getCount() == 0 || showListAdapterR.getItem(0).getViewType() == VIEW_TYPE_LOADER);
    }

    /**
     * Returns false when the detail panel is hidden, or when both panels have content and the id
     * is not a child of the left category, leaving the caller to navigate. An id already on the
     * right returns true without reloading.
     */
    public boolean tryToMakeInnerNavigation(long categoryId, String categoryName) {

        if (!isDetailPanelOpened()) {
            return false;
        }

        final List<Boolean> booleans = areContainersEmpty();
        final boolean isChildrenCategory = isChildrenCategory(categoryId);

        if( !booleans.contains(true) && !isChildrenCategory ) {
            return false;
        }

        if( categoryId == getCategoryId().<Long>getItemAt(1) ) {
            return true;
        }

        final Bundle args = getArguments();
        // The first empty panel receives the category. When none is empty, as for a child of a
        // filled left panel, indexOf gives -1 and the right panel is replaced.
        final boolean isLeftAlign = booleans.indexOf(true) == 0;

        if( isLeftAlign ) {
            args.putLong(KEY_LEFT_CATEGORY_ID, categoryId);
            args.putString(KEY_LEFT_CATEGORY_NAME, categoryName);
            args.putInt(KEY_LEFT_CATEGORY_TYPE_SORT, 2);
            lItemFilterPanel.setCategoryId(args.getLong(KEY_LEFT_CATEGORY_ID));

        } else {
            args.putLong(KEY_RIGHT_CATEGORY_ID, categoryId);
            args.putString(KEY_RIGHT_CATEGORY_NAME, categoryName);
            args.putInt(KEY_RIGHT_CATEGORY_TYPE_SORT, 2);
            rItemFilterPanel.setCategoryId(args.getLong(KEY_RIGHT_CATEGORY_ID));
        }

        reload();

        return true;
    }

    /**
     * Moves the left category, name and sort to the right slot and clears the left, so the next
     * load fills the left with the parent. onResume then attaches the right adapter.
     */
    public void requestRightAligned() {

        final Bundle args = getArguments();

        args.putLong(KEY_RIGHT_CATEGORY_ID, args.getLong(KEY_LEFT_CATEGORY_ID));
        args.putString(KEY_RIGHT_CATEGORY_NAME, args.getString(KEY_LEFT_CATEGORY_NAME));
        args.putInt(KEY_RIGHT_CATEGORY_TYPE_SORT, args.getInt(KEY_LEFT_CATEGORY_TYPE_SORT));

        args.putLong(KEY_LEFT_CATEGORY_ID, 0);
        args.putString(KEY_LEFT_CATEGORY_NAME, null);
        args.putInt(KEY_LEFT_CATEGORY_TYPE_SORT, 2);

        lItemFilterPanel.setCategoryId(args.getLong(KEY_LEFT_CATEGORY_ID));
        rItemFilterPanel.setCategoryId(args.getLong(KEY_RIGHT_CATEGORY_ID));

        reload();
        onResume();
    }

    /**
     * Shows the parent alone in the left panel when there is one and its id differs from the first
     * id. With both panels filled, getParentCategory gives the left category, whose id matches the
     * first id when it was loaded from it, so nothing changes.
     */
    public boolean openParentCategory() {

        final Bundle args = getArguments();
        final Category category = getParentCategory();
        final boolean hasNeighborCategory = category != null && getCategoryId().getFirstItem() != category.getId();

        if( hasNeighborCategory ) {

            args.putLong(KEY_LEFT_CATEGORY_ID, category.getId());
            args.putString(KEY_LEFT_CATEGORY_NAME, category.getText());
            args.putInt(KEY_LEFT_CATEGORY_TYPE_SORT, 2);

            args.putLong(KEY_RIGHT_CATEGORY_ID, 0L);
            args.putString(KEY_RIGHT_CATEGORY_NAME, null);
            args.putInt(KEY_RIGHT_CATEGORY_TYPE_SORT, 2);

            lItemFilterPanel.setCategoryId(args.getLong(KEY_LEFT_CATEGORY_ID));
            rItemFilterPanel.setCategoryId(args.getLong(KEY_RIGHT_CATEGORY_ID));

            reload();
            onResume();
        }

        return hasNeighborCategory;
    }

    /**
     * Replaces both panels with one category on the left, and ignores the current first id. Unlike
     * openParentCategory, it does not call onResume.
     */
    public void openNeighboringCategory(long categoryId, String categoryName) {

        if (categoryId == getCategoryId().getFirstItem())
            return;

        final Bundle args = getArguments();

        args.putLong(KEY_LEFT_CATEGORY_ID, categoryId);
        args.putString(KEY_LEFT_CATEGORY_NAME, categoryName);
        args.putInt(KEY_LEFT_CATEGORY_TYPE_SORT, 2);

        args.putLong(KEY_RIGHT_CATEGORY_ID, 0L);
        args.putString(KEY_RIGHT_CATEGORY_NAME, null);
        args.putInt(KEY_RIGHT_CATEGORY_TYPE_SORT, 2);

        lItemFilterPanel.setCategoryId(args.getLong(KEY_LEFT_CATEGORY_ID));
        rItemFilterPanel.setCategoryId(args.getLong(KEY_RIGHT_CATEGORY_ID));

        reload();
    }

    /**
     * The main screen is always a root. Otherwise the fragment is a root only when created as one
     * and the activity's back stack is not flagged. The first call after a root create clears that
     * flag once.
     */
    @Override
    public boolean isRoot() {
        MainActivity act = (MainActivity) getActivity();
        boolean inWrongState = false;
        long categoryId = getCategoryId().getFirstItem();

        if (act != null) {
            if (needChangeBackStackState) {
                needChangeBackStackState = false;
                act.setBackStackInWrongState(false);
            }

            inWrongState = act.isBackStackInWrongState();
        }

        return categoryId == -1 ? true : (!inWrongState && getArguments().getBoolean(KEY_CATEGORIES_IS_ROOT));
    }

    @Override
    public String getFragmentTag() {

        // Only the main screen (-1) and notifications (-3) get a tag; other ids get null.
        long categoryId = getCategoryId().getFirstItem();

        if (-1 == categoryId)
            return "main";

        if (-3 == categoryId)
            return "notifications";

        return null;
    }

    /**
     * Fixed at creation from an id of -1; later navigation does not change it.
     */
    public boolean isOpenedAsMain() {
        return getArguments().getBoolean(KEY_IS_OPENED_AS_MAIN);
    }

    public boolean hasParentCategory() {
        return parentCategory != null;
    }

    /**
     * With both panels filled, the left category serves as the parent of the right one; otherwise
     * the loaded parentCategory, which may be null.
     */
    public Category getParentCategory() {

        final boolean isRightEmpty = areContainersEmpty().get(1);
        final boolean isLeftEmpty = lData == null || lData.isEmpty();

        return !isRightEmpty && !isLeftEmpty ? lData.category : parentCategory;
    }

    /**
     * Compares prices as numbers after dropping every character except digits and dots; a null or
     * empty price counts as 0. Example: "1 299.50" becomes 1299.50. A price that strips to
     * nothing, or keeps more than one dot, makes Double.valueOf throw NumberFormatException.
     */
    private static class SortByAscending implements Comparator<Product> {
        @Override
        public int compare(Product lhs, Product rhs) {
            String lPrice = lhs.price == null || lhs.price.isEmpty() ? "0" : lhs.price;
            String rPrice = rhs.price == null || rhs.price.isEmpty() ? "0" : rhs.price;

            lPrice = lPrice.replaceAll("[^\\d.]", "");
            rPrice = rPrice.replaceAll("[^\\d.]", "");

            return Double.valueOf(lPrice).compareTo(Double.valueOf(rPrice));
        }
    }

    /**
     * Same parsing with the operands swapped, so higher prices come first.
     */
    private static class SortByDescending implements Comparator<Product> {
        @Override
        public int compare(Product lhs, Product rhs) {
            String lPrice = lhs.price == null || lhs.price.isEmpty() ? "0" : lhs.price;
            String rPrice = rhs.price == null || rhs.price.isEmpty() ? "0" : rhs.price;

            lPrice = lPrice.replaceAll("[^\\d.]", "");
            rPrice = rPrice.replaceAll("[^\\d.]", "");

            return Double.valueOf(rPrice).compareTo(Double.valueOf(lPrice));
        }
    }

    /**
     * Orders by position_value, with ties broken by id; the id difference is narrowed to int.
     */
    private static class SortByDefault implements Comparator<Product> {
        @Override
        public int compare(Product lhs, Product rhs) {
            int compareResult = lhs.position_value - rhs.position_value;
            int compareId = (int) (lhs.id - rhs.id);
            return compareResult != 0 ? compareResult : compareId;
        }
    }

    /**
     * Two-slot holder, with index 0 for the left panel and 1 for the right.
     */
    public class CategoryArray<T> {

        private final T[] data;

        @SafeVarargs
        public CategoryArray(T... data) {
            this.data = data;
        }

        // item at position if it is a non-zero number or a non-blank string, otherwise the item at secondPosition
        private T getBorderItem(int position, int secondPosition) {
            // Example: ids (0, 42) give 42 as both first and last item, while (7, 42) give first 7
            // and last 42. A null item also falls back to the other slot.
            final T item = data[position];
            return item instanceof Number && Double.parseDouble(String.valueOf(item)) != 0
                    || item instanceof String && !((String) item).trim().isEmpty() ? item : data[secondPosition];
        }

        public T getFirstItem() {
            return getBorderItem(0, 1);
        }

        public T getLastItem() {
            return getBorderItem(1, 0);
        }

        public T getItemByAlign(boolean isLeftAlign) {
            return data[isLeftAlign ? 0 : 1];
        }

        public T getItemAt(int position) {
            return data[position];
        }

        public T[] getArray() {
            return data;
        }

        public List<T> getList() {
            return Arrays.asList(data);
        }
    }

    /**
     * Linear interpolation between two integers, truncated toward zero, which also passes each
     * value to panelErrorInternet.setMaxH and requests a layout. Example: fraction 0.5 from 0 to
     * 200 gives 100.
     */
    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        final Integer value = (int) (startValue + fraction * (endValue - startValue));
        if( panelErrorInternet != null ) {
            panelErrorInternet.setMaxH(value);
            panelErrorInternet.requestLayout();
        }

        return value;
    }
}
