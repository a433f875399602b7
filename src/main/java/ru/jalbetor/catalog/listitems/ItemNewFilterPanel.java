/*
 * Draws the sort and filter bar above a category list and handles its clicks. With no active
 * filters, the bar shows sort, filter and an optional list-mode switch. Otherwise it shows a
 * one-line summary of the filters and an expandable full list, whose height this object animates
 * as its own TypeEvaluator. Sort clicks open a popup in the fragment's left or right container,
 * found by walking up from the clicked view, and pass the choice to the fragment. Filter clicks
 * toggle the activity's side panel on landscape tablets, or start FilterSettingsActivity with a
 * left- or right-specific request code. mFullFitersPanel is set only in fillFiltersPanel, so
 * expanding and collapsing depend on an earlier bind with active filters.
 */
package ru.jalbetor.catalog.listitems;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.Map;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.FilterSettingsActivity;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.fragments.FragmentCategory;
import ru.jalbetor.catalog.model.Filter;
import ru.jalbetor.catalog.model.Value;
import ru.jalbetor.catalog.utils.ActiveFilters;
import ru.jalbetor.catalog.utils.Const;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.ComparePanelRelativeLayout;
import ru.jalbetor.catalog.wigets.TextView;

public class ItemNewFilterPanel implements ShowListItem, View.OnClickListener,
        TypeEvaluator<Integer> {

    private final FragmentCategory mFragment;
    /**
     * The constructor replaces null with an empty ActiveFilters. setActiveFilters stores its
     * argument as given and getView calls isEmpty on it, so callers must pass non-null.
     */
    private ActiveFilters mActiveFilters;

    private boolean mIsSortVisible;
    private boolean mIsFilterVisible;
    private boolean mIsListStateSwitcherVisible;

    private long mCategoryId;

    //@formatter:off
    private ComparePanelRelativeLayout mFullFitersPanel;
    /**
     * isListMode and listener are applied to the checkbox only while the switcher is enabled.
     */
    private boolean isListMode;
    private CompoundButton.OnCheckedChangeListener listener;

    public interface OnResetFilterListener {
        void onResetFilter(boolean isLeft);
    }
    //@formatter:on

    public ItemNewFilterPanel(FragmentCategory fragment, long categoryId, ActiveFilters activeFilters) {
        this.mCategoryId = categoryId;
        this.mFragment = fragment;
        this.mActiveFilters = activeFilters == null ? new ActiveFilters() : activeFilters;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(long categoryId) {
        mCategoryId = categoryId;
    }

    public void setActiveFilters(ActiveFilters activeFilters) {
        mActiveFilters = activeFilters;
    }

    public void setTypeOfDisplay(boolean isSortVisible, boolean isFilterVisible) {
        mIsSortVisible = isSortVisible;
        mIsFilterVisible = isFilterVisible;
    }

    public void enableListStateSwitcher(boolean isListMode, CompoundButton.OnCheckedChangeListener listener) {
        this.isListMode = isListMode;
        this.mIsListStateSwitcherVisible = true;
        this.listener = listener;
    }

    public void disableListStateSwitcher() {
        this.isListMode = false;
        this.mIsListStateSwitcherVisible = false;
        this.listener = null;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getViewType() {
        return ITEM_FILTER;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // There is no ViewHolder, so every bind looks the views up again.
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.layout_new_filter_panel, parent, false);
        } else {
            view = convertView;
        }

        View leftContainer = view.findViewById(R.id.buttons);
        View rightContainer = view.findViewById(R.id.panel);

        // The button group and the active-filter panel are never shown together.
        if (!mActiveFilters.isEmpty()) {
            leftContainer.setVisibility(View.GONE);
            rightContainer.setVisibility(View.VISIBLE);
            fillFiltersPanel((ViewGroup) rightContainer, inflater);
        } else {
            leftContainer.setVisibility(View.VISIBLE);
            rightContainer.setVisibility(View.GONE);
        }

        View btnSort = view.findViewById(R.id.sort);
        View btnFilter = view.findViewById(R.id.filters);
        CompoundButton checkBox = view.findViewById(R.id.check_box);
        // Hidden buttons lose their listener, so a reused view cannot fire them.
        if (mIsSortVisible) {
            btnSort.setVisibility(View.VISIBLE);
            btnSort.setOnClickListener(this);
        } else {
            btnSort.setVisibility(View.GONE);
            btnSort.setOnClickListener(null);
        }
        if (mIsFilterVisible) {
            btnFilter.setVisibility(View.VISIBLE);
            btnFilter.setOnClickListener(this);
        } else {
            btnFilter.setVisibility(View.GONE);
            btnFilter.setOnClickListener(null);
        }

        if (mIsListStateSwitcherVisible) {
            // The checked state is set before the new listener is attached, so that listener is
            // not called for this initial set.
            checkBox.setChecked(isListMode);
            checkBox.setOnCheckedChangeListener(listener);
        }
        checkBox.setVisibility(mIsListStateSwitcherVisible ? View.VISIBLE : View.GONE);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The hosting activity is cast to MainActivity, so this item works only inside it.
        MainActivity mainActivity = ((MainActivity) Utils.getActivity(v));

        // Only the three sort-choice cases use these icons. They expect the icons to be siblings
        // of the clicked choice.
        View parentView = (View) v.getParent();
        View arrowUp = parentView.findViewById(R.id.sort_icon_ascending);
        View arrowDw = parentView.findViewById(R.id.sort_icon_descending);

        switch (v.getId()) {
            case R.id.sort: {
                sortClick(v);
            }
            break;

            case R.id.filters:
            case R.id.panel_lite:
            case R.id.panel_full: {
                // On landscape tablets, the side panel is reloaded with the current category and
                // filters only when it is closed, then toggled.
                if (Utils.isTablet() && Utils.isLand()) {
                    if (!mainActivity.isFilterPanelOpen()) {
                        mainActivity.reloadFilterSettings(mCategoryId, mActiveFilters);
                    }
                    mainActivity.toggleFilterPanel(isLeftAligned(v));
                } else {
                    Intent activity = FilterSettingsActivity.createIntent(mainActivity, mCategoryId, mActiveFilters);
                    // The request code records which side was tapped, so the result can be applied
                    // to the matching container.
                    mFragment.startActivityForResult(activity, isLeftAligned(v) ? FragmentCategory.REQUEST_CODE_FILTER_LEFT : FragmentCategory.REQUEST_CODE_FILTER_RIGHT);
                    mainActivity.overridePendingTransition(R.anim.activity_filter_open_enter, R.anim.activity_filter_open_exit);
                }
            }
            break;

            case R.id.btn_filter_menu_remove: {
                mFragment.onResetFilter(isLeftAligned(v));
            }
            break;

            case R.id.btn_filter_menu_up: {
                closeFullFilterPanel();
            }
            break;

            case R.id.btn_filter_menu_down: {
                openFullFilterPanel();
            }
            break;

            case R.id.sort_ascending: {
                // Choosing ascending clears descending and toggles ascending, so tapping it twice
                // leaves neither icon selected. The fragment then handles the same view, and the
                // popup closes.
                arrowDw.setSelected(false);
                arrowUp.setSelected(!arrowUp.isSelected());
                mFragment.onClick(v);
                closeSortPanel(v);
            }
            break;
            case R.id.sort_descending: {
                arrowUp.setSelected(false);
                arrowDw.setSelected(!arrowDw.isSelected());
                mFragment.onClick(v);
                closeSortPanel(v);
            }
            break;
            case R.id.sort_undefined: {
                arrowUp.setSelected(false);
                arrowDw.setSelected(false);
                mFragment.onClick(v);
                closeSortPanel(v);
            }
            break;


        }
    }

    /**
     * The popup sits in the fragment's left or right container, not in the list row, so it is
     * looked up from the fragment's root view.
     */
    private void sortClick(View v) {
        boolean left = isLeftAligned(v);
        final MainActivity activity = (MainActivity) v.getContext();
        View mainView = mFragment.getView();
        // Without a fragment view, for example after it is destroyed, the click does nothing.
        if(mainView == null) {
            return;
        }
        View buttonContainer;
        if (left) {
            buttonContainer = mainView.findViewById(R.id.left_container);
        } else {
            buttonContainer = mainView.findViewById(R.id.right_container);
        }
        final View popup = buttonContainer.findViewById(R.id.dynamic_sort_panel);
        final View arrowUp = popup.findViewById(R.id.sort_ascending);
        final View arrowDw = popup.findViewById(R.id.sort_descending);
        final View arrowNo = popup.findViewById(R.id.sort_undefined);

        int[] absPos = new int[2];
        int[] btnContainerPos = new int[2];
        v.getLocationOnScreen(absPos);
        buttonContainer.getLocationOnScreen(btnContainerPos);

        int shortAnimTime = activity.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        int padding = (int) activity.getResources().getDimension(R.dimen.activity_vertical_margin);
        // Top padding lines the popup up with the tapped button. For example, a button at screen y
        // 300, a container at y 100 and a margin of 16 give 216 pixels.
        int leftPadding = absPos[1] - btnContainerPos[1] + padding;
        popup.setVisibility(View.VISIBLE);
        popup.setPadding(0, leftPadding, 0, 0);
        // Clearing the listener drops the hide-on-end listener left by closeSortPanel, which would
        // otherwise make the popup GONE when this fade-in ends.
        popup.animate().alpha(1f).setDuration(shortAnimTime).setListener(null);

        // Icons are seeded from the fragment's current sort only when neither is selected.
        // Otherwise the selection from an earlier use of the popup is kept.
        if (!arrowUp.isSelected() && !arrowDw.isSelected()) {
            arrowUp.setSelected(mFragment.isSortByAscending(left));
            arrowDw.setSelected(mFragment.isSortByDescending(left));
        }

        // Tapping the popup background closes it.
        popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemNewFilterPanel.this.closeSortPanel(v);
            }
        });

        // The choice clicks come back to onClick, which updates the icons and notifies the
        // fragment.
        arrowUp.setOnClickListener(this);
        arrowDw.setOnClickListener(this);
        arrowNo.setOnClickListener(this);
    }

    private void closeSortPanel(View v) {
        final MainActivity activity = (MainActivity) v.getContext();
        View mainView = mFragment.getView();
        if(mainView == null) {
            return;
        }

        View parent = (isLeftAligned(v) ? mainView.findViewById(R.id.left_container) : mainView.findViewById(R.id.right_container));
        final View popup = parent.findViewById(R.id.dynamic_sort_panel);

        int shortAnimTime = activity.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        // The popup fades to transparent and becomes GONE only once the fade ends.
        popup.animate().alpha(0f).setDuration(shortAnimTime).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                popup.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The walk starts at the parent and climbs until it reaches a view with either container id.
     * The view must lie inside one of them, or the walk runs past the view tree and fails.
     */
    private boolean isLeftAligned(View view) {
        int id = -1;
        while (id != R.id.left_container && id != R.id.right_container) {
            view = (View) view.getParent();
            id = view.getId();
        }

        return id == R.id.left_container;
    }

    private void fillFiltersPanel(ViewGroup f, LayoutInflater inflater) {
        ViewGroup panelLite = f.findViewById(R.id.panel_lite);
        mFullFitersPanel = f.findViewById(R.id.panel_full);

        // The full list is collapsed to zero height on every bind.
        mFullFitersPanel.setMaxH(0);

        panelLite.setOnClickListener(this);
        mFullFitersPanel.setOnClickListener(this);

        panelLite.findViewById(R.id.btn_filter_menu_down).setOnClickListener(this);
        mFullFitersPanel.findViewById(R.id.btn_filter_menu_up).setOnClickListener(this);
        mFullFitersPanel.findViewById(R.id.btn_filter_menu_remove).setOnClickListener(this);

        TextView filtersString = panelLite.findViewById(R.id.filters_string);
        ViewGroup rows = mFullFitersPanel.findViewById(R.id.filters_list);

        // Rows are cleared because the panel view may be reused with other filters.
        rows.removeAllViews();

        final StringBuilder oneLineString = new StringBuilder();
        final String format = " - ";

        // Entries with a null or empty value array are skipped, and commas go only between
        // included entries. For example, A:[x], B:[], C:[y,z] gives "A - x, C - y, z".
        boolean isFirst = true;
        for (Map.Entry<Filter, Value[]> setG : mActiveFilters.getMap().entrySet()) {
            if (setG.getValue() != null && setG.getValue().length > 0) {

                if (!isFirst) {
                    oneLineString.append(", ");
                } else {
                    isFirst = false;
                }

                String name = setG.getKey().getName();
                String value = getFormattedValue(setG.getKey(), setG.getValue());

                oneLineString.append(name).append(format).append(value);
                View row = inflater.inflate(R.layout.layout_new_filter_row, rows, false);
                ((TextView) row.findViewById(R.id.name)).setText(name);
                ((TextView) row.findViewById(R.id.value)).setText(value);

                rows.addView(row);
            }
        }
        filtersString.setText(oneLineString.toString());
    }

    /**
     * values must be non-empty, because the trailing delimiter is cut by length and an empty
     * builder gives a negative start. A range filter joins with " - ", so [10, 50] gives "10 -
     * 50".
     */
    private String getFormattedValue(Filter f, Value[] values) {
        StringBuilder value = new StringBuilder();
        String delimeter = f.isRange() ? " - " : ", ";
        for (Value v : values) {
            value.append(v.name).append(delimeter);
        }
        //удаляем разделитель
        int len = value.length();
        value.delete(len - delimeter.length(), len);
        return value.toString().trim();
    }

    private void openFullFilterPanel() {
        // Animates the maximum height from zero to the measured full height. Each frame goes
        // through evaluate.
        int measuredH = mFullFitersPanel.getMeasuredH();
        ValueAnimator colorAnimation = ValueAnimator.ofObject(this, 0, measuredH);
        colorAnimation.setDuration(Const.ANIMATION_TIME);
        colorAnimation.start();
    }

    private void closeFullFilterPanel() {
        int measuredH = mFullFitersPanel.getMeasuredH();
        // The same animation run in reverse, from the measured height back to zero.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(this, measuredH, 0);
        colorAnimation.setDuration(Const.ANIMATION_TIME);
        colorAnimation.start();
    }

    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        // Linear interpolation, so fraction 0.5 from 0 to 240 gives 120. Each frame applies the
        // value as the panel's max height and requests layout.
        int max = (int) (startValue + fraction * (endValue - startValue));
        mFullFitersPanel.setMaxH(max);
        mFullFitersPanel.requestLayout();
        return max;
    }


}
