/*
 * Base activity for screens with a sliding filter panel. Subclasses call setContentView with a
 * layout holding sliding_view and sliding_panel_view, which wires a two-page filter editor:
 * settings on top, a value list below. Values chosen in the list flow back to the settings view,
 * and an applied filter set goes out on the bus as result 109. Panel open and close events are
 * relayed to listeners added through addPanelSlideListener.
 */
package ru.jalbetor.catalog.commons;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.androidbus.core.Bus;

import java.util.ArrayList;
import java.util.List;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.fcm.FcmActivity;
import ru.jalbetor.catalog.fragments.BaseFilterListener;
import ru.jalbetor.catalog.model.Filter;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.model.Value;
import ru.jalbetor.catalog.utils.ActiveFilters;
import ru.jalbetor.catalog.utils.DisplayUtils;
import ru.jalbetor.catalog.wigets.filter.FilterSettingsView;
import ru.jalbetor.catalog.wigets.filter.FilterValueView;
import ru.jalbetor.catalog.wigets.filter.OnFilterApplyListener;
import ru.jalbetor.catalog.wigets.filter.OnSettingsChangeListener;
import ru.jalbetor.catalog.wigets.filter.SlidingPanelView;
import ru.jalbetor.catalog.wigets.filter.SlidingView;

public class SlidingPanelActivity extends FcmActivity
        implements BaseFilterListener, SlidingPanelView.SlidingPanelListener {

    /**
     * Notified in registration order; a listener added twice is called twice, and remove drops one
     * occurrence.
     */
    private List<SlidingPanelView.SlidingPanelListener> mSlidingPanelListeners = new ArrayList<>();
    protected SlidingView mSlidingView;
    protected SlidingPanelView mSlidingPanelView;
    private FilterSettingsView mFilterSettingsView;
    private FilterValueView mFilterValueView;

    /**
     * The filter-panel methods use the views assigned here, so this must run first; only
     * isFilterPanelOpen checks for a null panel view.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mSlidingView = findViewById(R.id.sliding_view);
        mSlidingPanelView = findViewById(R.id.sliding_panel_view);
        DisplayUtils.getInstance().onSizeChanged();

        mSlidingView.setRightButtonClickListener(v -> mFilterSettingsView.clearFilters());
        mSlidingPanelView.setSlidingPanelListener(this);

        mFilterValueView = new FilterValueView(this);
        mFilterSettingsView = new FilterSettingsView(this);

        // The settings view is the fixed top page; the value view becomes the bottom page only
        // when a filter is opened.
        mSlidingView.setTopView(mFilterSettingsView);

        mFilterSettingsView.setOnSettingsChangeListener(new OnSettingsChangeListener() {
            @Override
            public void onClickApply(long categoryId, ActiveFilters activeFilters, Product[] filterProducts) {
                // Apply pressed by the user just closes the whole panel.
                mSlidingPanelView.closePanel();
            }

            @Override
            public void onApply(long categoryId, ActiveFilters activeFilters, Product[] filterProducts) {
                mSlidingView.openTopPanel();
                Bundle bundle = new Bundle();
                bundle.putLong("category_id", categoryId);
                bundle.putParcelable("active_filters", activeFilters);
                bundle.putParcelableArray("filter_products", filterProducts);
                Bus.sendResult(109, null, bundle);
            }

            @Override
            public void onFiltersChanged(ActiveFilters activeFilters) {
                // The clear button is visible only while some filter is active.
                mSlidingView.setRightButtonVisibility(!activeFilters.isEmpty());
            }

            @Override
            public void onOpenValueSettings(long categoryId, ActiveFilters activeFilters, Filter filter, Value[] values) {
                // The value view is attached and filled with the filter's values before it slides
                // in.
                mSlidingView.setBottomView(mFilterValueView);
                mFilterValueView.update(categoryId, activeFilters, filter, values);
                mSlidingView.openBottomPanel();
            }

            @Override
            public void onOpenRangeValueSettings(long categoryId, ActiveFilters activeFilters, Filter filter, Value[] values) {
            }
        });


        // mOnFilterApplyListener is set by a field initialiser, so it already exists when this
        // runs.
        mFilterValueView.setOnFilterApplyListener(mOnFilterApplyListener);
    }

    /**
     * Values confirmed in the list go back to the settings view for that category, and the top
     * page is shown again.
     */
    private OnFilterApplyListener mOnFilterApplyListener = new OnFilterApplyListener() {
        @Override
        public void onApply(long categoryId, ActiveFilters filters) {
            mSlidingView.openTopPanel();
            mFilterSettingsView.onFiltersChanged(categoryId, filters);
        }
    };

    public void addPanelSlideListener(SlidingPanelView.SlidingPanelListener listener) {
        this.mSlidingPanelListeners.add(listener);
    }

    public void removePanelSlideListener(SlidingPanelView.SlidingPanelListener listener) {
        this.mSlidingPanelListeners.remove(listener);
    }

    /**
     * Relays the panel view's callbacks to every registered listener.
     */
    @Override
    public void onPanelOpen(boolean isOpen) {
        for (SlidingPanelView.SlidingPanelListener listener : mSlidingPanelListeners) {
            listener.onPanelOpen(isOpen);
        }
    }

    @Override
    public void onPanelClose(boolean isOpen) {
        for (SlidingPanelView.SlidingPanelListener listener : mSlidingPanelListeners) {
            listener.onPanelClose(isOpen);
        }
    }

    /**
     * The flag picks the side: true anchors the filter view at the end edge, false at the start,
     * and the panel view receives it before opening or closing.
     */
    public void toggleFilterPanel(boolean typeOfParentCategory) {
        ((FrameLayout.LayoutParams) mSlidingView.getLayoutParams()).gravity = typeOfParentCategory ? Gravity.END : Gravity.START;
        mSlidingPanelView.setTypeOfParentCategory(typeOfParentCategory);
        if (isFilterPanelOpen()) {
            closeFilterPanel();
        } else {
            openFilterPanel();
        }
    }

    public boolean isFilterPanelOpen() {
        return mSlidingPanelView != null && mSlidingPanelView.isPanelOpen();
    }

    public void openFilterPanel() {
        // Refreshes the settings view only when it already holds active filters.
        if (mFilterSettingsView.getActiveFilters() != null) {
            mFilterSettingsView.onFiltersChanged();
        }
        mSlidingPanelView.openPanel();
    }

    public void closeFilterPanel() {
        // Resets to the top page first, so the next open starts at the filter list rather than a
        // value list.
        if (!mSlidingView.isTopPanelOpen()) {
            mSlidingView.openTopPanel();
        }
        mSlidingPanelView.closePanel();
    }

    public void reloadFilterSettings(long categoryId, ActiveFilters activeFilters) {
        mFilterSettingsView.reload(categoryId, activeFilters);
    }

    public void clearFilters() {
        mFilterSettingsView.clearFilters();
    }

}
