/*
 * Hosts FragmentFilterRangeValue for one range filter of a category. createIntent packs the
 * category id, the filter, its active values and all active filters as extras, and onCreate
 * unpacks them into the fragment. The right button asks the fragment to apply, the left one
 * cancels and closes, and every close plays the filter close animation.
 */
package ru.jalbetor.catalog.commons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.fragments.FragmentFilterRangeValue;
import ru.jalbetor.catalog.model.Filter;
import ru.jalbetor.catalog.model.Value;
import ru.jalbetor.catalog.utils.ActiveFilters;
import ru.jalbetor.catalog.utils.Utils;

public class FilterRangeActivity extends FilterBaseActivity {

    public static Intent createIntent(Context context, long categoryId, ActiveFilters activeFilters, Filter filter, Value[] activeValues) {
        Intent intent = new Intent(context, FilterRangeActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("filter", filter);
        intent.putExtra("active_values", activeValues);
        intent.putExtra("active_filters", activeFilters);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionRightBtn.setImageResource(R.drawable.ic_check_white);

        Bundle bundle = getIntent().getExtras();
        long categoryId = bundle.getLong("category_id");
        Filter filter = bundle.getParcelable("filter");
        ActiveFilters selectedItems = bundle.getParcelable("active_filters");
        // getParcelableArray returns Parcelable[], so each element is cast into a Value array; a
        // null or empty array leaves the values empty.
        Parcelable[] parcels = bundle.getParcelableArray("active_values");
        Value[] activeValuesFields = new Value[0];

        if (parcels != null && parcels.length > 0) {
            activeValuesFields = new Value[parcels.length];
            for (int i = 0; i < activeValuesFields.length; i++) {
                activeValuesFields[i] = (Value) parcels[i];
            }
        }

        FragmentFilterRangeValue fragment = FragmentFilterRangeValue.create(
                categoryId,
                selectedItems,
                filter,
                activeValuesFields);

        // After recreation the fragment manager restores the earlier fragment, so the new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.main_container, fragment)
                    .commit();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_action_left:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_action_right:
                FragmentFilterRangeValue fragment = (FragmentFilterRangeValue) getSupportFragmentManager().findFragmentById(R.id.main_container);
                fragment.apply();
                break;
        }
        // The keyboard is hidden after any click, including the apply path that does not finish
        // here.
        Utils.hideKeyboard(this);
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set after super.finish so that it applies to this close.
        overridePendingTransition(R.anim.activity_filter_close_enter, R.anim.activity_filter_close_exit);
    }
}
