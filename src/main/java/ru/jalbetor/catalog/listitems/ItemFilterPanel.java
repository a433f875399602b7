/*
 * Shows a list row that sums up the active catalog filters, with an expandable detail block, a
 * reset button and a way into the filter settings screen. getView creates or reuses a ViewHolder,
 * and invalidateViews then rebuilds the summary text, the detail rows and the button states from
 * mActiveFilters. Opening and closing animate the detail block's max height through the ViewHolder
 * itself, which acts as the animator's TypeEvaluator. The open state lives in the outer item, so
 * it survives view recycling, and only the first getView closes the panel. Reset taps go to the
 * hosting fragment, which must implement OnResetFilterListener; taps on the title or summary start
 * FilterSettingsActivity for a result.
 */
package ru.jalbetor.catalog.listitems;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.Map;
import java.util.Set;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.FilterSettingsActivity;
import ru.jalbetor.catalog.model.Filter;
import ru.jalbetor.catalog.model.Value;
import ru.jalbetor.catalog.utils.ActiveFilters;
import ru.jalbetor.catalog.utils.Const;
import ru.jalbetor.catalog.wigets.ComparePanelRelativeLayout;
import ru.jalbetor.catalog.wigets.TextView;

public class ItemFilterPanel implements ShowListItem, View.OnClickListener {
    /**
     * The constructor puts in an empty ActiveFilters when given null.
     */
    private ActiveFilters mActiveFilters;
    private long mCategoryId;
    /**
     * Open state kept on the item, not the view holder, so a recycled view gets the same state
     * back.
     */
    private boolean mIsOpened;
    /**
     * Makes the first getView collapse the panel once; later calls leave its state alone.
     */
    private boolean isFirstTime = true;
    private Fragment mFragment;
    private OnResetFilterListener mOnResetFilterListener;
    /**
     * The holder from the latest getView; onClick uses it to collapse the panel.
     */
    private ViewHolder holder;

    public ItemFilterPanel(Fragment fragment, long categoryId, ActiveFilters activeFilters) {
        this.mActiveFilters = activeFilters != null ? activeFilters : new ActiveFilters();
        this.mCategoryId = categoryId;
        this.mFragment = fragment;
        try {
            // The fragment has to implement OnResetFilterListener; otherwise construction fails
            // with a ClassCastException naming it.
            mOnResetFilterListener = (OnResetFilterListener) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString()
                    + " must implement OnResetFilterListener");
        }
    }

    public ActiveFilters getActiveFilters() {
        return mActiveFilters;
    }

    public void setActiveFilters(ActiveFilters activeFilters) {
        this.mActiveFilters = activeFilters;
    }

    /**
     * Joins value names with " - " for range filters and ", " for others. Values {10, 20} on a
     * range filter give "10 - 20"; {red, blue} on a list filter give "red, blue". Null or empty
     * values give "".
     */
    private String getFormattedValue(Filter filter, Value[] values) {
        StringBuilder builder = new StringBuilder();
        String delimeter = filter.isRange() ? " - " : ", ";

        if (values != null && values.length > 0) {
            for (Value v : values) {
                builder.append(v.name).append(delimeter);
            }
            // Removes the delimiter added after the last value.
            builder.delete(builder.length() - delimeter.length(), builder.length());
        }

        return builder.toString().trim();
    }

    /**
     * Also the TypeEvaluator for the open/close animations, so that each animation frame sets the
     * detail block's height.
     */
    private class ViewHolder implements TypeEvaluator<Integer> {
        private View filterTitle;
        private TextView activeFiltersView;
        private View activeFiltersLayout;
        private ImageButton btnResetFilter;
        private ImageButton btnMenuDownFilter;
        private ComparePanelRelativeLayout containerDetailContainer;
        private LinearLayout container;
        private LayoutInflater inflater;

        public ViewHolder(View view) {
            inflater = LayoutInflater.from(view.getContext());
            filterTitle = view.findViewById(R.id.filter);
            activeFiltersLayout = view.findViewById(R.id.active_filters_layout);
            activeFiltersView = view.findViewById(R.id.active_filters);
            btnResetFilter = view.findViewById(R.id.btn_reset_filter);
            btnMenuDownFilter = view.findViewById(R.id.btn_filter_menu_down);
            containerDetailContainer = view.findViewById(R.id.filter_detail_container);
            container = view.findViewById(R.id.container);
        }

        private void invalidateViews(View.OnClickListener listener) {
            // Null means no filter has values; then only the plain title shows, and INVISIBLE
            // keeps the row's layout size.
            final String labelAllText = buildFilterString();

            filterTitle.setVisibility(labelAllText == null ? View.VISIBLE : View.INVISIBLE);
            activeFiltersLayout.setVisibility(labelAllText != null ? View.VISIBLE : View.INVISIBLE);
            btnResetFilter.setVisibility(labelAllText != null ? View.VISIBLE : View.INVISIBLE);
            // Replaces the listener set in getView: the panel collapses first, then the outer
            // onClick runs the reset case.
            btnResetFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOpened()) closePanel();
                    activeFiltersView.setVisibility(View.VISIBLE);
                    if (listener == null) return;
                    listener.onClick(v);
                }
            });
            btnMenuDownFilter.setVisibility(labelAllText != null ? View.VISIBLE : View.INVISIBLE);

            activeFiltersView.setText(labelAllText);
            // This also replaces the outer listener set in getView, so the arrow button only
            // toggles the panel.
            btnMenuDownFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggle();
                }
            });
            activeFiltersView.setVisibility(isOpened() ? View.GONE : View.VISIBLE);
            // Sets the block's height straight to match the stored state, with no animation.
            containerDetailContainer.setMaxH(isOpened() ? containerDetailContainer.getMeasuredH(): 0);
            fillFilterDetail(inflater);
        }

        @Override
        public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
            // Plain linear interpolation: from 0 to 300 at fraction 0.5 gives 150. Setting the max
            // height and requesting layout here is what makes the block grow or shrink frame by
            // frame.
            int mValue = (int) (startValue + fraction * (endValue - startValue));
            containerDetailContainer.setMaxH(mValue);
            containerDetailContainer.requestLayout();

            return mValue;
        }

        private void toggle() {
            if (isOpened()) closePanel();
            else openPanel();
        }

        private void openPanel() {
            openPanel(Const.ANIMATION_TIME);
        }

        private void openPanel(long duration) {
            // The state flips at once, before the animation runs, so isOpened already reports the
            // new state while the block is still moving.
            mIsOpened = true;
            activeFiltersView.setVisibility(View.GONE);
            int height = containerDetailContainer.getMeasuredH();
            ValueAnimator animator  = ValueAnimator.ofObject(this, 0, height);
            animator.setDuration(duration);
            animator.start();
        }

        private void closePanel() {
            closePanel(Const.ANIMATION_TIME);
        }

        private void closePanel(long duration) {
            mIsOpened = false;
            activeFiltersView.setVisibility(View.VISIBLE);
            // Runs from the block's full measured height down to 0.
            ValueAnimator animator = ValueAnimator.ofObject(this, containerDetailContainer.getMeasuredH(), 0);
            animator.setDuration(duration);
            animator.start();
        }

        private boolean isOpened() {
            return mIsOpened;
        }

        /**
         * Gives "name - values" entries joined by ", " in the map's key order, such as "Color -
         * red, blue, Size - 10 - 20". Binary filters show only their first value. Filters with no
         * values are skipped, and null is returned when nothing is left.
         */
        private String buildFilterString() {
            Map<Filter, Value[]> map = mActiveFilters.getMap();
            int size = map != null ? map.size() : 0;
            if (size == 0) return null;

            StringBuilder resultStr = new StringBuilder();
            Set<Filter> keys = map.keySet();
            for (Filter key : keys) {
                Value[] values = map.get(key);
                if (values == null || values.length <= 0) continue;

                if (key.isBinary()) {
                    resultStr.append(key.name).append(" - ");
                    resultStr.append(values[0].name);
                } else {
                    resultStr.append(key.name).append(" - ");
                    resultStr.append(getFormattedValue(key, values));
                }
                resultStr.append(", ");
            }

            if (resultStr.length() > 0) {
                String resultStr1 = resultStr.toString();
                // Cuts the ", " left after the last entry.
                resultStr1 = resultStr1.substring(0, resultStr1.length() - 2);
                return resultStr1;
            } else {
                return null;
            }
        }

        /**
         * Clears the old rows first, so calling this again never leaves duplicates.
         */
        private void fillFilterDetail(LayoutInflater inflater) {
            container.removeAllViews();

            Map<Filter, Value[]> map = mActiveFilters.getMap();

            int size = map != null ? map.size() : 0;
            if (size == 0) return;
            Set<Filter> keys = map.keySet();
            for (Filter key : keys) {
                String formattedValue = getFormattedValue(key, map.get(key));

                if (TextUtils.isEmpty(formattedValue)) continue;

                // This local shadows the container field; the row is added to the field through
                // this.container.
                LinearLayout container = (LinearLayout)inflater.inflate(R.layout.layout_filter_detail, null);
                TextView filterName = container.findViewById(R.id.filter_name);
                TextView filterInfo = container.findViewById(R.id.filter_info);

                filterName.setText(key.name);
                filterInfo.setText(formattedValue);

                this.container.addView(container);
            }
        }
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
    public View getView(LayoutInflater inflater, View convertView, ViewGroup container) {

        if (convertView == null) {
            // The ViewHolder goes in the tag so that a recycled view gets it back in the else
            // branch.
            convertView = inflater.inflate(R.layout.layout_filter_panel, null);
            convertView.setTag(holder = new ViewHolder(convertView));
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All three get this listener, but invalidateViews then replaces the ones on the reset and
        // arrow buttons.
        holder.filterTitle.setOnClickListener(this);
        holder.activeFiltersLayout.setOnClickListener(this);
        holder.btnMenuDownFilter.setOnClickListener(this);
        holder.btnResetFilter.setTag(holder);

        holder.invalidateViews(this);

        // Closes the panel with its animation only on the first call.
        if (isFirstTime) {
            holder.closePanel();
            isFirstTime = false;
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset_filter:
                // Reached through the wrapper listener that invalidateViews puts on the reset
                // button.
                mOnResetFilterListener.onResetFilter();
                break;
            case R.id.active_filters_layout:
            case R.id.filter:
                // Collapses the panel before leaving for the settings screen.
                if (holder.isOpened()) holder.toggle();

                Context context = v.getContext();
                // Request code 1 sends the result back to the fragment's onActivityResult.
                Intent intent = FilterSettingsActivity.createIntent(context, mCategoryId, mActiveFilters);
                mFragment.startActivityForResult(intent, 1);
                ((Activity)context).overridePendingTransition(R.anim.activity_filter_open_enter, R.anim.activity_filter_open_exit);
                break;
            default:
                break;
        }
    }

    /**
     * Lets the hosting fragment clear the filters when the reset button is tapped.
     */
    public interface OnResetFilterListener {
        public void onResetFilter();
    }
}
