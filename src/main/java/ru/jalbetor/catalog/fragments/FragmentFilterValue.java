/*
 * Hosts one multi-value filter editor and passes its result back to the activity that opened the
 * host screen. The filter is read once in onCreate and serves both the title and the view update.
 * Category id, active values and active filters are re-read from the arguments on every resume. An
 * apply from the view returns the active filters as a RESULT_OK extra and finishes the host
 * activity, and a cancel click returns RESULT_CANCELED.
 */
package ru.jalbetor.catalog.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.Filter;
import ru.jalbetor.catalog.model.Value;
import ru.jalbetor.catalog.utils.ActiveFilters;
import ru.jalbetor.catalog.wigets.filter.FilterValueView;
import ru.jalbetor.catalog.wigets.filter.OnFilterApplyListener;

public class FragmentFilterValue extends BaseFragment implements View.OnClickListener {
  private Filter mFilter;
  private FilterValueView filterValueView;

  /**
   * Argument keys here must match those read in onCreate and onResume.
   */
  public static FragmentFilterValue create(long categoryId,
                                           ActiveFilters activeFilters,
                                           Filter filter,
                                           Value[] values) {
    Bundle bundle = new Bundle();
    bundle.putLong("category_id", categoryId);
    bundle.putParcelable("filter", filter);
    bundle.putParcelableArray("active_values", values);
    bundle.putParcelable("active_filters", activeFilters);
    FragmentFilterValue settings = new FragmentFilterValue();
    settings.setArguments(bundle);
    return settings;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      mFilter = getArguments().getParcelable("filter");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    FrameLayout layout = new FrameLayout(inflater.getContext());
    filterValueView = new FilterValueView(inflater.getContext());
    filterValueView.setOnFilterApplyListener(new OnFilterApplyListener() {
      @Override
      public void onApply(long categoryId, ActiveFilters activeFilters) {
        // A null from the view is replaced by a new ActiveFilters, so the returned extra is not
        // null.
        if (activeFilters == null) {
          activeFilters = new ActiveFilters();
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("active_filters", activeFilters);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
      }
    });
    layout.addView(filterValueView);
    return layout;
  }

  @Override
  public void onResume() {
    super.onResume();
    Bundle bundle = getArguments();
    if (bundle == null) {
      return;
    }
    // Uses -1 when no category id was stored.
    long categoryId = bundle.getLong("category_id", -1);
    ActiveFilters activeFilters = bundle.getParcelable("active_filters");
    // Empty by default so update gets a non-null array when no values were passed.
    Value[] values = new Value[0];
    Parcelable[] array = getArguments().getParcelableArray("active_values");
    if (array != null && array.length > 0) {
      // Copied one by one because a Parcelable[] cannot be cast to Value[]; each element must
      // really be a Value.
      values = new Value[array.length];
      for (int index = 0; index < array.length; index++) {
        values[index] = (Value) array[index];
      }
    }
    // Passes mFilter from onCreate rather than re-reading the "filter" argument.
    filterValueView.update(categoryId, activeFilters, mFilter, values);
  }

  @Override
  protected String getTitle() {
    return mFilter != null ? mFilter.name : super.getTitle();
  }

  /**
   * Null when no filter was passed in the arguments.
   */
  public Filter getFilter() {
    return mFilter;
  }

  @Override
  public void onClick(View v) {
    // Save hands off to the view's apply, which reports through the listener set in onCreateView.
    switch (v.getId()) {
      case R.id.save:
        apply();
        break;
      case R.id.cancel:
        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_CANCELED, intent);
        getActivity().finish();
        break;
    }
  }

  public void apply() {
    filterValueView.apply();
  }
}
