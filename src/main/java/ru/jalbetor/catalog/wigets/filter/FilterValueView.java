/*
 * Lets the user pick values for a single filter and writes the choice back into the shared
 * ActiveFilters. update binds the category, the filters, the filter and the preselected values to
 * a new FilterValuesAdapter. The search box narrows the filter's values after a 300 ms pause.
 * Save, cancel or apply report the resulting filters to OnFilterApplyListener. update must run
 * before any click or apply, because mAdapter and mActiveFilters stay null until then.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.fragments.FragmentSearch;
import ru.jalbetor.catalog.listitems.FilterValuesAdapter;
import ru.jalbetor.catalog.model.Filter;
import ru.jalbetor.catalog.model.Value;
import ru.jalbetor.catalog.utils.ActiveFilters;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.PullToSearchView;

public class FilterValueView extends FilterBaseView implements View.OnClickListener, TextWatcher, FilterValuesAdapter.FilterValuesChangeListener {

    private long mCategoryId;
    private Filter mFilter;
    private Value[] mActiveValues;
    private ActiveFilters mActiveFilters;
    private FilterValuesAdapter mAdapter;
    private PullToSearchView mPullToSearchView;
    private EditText mSearchInput;
    private Runnable mSearchRunnable;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private AsyncTaskLoader mAsyncTask;
    private OnFilterApplyListener mOnFilterApplyListener;
    private ListView mListView;
    private View mEmptyView;
    private View mButtonsView;
    private Button mSave;
    private Button mCancel;

    public FilterValueView(Context context) {
        super(context);
        init(context, null);
    }

    public FilterValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FilterValueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAsyncTask != null) {
            mAsyncTask.cancelLoadInBackground();
        }
        super.onDetachedFromWindow();
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.fr_filter_value, this, true);

        findViewById(R.id.close_search).setOnClickListener(this);
        mEmptyView = findViewById(R.id.empty_view);

        mPullToSearchView = findViewById(R.id.pull_to_search);

        mSearchInput = findViewById(R.id.search_input);
        mSearchInput.addTextChangedListener(this);
        mSearchInput.setOnEditorActionListener(new FragmentSearch.SearchActionListener(mSearchInput));

        mButtonsView = findViewById(R.id.buttons_view);
        // The save and cancel buttons are shown only on tablets; on other devices apply() is the
        // way to commit.
        mButtonsView.setVisibility(Utils.isTablet() ? View.VISIBLE : View.GONE);
        mSave = findViewById(R.id.save);
        mSave.setOnClickListener(this);
        mCancel = findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);

        mListView = findViewById(android.R.id.list);
    }

    /**
     * Every call builds a new adapter, so selections made in an earlier adapter are dropped. With
     * a null filter the list stays empty.
     */
    public void update(long categoryId, ActiveFilters filters, Filter filter, Value[] activeValues) {
        mCategoryId = categoryId;
        mActiveFilters = filters;
        mFilter = filter;
        mActiveValues = activeValues;
        mAdapter = new FilterValuesAdapter(FilterValueView.this, mFilter, mActiveValues);
        mListView.setAdapter(mAdapter);

        if (mFilter != null) {
            mAdapter.setData(mFilter.values);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Cancel reports mActiveFilters without touching it, while save first writes the adapter's
        // selection into it.
        if (id == R.id.save || id == R.id.cancel) {
            if (id == R.id.save) {
                mActiveValues = mAdapter.getValues();
                // A null or empty selection removes the filter, so no entry with zero values is
                // stored.
                if (mActiveValues != null && mActiveValues.length > 0) {
                    mActiveFilters.putFilter(mFilter, mActiveValues);
                } else {
                    mActiveFilters.removeFilter(mFilter);
                }
            }
            mOnFilterApplyListener.onApply(mCategoryId, mActiveFilters);
        } else if (id == R.id.close_search) {
            mSearchInput.setText("");
            mPullToSearchView.close();
            Utils.closeKeyboard(mSearchInput);
        }
    }

    /**
     * Commits whatever is selected in the adapter; a click on save does the same from the buttons.
     */
    public void apply() {
        apply(mAdapter.getValues());
    }

    @Override
    public void apply(Value[] values) {
        mActiveValues = values;
        mActiveFilters.putFilter(mFilter, mActiveValues);
        mOnFilterApplyListener.onApply(mCategoryId, mActiveFilters);
    }

    public void setOnFilterApplyListener(OnFilterApplyListener listener) {
        mOnFilterApplyListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Without a bound filter there are no values to search, so typing does nothing.
        if (mFilter == null) {
            return;
        }
        if (mSearchRunnable != null) {
            mHandler.removeCallbacks(mSearchRunnable);
        }
        mSearchRunnable = new Runnable() {

            @Override
            public void run() {

                String query = s.toString();
                Value[] fileredValues;
                // An empty query gives back the filter's own values array, not a copy.
                if (query.length() == 0) {
                    fileredValues = mFilter.values;
                } else {
                    List<Value> resultList = new ArrayList<>();
                    for (Value value : mFilter.values) {
                        // A case-insensitive substring match on the value name: the query "red"
                        // matches "Dark Red".
                        boolean isMatched = value.name.toUpperCase().contains(query.toUpperCase());
                        if (isMatched) {
                            resultList.add(value);
                        }
                    }
                    fileredValues = new Value[resultList.size()];
                    resultList.toArray(fileredValues);
                }
                final Value[] result = fileredValues;

                Utils.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.setData(result);
                        mEmptyView.setVisibility(mAdapter.getCount() > 0 ? GONE : VISIBLE);
                    }
                });
            }
        };
        mHandler.postDelayed(mSearchRunnable, 300);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (mAsyncTask != null) {
            mAsyncTask.cancelLoadInBackground();
        }
        return mAsyncTask = new AsyncTaskLoader<String>(getContext()) {

            @Override
            public String loadInBackground() {
                return null;
            }
        };

    }
}
