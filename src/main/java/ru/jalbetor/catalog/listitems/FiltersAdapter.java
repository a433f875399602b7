/*
 * Turns a list of FilterItem records into typed list rows for a filter settings panel, and adds an
 * expand/collapse button at the end. Each row reads and writes the current selection through
 * FilterSettingsListener.getActiveFilters and calls onFiltersChanged after a change. Plain rows
 * either toggle a binary filter in place or ask the listener to open a value picker. Range and
 * price rows edit min/max values with a seek bar. Each row class reports a fixed view type and a
 * fixed id.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.Filter;
import ru.jalbetor.catalog.model.FilterItem;
import ru.jalbetor.catalog.model.Value;
import ru.jalbetor.catalog.utils.ActiveFilters;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.RangeSeekBar;
import ru.jalbetor.catalog.wigets.TextView;

public class FiltersAdapter extends ShowListAdapter {

    /**
     * Callbacks the rows use to open value pickers, reach the shared active-filter state, report
     * changes, rebuild the list and get the category.
     */
    public interface FilterSettingsListener {
        void startValueFragment(Filter filter, Value[] selectedValues);

        void startRangeValueFragment(Filter filter, Value[] selectedValues);

        ActiveFilters getActiveFilters();

        void onFiltersChanged();

        void recreateListOfFilterItems();

        long getCategoryId();
    }

    public FiltersAdapter(LayoutInflater layoutInflater, List<ShowListItem> showListItems) {
        super(layoutInflater, showListItems);
    }

    /**
     * Only the first header is flagged as first. Item types other than the four handled are
     * skipped. The button row is added only when at least one row was built, and it receives
     * isExtended as its flag.
     */
    public void setData(FilterSettingsListener settingsListener, List<FilterItem> filterItems,
                        boolean isExtended) {
        boolean isHeaderAvailable = true;
        List<ShowListItem> showListItems = new ArrayList<ShowListItem>();
        for (FilterItem item : filterItems) {
            switch (item.getType()) {
                case FilterItem.HEADER:
                    HeaderItem headerItem = new HeaderItem(item.getName(), isHeaderAvailable);
                    showListItems.add(headerItem);
                    isHeaderAvailable = false;
                    break;
                case FilterItem.ITEM:
                    Item simpleItem = new Item(settingsListener, (Filter) item);
                    showListItems.add(simpleItem);
                    break;
                case FilterItem.ITEM_PRICE:
                    PriceItem priceItem = new PriceItem(settingsListener, (Filter) item);
                    showListItems.add(priceItem);
                    break;
                case FilterItem.ITEM_RANGE:
                    RangeItem rangeItem = new RangeItem(settingsListener, (Filter) item);
                    showListItems.add(rangeItem);
                    break;
            }
        }
        if (showListItems.size() > 0) {
            ButtonItem buttonItem = new ButtonItem(isExtended, settingsListener);
            showListItems.add(buttonItem);
        }
        setData(showListItems, false);
    }

    public class HeaderItem implements ShowListItem {

        private final String title;
        private final boolean isFirst;

        public HeaderItem(String title, boolean isFirst) {
            this.title = title;
            this.isFirst = isFirst;

        }

        /**
         * View types used here are 0 for header, 1 for item, 2 for price, 3 for button and 4 for
         * range, so recycled views match their row class.
         */
        @Override
        public int getViewType() {
            return 0;
        }

        @Override
        public View getView(LayoutInflater layoutInflater, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_filter_header_item, parent,
                        false);
                holder = new ViewHolder(convertView);
            } else {
                // The holder constructor stores itself as the view's tag, so reused views already
                // carry it.
                holder = (ViewHolder) convertView.getTag();
            }
            holder.fill(title, isFirst);
            return convertView;
        }

        private class ViewHolder {

            View divider;
            View convertView;
            TextView textView;

            public ViewHolder(View convertView) {
                this.convertView = convertView;
                this.divider = convertView.findViewById(R.id.divider);
                this.textView = convertView.findViewById(R.id.filter_title);
                this.convertView.setTag(this);
            }

            /**
             * The first header has no divider. It gets top and bottom padding, except on a tablet
             * in landscape where only bottom padding is used. Later headers always show the
             * divider and get both paddings.
             */
            public void fill(String text, boolean isFirst) {
                int verticalPadding = (int) convertView.getContext().getResources()
                        .getDimension(R.dimen.menu_item_vertical_margin);
                if (isFirst) {
                    //на планшете в альбомной ориентации только нижний отступ,
                    //иначе отступ сверху и снизу от Header'а
                    if (Utils.isTablet() && Utils.isLand()) {
                        convertView.setPadding(0, 0, 0, verticalPadding);
                    } else {
                        convertView.setPadding(0, verticalPadding, 0, verticalPadding);
                    }
                    divider.setVisibility(View.GONE);
                } else {
                    convertView.setPadding(0, verticalPadding, 0, verticalPadding);
                    divider.setVisibility(View.VISIBLE);
                }
                textView.setText(text);
            }
        }

        /**
         * Every header returns the same id, 0; ids here identify the row kind, not the row.
         */
        @Override
        public long getId() {
            return 0;
        }
    }

    public class Item implements ShowListItem {

        private final FilterSettingsListener mFilterSettingsListener;
        private final Filter filter;

        public Item(FilterSettingsListener settingsListener, Filter filter) {
            this.filter = filter;
            this.mFilterSettingsListener = settingsListener;
        }

        @Override
        public int getViewType() {
            return 1;
        }

        @Override
        public View getView(LayoutInflater layoutInflater, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_filter_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Values are read fresh from the shared active filters on every bind, so the row
            // reflects changes made elsewhere.
            final Value[] values = mFilterSettingsListener.getActiveFilters().getFilter(filter);
            final boolean hasValue = values != null && values.length > 0;

            holder.checkBox.setVisibility(filter.isBinary() ? View.VISIBLE : View.GONE);

            if (filter.isBinary()) {
                // The old listener is removed before setChecked, so restoring the recycled box's
                // state does not run the change logic for the wrong filter.
                holder.checkBox.setOnCheckedChangeListener(null); // Убрать Listener

                holder.checkBox.setChecked(hasValue);

                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {

                            // Checking a binary filter whose values are null or empty changes
                            // nothing.
                            if (Utils.isEmpty(filter.values)) {
                                return;
                            }

                            // Stores the value whose name equals "Да", ignoring case, as the
                            // filter's only selection. If several match, each one is stored in
                            // turn, the last one stays, and onFiltersChanged runs once per match.
                            for (int i = 0; i < filter.values.length; i++) {
                                Value value = filter.values[i];
                                if (value.name.equalsIgnoreCase("Да")) {
                                    mFilterSettingsListener.getActiveFilters()
                                            .putFilter(filter, new Value[]{value});
                                    mFilterSettingsListener.onFiltersChanged(); // Уведомить о изменении
                                }
                            }
                        } else {
                            mFilterSettingsListener.getActiveFilters().removeFilter(filter);
                            mFilterSettingsListener.onFiltersChanged(); // Уведомить о изменении
                        }
                    }
                });
            }
            // Tapping a binary row toggles its check box, which triggers the listener above;
            // tapping any other row opens a value picker.
            convertView.setOnClickListener((filter.isBinary()) ? new CheckBoxClickListener(holder.checkBox) : onClickListener);

            // The delete button clears this filter's selection whatever its type.
            holder.imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFilterSettingsListener.getActiveFilters().removeFilter(filter);
                    mFilterSettingsListener.onFiltersChanged(); // Уведомить о изменении
                }
            });

            holder.imageButton.setVisibility(hasValue ? View.VISIBLE : View.GONE);
            // With a selection, the delete button takes the left space; without one, the container
            // is indented by filter_panel_left_margin instead.
            int paddingLeft = hasValue ? 0 : convertView.getContext().getResources()
                    .getDimensionPixelOffset(R.dimen.filter_panel_left_margin);
            holder.container.setPadding(paddingLeft, 0, 0, 0);

            holder.titleView.setText(filter.name);
            holder.valueView.setVisibility(hasValue ? View.VISIBLE : View.GONE);

            // Joins the names with ", ", or with " - " for range filters, then deletes the last
            // two characters. For example, "Red" and "Blue" give "Red, Blue, ", which becomes
            // "Red, Blue".
            if (hasValue) {
                StringBuilder sb = new StringBuilder();
                for (Value value : values) {
                    sb.append(value.name);
                    sb.append(filter.isRange() ? " - " : ", ");
                }
                sb.delete(sb.length() - 2, sb.length());
                holder.valueView.setText(sb.toString());
            }

            // A row is fully opaque when the filter is active, or when it is multi-valued and its
            // values are active; otherwise it is drawn at 0.25.
            float alpha = (filter.isActive || (filter.isMulti() && filter
                    .isValuesActive())) ? 1.0f : 0.25f;

            holder.imageButton.setAlpha(alpha);
            holder.container.setAlpha(alpha);
            holder.checkBox.setAlpha(alpha);

            return convertView;
        }

        /**
         * Reads the selection at tap time, not at bind time, and opens the range picker for range
         * filters or the value picker otherwise.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Value[] values = mFilterSettingsListener.getActiveFilters().getFilter(filter);
                if (filter.isRange()) {
                    mFilterSettingsListener.startRangeValueFragment(filter, values);
                } else {
                    mFilterSettingsListener.startValueFragment(filter, values);
                }
            }
        };

        private class ViewHolder {

            ImageButton imageButton;

            LinearLayout container;
            TextView titleView;
            TextView valueView;
            CheckBox checkBox;

            public ViewHolder(View convertView) {
                this.imageButton = convertView.findViewById(R.id.delete_button);
                this.container = convertView.findViewById(R.id.filter_container);
                this.titleView = convertView.findViewById(R.id.filter_title);
                this.valueView = convertView.findViewById(R.id.filter_value);
                this.checkBox = convertView.findViewById(R.id.check_box);
            }
        }

        private class CheckBoxClickListener implements View.OnClickListener {

            private CheckBox checkBox;

            public CheckBoxClickListener(CheckBox checkBox) {
                this.checkBox = checkBox;
            }

            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        }
        /**
         * Every plain item returns the same id, 1.
         */
        @Override
        public long getId() {
            return 1;
        }
    }

    /**
     * A row with a two-thumb seek bar spanning the filter's min and max. A stored selection holds
     * the chosen bounds as values[0] and values[1], written as name strings.
     */
    private class RangeItem implements ShowListItem {

        private final FilterSettingsListener mFilterSettingsListener;
        private final Filter filter;

        public RangeItem(FilterSettingsListener settingsListener, Filter filter) {
            this.filter = filter;
            this.mFilterSettingsListener = settingsListener;
        }

        @Override
        public int getViewType() {
            return 4;
        }

        @Override
        public View getView(LayoutInflater layoutInflater, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_filter_range, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleView.setText(filter.name);

            Number min = filter.getMinRangeValue();
            Number max = filter.getMaxRangeValue();

            Value[] values = mFilterSettingsListener.getActiveFilters().getFilter(filter);

            // The range is set before the selected values, so the thumbs are placed within the
            // current bounds.
            holder.seekBar.setRangeValues(min, max);

            // Fewer than two stored values means no selection, so the thumbs sit at the ends.
            // Names are parsed as int or double depending on isReal; a non-numeric name throws
            // NumberFormatException.
            if (values != null && values.length >= 2) {
                if (!filter.isReal()) {
                    holder.seekBar.setSelectedMinValue(Integer.parseInt(values[0].name));
                    holder.seekBar.setSelectedMaxValue(Integer.parseInt(values[1].name));
                } else {
                    holder.seekBar.setSelectedMinValue(Double.parseDouble(values[0].name));
                    holder.seekBar.setSelectedMaxValue(Double.parseDouble(values[1].name));
                }
            } else {
                holder.seekBar.setSelectedMinValue(min);
                holder.seekBar.setSelectedMaxValue(max);
            }

            // Each seek bar change replaces the whole selection with two values built from JSON,
            // id 0 for the minimum and id 1 for the maximum, and then notifies the listener.
            holder.seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue,
                                                        Object maxValue) {

                    Value[] values = new Value[2];
                    String min = minValue.toString();
                    String max = maxValue.toString();

                    try {
                        JSONObject json = new JSONObject();
                        json.put("id", 0);
                        json.put("name", min);
                        Value minValueObject = new Value(filter.categoryId, json);

                        json = new JSONObject();
                        json.put("id", 1);
                        json.put("name", max);
                        Value maxValueObject = new Value(filter.categoryId, json);

                        values[0] = minValueObject;
                        values[1] = maxValueObject;

                        mFilterSettingsListener.getActiveFilters().putFilter(filter, values);
                        mFilterSettingsListener.onFiltersChanged();
                    } catch (JSONException e) {
                        // A JSON failure is only logged; the active filters stay unchanged.
                        L.e(e);
                    }
                }
            });

            // Inactive range filters dim the title and the seek bar to 0.25 opacity.
            float alpha = filter.isActive ? 1.0f : 0.25f;
            holder.titleView.setAlpha(alpha);
            holder.seekBar.setCustomAlpha(alpha);

            return convertView;
        }

        @Override
        public long getId() {
            return 4;
        }

        private class ViewHolder {

            TextView titleView;
            RangeSeekBar seekBar;

            public ViewHolder(View convertView) {
                this.titleView = convertView.findViewById(R.id.range_name);
                this.seekBar = convertView.findViewById(R.id.range_seek_bar);
            }
        }
    }

    /**
     * Behaves like a range row but reports view type 2; getId is inherited, so it still returns 4.
     */
    private class PriceItem extends RangeItem {

        public PriceItem(FilterSettingsListener settingsListener, Filter filter) {
            super(settingsListener, filter);
        }

        @Override
        public int getViewType() {
            return 2;
        }
    }

    /**
     * The last row, which toggles between basic and full parameter lists by asking the listener to
     * rebuild the filter items.
     */
    private class ButtonItem implements ShowListItem {

        /**
         * Receives setData's isExtended flag. When true, the row shows the down arrow and the
         * all-parameters label; when false, the up arrow and the basic-parameters label.
         */
        private final boolean mIsBasic;

        private final FilterSettingsListener mFilterSettingsListener;

        public ButtonItem(boolean basic, FilterSettingsListener filterSettingsListener) {
            this.mIsBasic = basic;
            mFilterSettingsListener = filterSettingsListener;
        }

        @Override
        public int getViewType() {
            return 3;
        }

        @Override
        public View getView(LayoutInflater layoutInflater, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_filter_button, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFilterSettingsListener.recreateListOfFilterItems();
                }
            });

            holder.fill(mIsBasic);

            return convertView;
        }

        @Override
        public long getId() {
            return 3;
        }

        private class ViewHolder {

            TextView titleView;
            ImageButton down;
            ImageButton up;

            public ViewHolder(View convertView) {
                this.titleView = convertView.findViewById(R.id.title_view);
                this.down = convertView.findViewById(R.id.down_button);
                this.up = convertView.findViewById(R.id.up_button);
            }

            public void fill(boolean isBasic) {
                if (isBasic) {
                    up.setVisibility(View.GONE);
                    down.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.item_btn_all_params);
                } else {
                    up.setVisibility(View.VISIBLE);
                    down.setVisibility(View.GONE);
                    titleView.setText(R.string.item_btn_basic_params);
                }
            }
        }
    }
}
