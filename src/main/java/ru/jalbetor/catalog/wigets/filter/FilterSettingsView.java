/*
 * Shows the filter list for one category and counts the products that the current filter choices
 * match. A loader fetches the filter answer for mCategoryId and fills the adapter; the
 * filtersUpdated callback refreshes it in the same way. Each change of the active filters notifies
 * the listener and then runs FilterScope in the background. That run updates mFilteredProducts and
 * the apply button, and copies updated filter data into the kept mFilterAnswer. Search text is
 * matched against the basic items after a 300 ms pause. The settings listener is called without a
 * null check, so it must be set before filters change or the apply button is tapped.
 */
package ru.jalbetor.catalog.wigets.filter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.base.BaseCoroutineScope;
import ru.jalbetor.catalog.commons.CachedRequest;
import ru.jalbetor.catalog.commons.DataFacade;
import ru.jalbetor.catalog.commons.LoaderDrawable;
import ru.jalbetor.catalog.fragments.FragmentSearch;
import ru.jalbetor.catalog.listitems.FiltersAdapter;
import ru.jalbetor.catalog.model.Filter;
import ru.jalbetor.catalog.model.FilterAnswer;
import ru.jalbetor.catalog.model.FilterGroup;
import ru.jalbetor.catalog.model.FilterItem;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.model.Value;
import ru.jalbetor.catalog.utils.ActiveFilters;
import ru.jalbetor.catalog.utils.FilterUtils;
import ru.jalbetor.catalog.utils.Plurals;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.PullToSearchView;
import ru.jalbetor.catalog.wigets.TextView;

public class FilterSettingsView extends FilterBaseView<FilterAnswer> implements FiltersAdapter.FilterSettingsListener, View.OnClickListener, TextWatcher {

    private long mCategoryId;
    /**
     * Starts empty, and reload or onFiltersChanged replace it with the caller's object. The null
     * checks in invalidateApplyButton and clearFilters allow a caller to pass null.
     */
    private ActiveFilters mActiveFilters = new ActiveFilters();
    private FiltersAdapter mAdapter;
    private PullToSearchView mPullToSearchView;
    private View mLoaderView;
    private View mEmptyView;
    private View mSearchView;
    private EditText mSearchInput;
    /**
     * The search that is waiting to run, kept so the next keystroke can remove it from mHandler
     * before it fires.
     */
    private Runnable mSearchRunnable;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts true. recreateListOfFilterItems flips it, and createFilterItemsList uses it to choose
     * between the basic items and all items.
     */
    private boolean isBasic = true;
    private AsyncTaskLoader<FilterAnswer> mAsyncTask;
    private OnSettingsChangeListener mOnSettingsChangeListener;
    /**
     * Stays null until the first non-null answer arrives. recreateListOfFilterItems, search and
     * the FilterScope merge all skip their work while it is null.
     */
    private FilterAnswer mFilterAnswer;
    private FilterScope filterScope = new FilterScope();
    private View mBottomPanel;
    private View mApplyFilterLoader;
    private TextView mApplyFilterBtn;
    /**
     * The products found by the last FilterScope run; how many there are sets the label of the
     * apply button and whether it is enabled.
     */
    private Product[] mFilteredProducts;
    private boolean mLoadingProducts;


    public FilterSettingsView(Context context) {
        super(context);
        init(context);
    }

    public FilterSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FilterSettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.fr_filter_settings, this, true);

        findViewById(R.id.close_search).setOnClickListener(this);
        mPullToSearchView = findViewById(R.id.pull_to_search);
        mLoaderView = findViewById(R.id.loader);
        mLoaderView.setBackgroundDrawable(new LoaderDrawable());
        mEmptyView = findViewById(R.id.empty_view);
        mSearchView = findViewById(R.id.search_view);
        mSearchView.setVisibility(View.INVISIBLE);

        mSearchInput = findViewById(R.id.search_input);
        mSearchInput.addTextChangedListener(this);
        mSearchInput.setOnEditorActionListener(new FragmentSearch.SearchActionListener(mSearchInput));

        mBottomPanel = findViewById(R.id.bottom_panel);
        mBottomPanel.setVisibility(GONE);

        mApplyFilterLoader = findViewById(R.id.loader_apply_filter);
        mApplyFilterLoader.setBackgroundDrawable(new LoaderDrawable());

        mApplyFilterBtn = findViewById(R.id.btn_apply_filter);
        mApplyFilterBtn.setOnClickListener(this);

        mAdapter = new FiltersAdapter(layoutInflater, new ArrayList<>());
        final ListView listView = findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);

        invalidateApplyButton();
    }

    /**
     * The bottom panel shows only while at least one filter is active. While products load, the
     * spinner replaces the button. With 0 products the button is disabled, and Plurals still picks
     * the label for a count of 0.
     */
    private void invalidateApplyButton() {
        mBottomPanel.setVisibility(mActiveFilters != null && !mActiveFilters.isEmpty() ? VISIBLE : GONE);
        int filteredProductCount = mFilteredProducts != null ? mFilteredProducts.length : 0;
        mApplyFilterBtn.setVisibility(mLoadingProducts ? GONE : VISIBLE);
        mApplyFilterLoader.setVisibility(mLoadingProducts ? VISIBLE : GONE);
        mApplyFilterBtn.setEnabled(filteredProductCount != 0);
        mApplyFilterBtn.setText(Plurals.getQuantityString(getContext(), filteredProductCount, R.array.filter_result));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelLoad();
        filterScope.cancel();
        if (mAsyncTask != null) {
            mAsyncTask.cancelLoadInBackground();
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.reset) {
            clearFilters();
        } else if (id == R.id.close_search) {
            mSearchInput.setText("");
            mPullToSearchView.close();
            Utils.closeKeyboard(mSearchInput);
        } else if (id == R.id.btn_apply_filter) {
            // The event is sent before the listener is told, and both get the same filters object.
            FilterUtils.sendEvent(mActiveFilters);
            mOnSettingsChangeListener.onClickApply(mCategoryId, mActiveFilters, mFilteredProducts);
        }
    }

    /**
     * The category and filters are stored first because loadInBackground reads mCategoryId when
     * the load restarts.
     */
    public void reload(long categoryId, ActiveFilters filters) {
        mCategoryId = categoryId;
        mActiveFilters = filters;
        cancelLoad();
        reload();
    }

    /**
     * Stores the new state before onFiltersChanged() starts FilterScope, which reads mCategoryId
     * and mActiveFilters in the background.
     */
    public void onFiltersChanged(long categoryId, ActiveFilters filters) {
        mCategoryId = categoryId;
        mActiveFilters = filters;
        onFiltersChanged();
    }

    @Override
    public long getCategoryId() {
        return mCategoryId;
    }

    @Override
    public ActiveFilters getActiveFilters() {
        return mActiveFilters;
    }

    @Override
    public void startValueFragment(Filter filter, Value[] values) {
        mOnSettingsChangeListener.onOpenValueSettings(getCategoryId(), getActiveFilters(), filter, values);
    }

    @Override
    public void startRangeValueFragment(Filter filter, Value[] values) {
    }

    @Override
    public void onFiltersChanged() {
        mOnSettingsChangeListener.onFiltersChanged(getActiveFilters());
        filterScope.execute();
    }

    @Override
    public void recreateListOfFilterItems() {
        if (mFilterAnswer == null) {
            return;
        }

        isBasic = !isBasic;
        mAdapter.setData(FilterSettingsView.this, createFilterItemsList(), isBasic);
    }

    public void setOnSettingsChangeListener(OnSettingsChangeListener listener) {
        mOnSettingsChangeListener = listener;
    }

    @Override
    public Loader<FilterAnswer> onCreateLoader(int id, Bundle args) {
        if (mAsyncTask != null) {
            mAsyncTask.cancelLoadInBackground();
        }

        return mAsyncTask = new AsyncTaskLoader<FilterAnswer>(getContext()) {
            @Override
            protected void onStartLoading() {
                forceLoad();
            }

            @Override
            public FilterAnswer loadInBackground() {
                // filtersUpdated goes along with the request, and its onModified applies an answer
                // the same way onLoadFinished does.
                return DataFacade.getFilterAnswer(mCategoryId, filtersUpdated);
            }
        };
    }

    /**
     * Computes the products for the current filters off the UI thread. onPreExecute and
     * onPostExecute switch the apply panel between loading and the result.
     */
    public class FilterScope extends BaseCoroutineScope<Void, FilterAnswer> {

        @Override
        public void onPreExecute() {
            setLoadingProducts(true);
        }

        @Override
        public Object doInBackground(Void[] param, Continuation<? super FilterAnswer> cont) {
            FilterAnswer filterAnswer= DataFacade.filter(mCategoryId, mActiveFilters);
            // A cancelled run returns null instead of the answer.
            return isCanceled() ? null : filterAnswer;
        }

        @Override
        public void onPostExecute(FilterAnswer result) {
            FilterAnswer answer = (FilterAnswer) result;
            // The products are stored before setLoadingProducts, because invalidateApplyButton
            // reads their count.
            mFilteredProducts = answer.products;
            setLoadingProducts(false);
            if (mFilterAnswer != null) {
                // take over the updated filters of each group when the group layout is unchanged
                FilterGroup[] groups = answer.filterGroups;
                if (mFilterAnswer.filterGroups != null && groups != null && mFilterAnswer.filterGroups.length == groups.length) {
                    for (int i = 0; i < groups.length; i++) {
                        // Filters are copied into the existing arrays, element by element, only
                        // where the counts match. For example, with 3 groups on both sides, a
                        // group with 5 filters in both is overwritten, while a group with 4 old
                        // and 6 new filters keeps its old filters.
                        if (mFilterAnswer.filterGroups[i].filters.length == groups[i].filters.length) {
                            System.arraycopy(groups[i].filters, 0, mFilterAnswer.filterGroups[i].filters, 0, groups[i].filters.length);
                        }
                    }
                }
                // Only the price range bounds are taken from the new answer; the rest of the old
                // price data stays.
                if (mFilterAnswer.prices != null && answer.prices != null) {
                    mFilterAnswer.prices.minRangeValue = answer.prices.minRangeValue;
                    mFilterAnswer.prices.maxRangeValue = answer.prices.maxRangeValue;
                }
                mAdapter.setData(FilterSettingsView.this, createFilterItemsList(), isBasic);
            }
            // Runs whether or not a first answer existed, so the listener always gets the new
            // products.
            mOnSettingsChangeListener.onApply(mCategoryId, mActiveFilters, mFilteredProducts);
        }

        /**
         * Sets the flag before the redraw, because invalidateApplyButton reads mLoadingProducts.
         */
        private void setLoadingProducts(boolean loadingProducts) {
            mLoadingProducts = loadingProducts;
            invalidateApplyButton();
        }
    }

    CachedRequest.OnModifiedCallback<FilterAnswer> filtersUpdated = new CachedRequest.OnModifiedCallback<FilterAnswer>() {

        @Override
        public void onModified(FilterAnswer filterAnswer) {
            List<FilterItem> filterItems = new ArrayList<>();
            // A null answer keeps the old mFilterAnswer but still shows an empty list and the
            // empty view.
            if (filterAnswer != null) {
                mFilterAnswer = filterAnswer;
                filterItems = createFilterItemsList();
            }
            mAdapter.setData(FilterSettingsView.this, filterItems, isBasic);

            mLoaderView.setVisibility(GONE);
            mEmptyView.setVisibility(mAdapter.getCount() <= 0 ? VISIBLE : GONE);
            // INVISIBLE rather than GONE, so the search bar keeps its space while the list is
            // empty.
            mSearchView.setVisibility(mAdapter.getCount() <= 0 ? INVISIBLE : VISIBLE);
        }
    };

    @Override
    public void onLoadFinished(Loader<FilterAnswer> loader, FilterAnswer filterAnswer) {

        List<FilterItem> filterItems = new ArrayList<>();
        // If the answer is null, an empty list is set, so the empty view shows and the search bar
        // is hidden.
        if (filterAnswer != null) {
            mFilterAnswer = filterAnswer;
            filterItems = createFilterItemsList();
        }
        mAdapter.setData(this, filterItems, isBasic);

        mLoaderView.setVisibility(GONE);
        mEmptyView.setVisibility(mAdapter.getCount() <= 0 ? VISIBLE : GONE);
        mSearchView.setVisibility(mAdapter.getCount() <= 0 ? INVISIBLE : VISIBLE);
    }

    public void clearFilters() {
        // Already-empty filters are left alone, so clearing twice does not start a second
        // background run.
        if (mActiveFilters == null || !mActiveFilters.isEmpty()) {
            mActiveFilters = new ActiveFilters();
            onFiltersChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(final Editable s) {
        if (mFilterAnswer == null) {
            return;
        }
        // Debounce: each keystroke removes the pending search, so only text left unchanged for 300
        // ms is searched.
        if (mSearchRunnable != null) {
            mHandler.removeCallbacks(mSearchRunnable);
        }
        mSearchRunnable = new Runnable() {

            @Override
            public void run() {

                if (mFilterAnswer == null || mFilterAnswer.hasNotFilterGroups()) {
                    return;
                }

                String query = s.toString();
                // The search always runs over the basic items, even while the full list is shown.
                // An empty query shows all of them.
                List<FilterItem> fileredItems = mFilterAnswer.createListOfBasicFilterItems();
                if (query.length() > 0) {
                    List<FilterItem> resultList = new ArrayList<>();
                    for (FilterItem filterItem : fileredItems) {
                        // A case-insensitive substring match: the query "red" matches an item
                        // named "Dark Red".
                        boolean isMatched = filterItem.getName().toUpperCase().contains(query.toUpperCase());
                        if (isMatched) {
                            resultList.add(filterItem);
                        }
                    }
                    fileredItems = resultList;
                }
                final List<FilterItem> items = fileredItems;

                Utils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.setData(FilterSettingsView.this, items, isBasic);
                        mEmptyView.setVisibility(mAdapter.getCount() > 0 ? GONE : VISIBLE);
                    }
                });
            }
        };
        mHandler.postDelayed(mSearchRunnable, 300);
    }

    /**
     * Needs mFilterAnswer to be non-null; every caller checks this first.
     */
    private List<FilterItem> createFilterItemsList() {
        return isBasic ? mFilterAnswer.createListOfBasicFilterItems() : mFilterAnswer.createListOfAllFilterItems();
    }

}
