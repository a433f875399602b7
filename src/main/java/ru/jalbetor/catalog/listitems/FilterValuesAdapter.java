/*
 * Lists a filter's possible values as rows, each with a check box and name, and tracks which
 * values are selected. setData supplies the rows, and the constructor supplies the initial
 * selection. A row tap recomputes the selection in a SparseArray keyed by numeric value id,
 * redraws the list, and for binary filters reports the new selection at once. For other filters
 * the caller reads the selection from getValues.
 */
package ru.jalbetor.catalog.listitems;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.Filter;
import ru.jalbetor.catalog.model.Value;
import ru.jalbetor.catalog.wigets.TextView;

public class FilterValuesAdapter extends BaseAdapter {

    private final Filter mFilter;
    private final FilterValuesChangeListener mFilterValueChangeListener;

    /**
     * Rows currently displayed; null until setData is called, and getCount then returns 0.
     */
    private Value[] mData;
    /**
     * Current selection. It is replaced by a new array on each tap, so earlier references from
     * getValues are not updated.
     */
    private Value[] mValues;

    class ViewHolder {
        private TextView nameView;
        private CheckBox checkBox;

        public ViewHolder(View view) {
            nameView = view.findViewById(R.id.value_name);
            checkBox = view.findViewById(R.id.checkBox);
        }
    }

    /**
     * Row ids are just positions, so they do not follow values if the data changes order.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public FilterValuesAdapter(FilterValuesChangeListener filterValueChangeListener, Filter filter,
                               Value[] values) {
        this.mFilterValueChangeListener = filterValueChangeListener;
        this.mFilter = filter;
        this.mValues = values;
    }

    public void setData(Value[] data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData != null ? mData.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData != null ? mData[position] : null;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.layout_filter_value, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Selection is matched by value name, not by id; a value whose name is null never shows as
        // checked.
        holder.checkBox.setChecked(arrayContains(mValues, mData[position]));
        holder.nameView.setText(mData[position].name);

        // Inactive values are drawn at quarter opacity but stay clickable.
        float alpha = mData[position].isActive ? 1.0f : 0.25f;
        holder.nameView.setAlpha(alpha);
        holder.checkBox.setAlpha(alpha);

        // A new listener is attached on every bind, capturing this row's position and holder.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Value value = mData[position];
                // The new state is the inverse of what the check box shows now; the box itself is
                // redrawn by notifyDataSetChanged.
                boolean selected = !holder.checkBox.isChecked();

                // Keyed by the integer id, so duplicate ids collapse into one entry. A non-numeric
                // id throws NumberFormatException here.
                SparseArray<Value> valueSparseArray = new SparseArray<Value>();
                if (mValues != null) {
                    for (Value selectedValue : mValues) {
                        valueSparseArray.put(Integer.parseInt(selectedValue.id), selectedValue);
                    }
                }

                if (selected) {
                    //сперва если выбранный фильтр бинарный, очищаем SparseArray
                    if (mFilter.isBinary()) {
                        // A binary filter keeps at most one value. Selecting id 5 while id 3 is
                        // selected leaves only 5.
                        valueSparseArray.clear();
                    }
                    //добавляем в массив выбранный элемент
                    valueSparseArray.put(Integer.parseInt(value.id), value);
                } else {
                    valueSparseArray.remove(Integer.parseInt(value.id));
                }

                //Переносим из SparseArray значения в массив
                mValues = new Value[valueSparseArray.size()];
                for (int i = 0; i < mValues.length; i++) {
                    mValues[i] = valueSparseArray.get(valueSparseArray.keyAt(i));
                }
                notifyDataSetChanged();

                //если фильтр бинарный, Фильтр активируется сразу
                if (mFilter.isBinary()) {
                    // Non-binary filters only update mValues; the listener is not called for them.
                    mFilterValueChangeListener.apply(mValues);
                }
            }
        });

        return convertView;
    }

    /**
     * Returns false when either argument is null; otherwise compares names with equals.
     */
    private boolean arrayContains(Value[] array, Value item) {
        if (array != null && item != null) {
            for (Value value : array) {
                if (value.name != null && value.name.equals(item.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public Value[] getValues() {
        return mValues;
    }

    /**
     * Receives the selected values, which may be an empty array.
     */
    public interface FilterValuesChangeListener {
        void apply(Value[] values);
    }
}
