/*
 * Hosts one range-style filter editor and sends its outcome back to the activity that opened the
 * host screen. create packs the category id, filter, chosen values and current active filters into
 * the arguments. onCreate keeps only the filter, for the title, while onResume re-reads every
 * argument and feeds it to the view. An apply from the view returns the new active filters as a
 * RESULT_OK extra under "active_filters" and finishes the host activity.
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
import ru.jalbetor.catalog.utils.PriceContainer;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.filter.FilterRangeValueView;
import ru.jalbetor.catalog.wigets.filter.OnFilterApplyListener;

public class FragmentFilterRangeValue extends BaseFragment<PriceContainer> implements View.OnClickListener {
  private Filter mFilter;
  private FilterRangeValueView filterRangeValueView;

  /**
   * Arguments are the only input channel, so these keys must match the ones read in onCreate and
   * onResume; values travel as a Parcelable array.
   */
  public static FragmentFilterRangeValue create(long categoryId,
                                                ActiveFilters activeFilters,
                                                Filter filter,
                                                Value[] values) {
    Bundle bundle = new Bundle();
    bundle.putLong("category_id", categoryId);
    bundle.putParcelable("filter", filter);
    bundle.putParcelableArray("active_values", values);
    bundle.putParcelable("active_filters", activeFilters);
    FragmentFilterRangeValue settings = new FragmentFilterRangeValue();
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

    filterRangeValueView = new FilterRangeValueView(inflater.getContext());
    // The listener drops categoryId and returns only the filters; setResult has to come before
    // finish for the result to reach the caller.
    filterRangeValueView.setOnFilterApplyListener(new OnFilterApplyListener() {
      @Override
      public void onApply(long categoryId, ActiveFilters filters) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("active_filters", filters);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
      }
    });
    layout.addView(filterRangeValueView);
    return layout;
  }

  @Override
  public void onResume() {
    super.onResume();
    Bundle arguments = getArguments();
    if (arguments == null) {
      return;
    }
    // Falls back to -1 when no category id was stored.
    final long categoryId = arguments.getLong("category_id", -1);
    Filter activeFilter = arguments.getParcelable("filter");
    // Starts as an empty array so update gets a non-null array when the argument is absent or
    // empty.
    Value[] values = new Value[0];
    Parcelable[] array = arguments.getParcelableArray("active_values");
    if (!Utils.isEmpty(array)) {
      // getParcelableArray yields Parcelable[], which cannot be cast to Value[] as a whole, so
      // elements are copied and cast one by one; a non-Value element throws ClassCastException.
      values = new Value[array.length];
      for (int index = 0; index < array.length; index++) {
        values[index] = (Value) array[index];
      }
    }
    final ActiveFilters activeFilters = arguments.getParcelable("active_filters");
    // Runs on every resume, so the view is refilled from the create-time arguments each time the
    // fragment returns.
    filterRangeValueView.update(categoryId, activeFilters, activeFilter, values);
  }

  @Override
  public void onClick(View v) {
    // Save delegates to the view's apply, which reports through the listener from onCreateView;
    // cancel closes the host with RESULT_CANCELED.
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

  @Override
  protected String getTitle() {
    // Falls back to the base title when no filter was passed.
    return mFilter != null ? mFilter.name : super.getTitle();
  }

  public void apply() {
    filterRangeValueView.apply();
  }
}
