/*
 * Edits a numeric range filter through two text fields kept in step with a RangeSeekBar. update()
 * must run first: it stores the category, active filters and filter, seeds the fields and the bar
 * from the filter's bounds, and wires the listeners. Typing moves the bar's thumbs, dragging the
 * bar rewrites the fields, and leaving a field or pressing its editor action pulls the value back
 * into range. apply() turns the two field texts into Values and hands the filters to the listener,
 * which Save and Cancel also reach.
 */
package ru.jalbetor.catalog.wigets.filter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.Filter;
import ru.jalbetor.catalog.model.Value;
import ru.jalbetor.catalog.utils.ActiveFilters;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.RangeSeekBar;
import ru.jalbetor.catalog.wigets.TextView;

public class FilterRangeValueView extends RelativeLayout implements View.OnClickListener {

    /**
     * Category and filters kept by update() for the no-argument apply() and for Cancel.
     */
    private long mCategoryId;
    private ActiveFilters mActiveFilters;
    private Filter mFilter;
    /**
     * Called without a null check by apply() and Cancel, so it must be set before either runs.
     */
    private OnFilterApplyListener mOnFilterApplyListener;

    private EditText minValue;
    private EditText maxValue;
    private RangeSeekBar<Number> seekBar;

    private View mButtonsView;
    private Button mSave;
    private Button mCancel;

    public FilterRangeValueView(Context context) {
        super(context);
        init(context, null);
    }

    public FilterRangeValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FilterRangeValueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.fr_filter_range_value, this, true);

        minValue = findViewById(R.id.value_min);
        maxValue = findViewById(R.id.value_max);
        seekBar = (RangeSeekBar) findViewById(R.id.seek_bar);

        mButtonsView = findViewById(R.id.buttons_view);

        // Save and Cancel are only visible, and so only clickable, when Utils.isTablet() is true.
        mButtonsView.setVisibility(Utils.isTablet() ? VISIBLE : GONE);

        mSave = findViewById(R.id.save);
        mSave.setOnClickListener(this);

        mCancel = findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
    }

    public void update(long categoryId, ActiveFilters activeFilters, Filter filter, Value[] values) {
        mCategoryId = categoryId;
        mActiveFilters = activeFilters;
        mFilter = filter;

        // The watcher is added only after the text is set, so this initial text does not reach the
        // new watcher.
        minValue.setText(String.valueOf(filter.getMinRangeValue()));
        minValue.addTextChangedListener(new MinPriceTextWatcher(seekBar, mFilter.getMinRangeValue()));
        FocusChangeListener l = new FocusChangeListener(true);
        minValue.setOnEditorActionListener(l);
        minValue.setOnFocusChangeListener(l);
        // Focus goes to the min field; its focus listener, already set, puts the cursor at the end
        // of the text.
        minValue.requestFocus();

        maxValue.setText(String.valueOf(mFilter.getMaxRangeValue()));
        maxValue.addTextChangedListener(new MaxPriceTextWatcher(seekBar, mFilter.getMaxRangeValue()));
        l = new FocusChangeListener(false);
        maxValue.setOnEditorActionListener(l);
        maxValue.setOnFocusChangeListener(l);

        TextView minView = findViewById(R.id.min);
        TextView maxView = findViewById(R.id.max);
        minView.setText(String.valueOf(mFilter.getMinRangeValue()));
        maxView.setText(String.valueOf(mFilter.getMaxRangeValue()));
        seekBar.setRangeValues(mFilter.getMinRangeValue(), mFilter.getMaxRangeValue());
        // With notifications while dragging, the fields follow the thumbs live; each setText below
        // in turn fires that field's watcher, which writes the parsed value back to the bar.
        seekBar.setNotifyWhileDragging(true);
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Number>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Number minValue, Number maxValue) {
                if (mFilter.isReal()) {
                    // Real filters show at most one decimal with a '.' separator that the
                    // watchers' Double.valueOf can parse, e.g. 12.345 becomes "12.3" and 5.0
                    // becomes "5".
                    DecimalFormat df = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
                    FilterRangeValueView.this.minValue.setText(df.format(minValue));
                    FilterRangeValueView.this.maxValue.setText(df.format(maxValue));
                } else {
                    FilterRangeValueView.this.minValue.setText(String.valueOf(minValue));
                    FilterRangeValueView.this.maxValue.setText(String.valueOf(maxValue));
                }
            }
        });

        Utils.openKeyboard(minValue);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.save:
                apply();
                break;
            case R.id.cancel:
                // Cancel reports the stored filters as they are, without writing the field values.
                mOnFilterApplyListener.onApply(mCategoryId, mActiveFilters);
                break;
        }
    }

    public void apply() {
        apply(mCategoryId, mActiveFilters);
    }

    /**
     * Stores the raw field texts, not parsed or clamped, as the names of two Values with ids 0
     * (min) and 1 (max); an empty field is stored as an empty name.
     */
    public void apply(long categoryId, ActiveFilters activeFilters) {
        Value[] values = new Value[2];

        String min = minValue.getText().toString();
        String max = maxValue.getText().toString();

        try {
            JSONObject minObject = new JSONObject();
            minObject.put("id", 0);
            minObject.put("name", min);

            Value minV = new Value(categoryId, minObject);

            JSONObject maxObject = new JSONObject();
            maxObject.put("id", 1);
            maxObject.put("name", max);

            Value maxV = new Value(categoryId, maxObject);

            values[0] = minV;
            values[1] = maxV;


            activeFilters.putFilter(mFilter, values);
        } catch (JSONException e) {
            L.e(e);
        }

        // Runs even when the JSON step failed, in which case the filters were not changed.
        mOnFilterApplyListener.onApply(categoryId, activeFilters);
    }

    public void setOnFilterApplyListener(OnFilterApplyListener onFilterApplyListener) {
        mOnFilterApplyListener = onFilterApplyListener;
    }

    /**
     * Pushes each edit into the bar: after every change the trimmed text is parsed as a double and
     * set as the thumb value. Text that fails to parse, such as an empty field or a lone '-',
     * falls back to the filter bound given as defaultValue, so clearing the min field moves its
     * thumb to the filter minimum.
     */
    private abstract class PriceTextWatcher implements TextWatcher {
        protected final RangeSeekBar seekBar;
        private final Number defaultValue;

        public PriceTextWatcher(RangeSeekBar seekBar, Number defaultValue) {
            this.seekBar = seekBar;
            this.defaultValue = defaultValue;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Number value = defaultValue;
            String numberString = s.toString().trim();
            try {
                value = (Number) seekBar.getNumberType().toNumber(Double.valueOf(numberString));
            } catch (Exception e) {
                L.e(e);
            }

            setValue(value);
        }

        protected abstract void setValue(Number value);
    }

    public class MinPriceTextWatcher extends PriceTextWatcher {

        public MinPriceTextWatcher(RangeSeekBar seekBar, Number defaultValue) {
            super(seekBar, defaultValue);
        }

        protected void setValue(Number value) {
            seekBar.setSelectedMinValue(value);
        }
    }

    public class MaxPriceTextWatcher extends PriceTextWatcher {

        public MaxPriceTextWatcher(RangeSeekBar seekBar, Number defaultValue) {
            super(seekBar, defaultValue);
        }

        protected void setValue(Number value) {
            seekBar.setSelectedMaxValue(value);
        }
    }

    /**
     * One instance per field; isMin tells which field, and so which bound and which check, it
     * handles.
     */
    private class FocusChangeListener implements OnFocusChangeListener,
            android.widget.TextView.OnEditorActionListener {

        private final boolean isMin;

        public FocusChangeListener(boolean isMin) {
            this.isMin = isMin;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v instanceof EditText) {
                if (hasFocus) {
                    EditText editText = (EditText) v;
                    // Gaining focus puts the cursor after the last character.
                    editText.setSelection(editText.getText().toString().length());
                } else {
                    setCorrectPricesIfNeeded((EditText) v);
                }
            }
        }

        @Override
        public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
            // Checks this listener's own field rather than v, and returns false so the editor
            // action is not consumed.
            setCorrectPricesIfNeeded(isMin ? minValue : maxValue);
            return false;
        }

        /**
         * A value that passes check() is only ordered against the other field, by copying that
         * field's text; one that fails is reset to the filter's bound. E.g. with bounds 0..100 and
         * a max of "50", a min of "80" becomes "50", a min of "-5" is reset to the filter minimum
         * and a max of "150" to the filter maximum.
         */
        private void setCorrectPricesIfNeeded(EditText editText) {
            if (check(isMin, editText)) {
                String minStr = minValue.getText().toString().trim();
                String maxStr = maxValue.getText().toString().trim();

                // an empty field counts as zero, as in check()
                Number min = TextUtils.isEmpty(minStr) ? 0.0 : Double.parseDouble(minStr);
                Number max = TextUtils.isEmpty(maxStr) ? 0.0 : Double.parseDouble(maxStr);

                if (isMin) {
                    if (min.doubleValue() > max.doubleValue()) {
                        minValue.setText(maxStr);
                    }
                } else {
                    if (max.doubleValue() < min.doubleValue()) {
                        maxValue.setText(minStr);
                    }
                }
            } else {
                if (isMin) {
                    minValue.setText(String.valueOf(mFilter.getMinRangeValue()));
                } else {
                    maxValue.setText(String.valueOf(mFilter.getMaxRangeValue()));
                }
            }
        }

        /**
         * The min field is only checked against the filter's lower bound; its upper limit comes
         * from the max field in setCorrectPricesIfNeeded(). The max field must lie within both
         * bounds, e.g. with bounds 10..100 a max of 5 or 101 fails.
         */
        private boolean check(boolean min, EditText editText) {
            String valueStr = editText.getText().toString().trim();
            // An empty field counts as 0, so it fails whenever the filter minimum is above zero.
            Double value = TextUtils.isEmpty(valueStr) ? 0 : Double.parseDouble(valueStr);
            if (value < mFilter.getMinRangeValue().doubleValue()) {
                return false;
            }

            if (min) {
                return true;
            }

            return !(value > mFilter.getMaxRangeValue().doubleValue());
        }
    }
}
