/*
 * Shows catalog download progress as an overlay and lets the user cancel it. The fragment listens
 * to LoadCatalogService from onCreate until onDestroy. Each start, progress and end callback is
 * passed to Utils.runOnUi before it touches views. On resume it replays the service's current
 * state, so the overlay is correct after returning to the screen.
 */
package ru.jalbetor.catalog.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.androidbus.core.Bus;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.CatalogLoader;
import ru.jalbetor.catalog.commons.LoadCatalogService;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.utils.Utils;

public class FragmentLoadProgress extends BaseFragment implements ImageUrlUtils.CatalogLoaderListener,
    View.OnClickListener {
  private ProgressBar progressBar = null;
  /**
   * Resets the bar to 0 and shows the overlay, skipping each step while the bar or view is
   * missing.
   */
  private Runnable onStartRunnable = new Runnable() {
    @Override
    public void run() {
      if (progressBar != null) {
        progressBar.setProgress(0);
      }
      final View view = getView();
      if (view != null) {
        view.setVisibility(View.VISIBLE);
      }
    }
  };
  /**
   * Hides the overlay with GONE whether or not the load succeeded.
   */
  private Runnable onEndRunnable = new Runnable() {
    @Override
    public void run() {
      final View view = getView();
      if (view != null) {
        view.setVisibility(View.GONE);
      }
    }
  };

  public FragmentLoadProgress() {
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LoadCatalogService.addCatalogListener(this);
  }

  public void onResume() {
    super.onResume();
    // If a load is already running, the overlay is shown and the last reported percent is applied
    // at once instead of waiting for the next callback.
    if (LoadCatalogService.isIsWork()) {
      onStartLoad((CatalogLoader) null);
      CatalogLoader catalogLoader = LoadCatalogService.catalogLoader;
      if (catalogLoader != null) {
        onCatalogLoad(LoadCatalogService.lastPercent, catalogLoader);
      }
    }

  }

  public void onDestroy() {
    // Unregisters before destruction so the service stops calling back into this fragment.
    LoadCatalogService.removeCatalogListener(this);
    super.onDestroy();
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fr_load_progress, container, false);
    // Clickable, so taps on the overlay are consumed instead of reaching the views beneath.
    view.setClickable(true);
    progressBar = view.findViewById(R.id.download_progress);

    final View cancel = view.findViewById(R.id.cancel);
    cancel.setOnClickListener(this);
    return view;
  }

  @Override
  public void onCatalogLoad(final int percent, CatalogLoader loader) {
    Utils.runOnUi(new Runnable() {
      @Override
      public void run() {
        if (progressBar != null) {
          progressBar.setProgress(percent);
        }

      }
    });
  }

  @Override
  public void onStartLoad(CatalogLoader loader) {
    Utils.runOnUi(onStartRunnable);
  }

  @Override
  public void onEndLoad(CatalogLoader loader, boolean success) {
    Utils.runOnUi(onEndRunnable);
  }

  @Override
  public void onClick(View v) {

    // Cancel only sends bus request 103; the overlay stays up until an end callback arrives.
    Bus.sendRequest(103);
  }
}
