/*
 * Shows the value picker for a single filter by placing a FragmentFilterValue in the main
 * container. The fragment is built from four intent extras: the category id, the active filters,
 * the filter and the currently selected values. The left button returns RESULT_CANCELED and closes
 * the screen. The right button, a check icon, asks the fragment to apply the choice and is hidden
 * for binary filters. The keyboard is hidden after every click, and closing plays the filter close
 * animation.
 */
package ru.jalbetor.catalog.commons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.fragments.FragmentFilterValue;
import ru.jalbetor.catalog.model.Filter;
import ru.jalbetor.catalog.model.Value;
import ru.jalbetor.catalog.utils.ActiveFilters;
import ru.jalbetor.catalog.utils.Utils;

public class FilterValueActivity extends FilterBaseActivity {

    public static Intent createIntent(Context context, long categoryId, ActiveFilters activeFilters, Filter filter, Value[] values) {
        Intent intent = new Intent(context, FilterValueActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("filter", filter);
        intent.putExtra("active_values", values);
        intent.putExtra("active_filters", activeFilters);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionRightBtn.setImageResource(R.drawable.ic_check_white);

        Bundle bundle = getIntent().getExtras();
        // Bundle.getLong without a default gives 0 for a missing id, unlike the -1 used in
        // FilterSettingsActivity.
        long categoryId = bundle.getLong("category_id");
        //转成ActiveFilters对象，继承了Parcelable
        ActiveFilters activeFilters = bundle.getParcelable("active_filters");

        Filter filter = bundle.getParcelable("filter");

        Value[] values;
        // The array comes back as Parcelable[], which cannot be cast to Value[] as a whole, so
        // each element is cast into a new typed array. A null or empty extra becomes an empty
        // array, so the fragment never receives null values.
        Parcelable[] parcelableObjs = bundle.getParcelableArray("active_values");
        if (parcelableObjs == null || parcelableObjs.length <= 0) {
            values = new Value[0];
        } else {
            values = new Value[parcelableObjs.length];
            for (int i = 0; i < parcelableObjs.length; i++) {
                values[i] = (Value) parcelableObjs[i];
            }
        }
        // The fragment is added only on first creation because the fragment manager restores it on
        // recreation.
        if (savedInstanceState == null) {
            FragmentFilterValue fragment = FragmentFilterValue.create(categoryId, activeFilters, filter, values);
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, fragment).commit();
        }

        // INVISIBLE rather than GONE keeps the button's space in the toolbar, so the title layout
        // does not shift.
        if (filter.isBinary()) {
            actionRightBtn.setVisibility(View.INVISIBLE);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_action_left:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_action_right:
                FragmentFilterValue fragment = (FragmentFilterValue) getSupportFragmentManager().findFragmentById(R.id.main_container);
                fragment.apply();
                break;

        }
        // This runs after any click, including ids the switch does not handle.
        Utils.hideKeyboard(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish() so the filter close animation replaces the default
        // transition.
        overridePendingTransition(R.anim.activity_filter_close_enter, R.anim.activity_filter_close_exit);
    }


}
