/*
 * Main filter settings screen for one category: it shows a FilterSettingsView, opens child screens
 * for single filters and returns the final choice to its caller. mCategoryId and mActiveFilters
 * hold the shared state. They come from the arguments, are replaced by whatever a child screen
 * returns in onActivityResult, and are replaced again when the user applies. Applying returns the
 * filters and the matching products as RESULT_OK extras and finishes the host activity. When the
 * filter set changes, the host is cast to FilterSettingsActivity, so this fragment needs that
 * activity as its host.
 */
package ru.jalbetor.catalog.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.FilterRangeActivity;
import ru.jalbetor.catalog.commons.FilterSettingsActivity;
import ru.jalbetor.catalog.commons.FilterValueActivity;
import ru.jalbetor.catalog.listitems.FiltersAdapter;
import ru.jalbetor.catalog.model.Filter;
import ru.jalbetor.catalog.model.FilterAnswer;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.model.Value;
import ru.jalbetor.catalog.utils.ActiveFilters;
import ru.jalbetor.catalog.utils.FilterUtils;
import ru.jalbetor.catalog.wigets.filter.FilterSettingsView;
import ru.jalbetor.catalog.wigets.filter.OnSettingsChangeListener;

public class FragmentFilterSettings extends BaseFragment<FilterAnswer> implements
    FiltersAdapter.FilterSettingsListener {

  /**
   * Reassigned from several callbacks; getCategoryId and getActiveFilters read these when child
   * screens are opened.
   */
  public long mCategoryId;
  public ActiveFilters mActiveFilters;
  private FilterSettingsView filterSettingsView;
  /**
   * Products received with the last apply; clearFilters drops them.
   */
  private Product[] mFilteredProducts;
  private OnSettingsChangeListener filterSettingsListener;

  public static FragmentFilterSettings create(long categoryId, ActiveFilters activeFilters) {
    FragmentFilterSettings settings = new FragmentFilterSettings();
    Bundle bundle = new Bundle();
    bundle.putLong("category_id", categoryId);
    bundle.putParcelable("active_filters", activeFilters);
    settings.setArguments(bundle);
    return settings;
  }

  @Override
  protected int getTitleRes() {
    return R.string.filter_title;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    // Assumes arguments are present, which create guarantees.
    mCategoryId = bundle.getLong("category_id");
    mActiveFilters = bundle.getParcelable("active_filters");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);

    FrameLayout layout = new FrameLayout(inflater.getContext());
    layout.setLayoutParams(params);
    // Only onClickApply, onOpenValueSettings and onFiltersChanged act here; the other two
    // callbacks are empty, so range screens open only through startRangeValueFragment.
    filterSettingsListener = new OnSettingsChangeListener() {
      @Override
      public void onApply(long categoryId, ActiveFilters activeFilters, Product[] products) {

      }

      @Override
      public void onClickApply(long categoryId, ActiveFilters activeFilters, Product[] products) {
        Intent intent = new Intent();
        final Activity activity = getActivity();
        // The applied state is stored first, so the analytics event and the result intent both see
        // the same filters.
        mFilteredProducts = products;
        mActiveFilters = activeFilters;
        FilterUtils.sendEvent(mActiveFilters);
        intent.putExtra("active_filters", mActiveFilters);
        intent.putExtra("filter_products", mFilteredProducts);

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
      }

      @Override
      public void onOpenValueSettings(long categoryId, ActiveFilters activeFilters, Filter filter,
          Value[] values) {
        // Without a view, the fragment has no context to start the child screen from, so nothing
        // is opened.
        if (getView() == null) {
          return;
        }
        startValueFragment(filter, values);
      }

      @Override
      public void onOpenRangeValueSettings(long categoryId, ActiveFilters activeFilters,
          Filter filter, Value[] values) {

      }

      // Shows the reset button only while at least one filter is active.
      @Override
      public void onFiltersChanged(ActiveFilters activeFilters) {
        ((FilterSettingsActivity) getActivity()).setResetButtonVisibility(
            !activeFilters.isEmpty());
      }
    };
    filterSettingsView = new FilterSettingsView(inflater.getContext());
    filterSettingsView.setOnSettingsChangeListener(filterSettingsListener);
    layout.addView(filterSettingsView);
    Bundle bundle = getArguments();
    // Read again here, so each newly created view starts from the create-time filters rather than
    // from filters stored by earlier callbacks.
    mCategoryId = bundle.getLong("category_id");
    mActiveFilters = bundle.getParcelable("active_filters");

    return layout;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fills the view once it exists, using the filters read in onCreateView.
    filterSettingsView.onFiltersChanged(getCategoryId(), mActiveFilters);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Both child screens are started with request code 0, so the code is not checked; an OK result
    // is expected to carry non-null data with an "active_filters" extra.
    if (resultCode == Activity.RESULT_OK) {
      final Bundle bundle = data.getExtras();
      mActiveFilters = bundle.getParcelable("active_filters");
      filterSettingsView.onFiltersChanged(getCategoryId(), mActiveFilters);
    }
  }

  @Override
  public void reload() {
    // Both reload and load rebuild the view with a new ActiveFilters instance instead of
    // mActiveFilters.
    filterSettingsView.reload(getCategoryId(), new ActiveFilters());
  }

  @Override
  public void load() {
    filterSettingsView.reload(getCategoryId(), new ActiveFilters());
  }

  public void clearFilters() {
    // Drops the products from the last apply before the view clears its filters.
    mFilteredProducts = null;
    filterSettingsView.clearFilters();
  }

  @Override
  public long getCategoryId() {
    return mCategoryId;
  }

  @Override
  public ActiveFilters getActiveFilters() {
    return mActiveFilters;
  }

  @Override
  public void startValueFragment(Filter currentFilter, Value[] activeValues) {
    View view = getView();
    if (view == null) {
      return;
    }
    // Opens the value screen with the current category and filters; its OK result returns through
    // onActivityResult.
    startActivityForResult(
        FilterValueActivity.createIntent(
            view.getContext(),
            getCategoryId(),
            getActiveFilters(),
            currentFilter,
            activeValues
        ), 0
    );
    // The custom transition is set right after the start call so it applies to this activity
    // switch.
    getActivity().overridePendingTransition(
        R.anim.activity_filter_open_enter,
        R.anim.activity_filter_open_exit);
  }

  @Override
  public void startRangeValueFragment(Filter filter, Value[] values) {
    if (getView() == null) {
      return;
    }
    // Same flow as startValueFragment but for range filters, with the activity as context.
    startActivityForResult(FilterRangeActivity.createIntent(
        getActivity(),
        getCategoryId(),
        getActiveFilters(),
        filter, values
    ), 0);
    getActivity().overridePendingTransition(
        R.anim.activity_filter_open_enter,
        R.anim.activity_filter_open_exit);
  }

  @Override
  public void onFiltersChanged() {
    filterSettingsView.onFiltersChanged();
  }

  @Override
  public void recreateListOfFilterItems() {
    filterSettingsView.recreateListOfFilterItems();
  }
}
