/*
 * Adds a list adapter, an internet-error panel and a compare-products bar to the base fragment.
 * Connectivity is read from ReceiverConnectivity when the view is created and before each load.
 * While connectionError is true, a reload is posted 10 seconds later on a shared main-thread
 * Handler, with this fragment as the Runnable, and is posted again after each finished load that
 * still has the error; onPause and run remove it. The panel's height is animated by a
 * ValueAnimator that uses this class as its TypeEvaluator, and evaluate writes the panel's maximum
 * height on each frame. The compare bar counts products through Database, shows a plural hint and
 * two buttons, and slides in or out by translationY while changing the lists' bottom margins.
 */
package ru.jalbetor.catalog.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.Application;
import ru.jalbetor.catalog.commons.CompareActivity;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.commons.ReceiverConnectivity;
import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.listitems.ItemLoader;
import ru.jalbetor.catalog.listitems.ShowListAdapter;
import ru.jalbetor.catalog.listitems.ShowListItem;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.utils.AnimationUtils;
import ru.jalbetor.catalog.utils.Const;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.ComparePanelRelativeLayout;
import ru.jalbetor.catalog.wigets.TextView;

/** Базовый фрагмент со списком.
 *
 */

public class BaseListFragment<D> extends BaseFragment<D> implements Runnable, TypeEvaluator<Integer> {
	/**
	 * One Handler for all instances; removeCallbacks(this) removes only the posts of this
	 * particular fragment.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Created in onCreate with an empty list; onViewCreated may put a single loader item into it.
	 */
	protected ShowListAdapter showListAdapter;
	/**
	 * Mirrors whether the error panel is open; written only through onOpenErrorPanel.
	 */
	protected boolean onOpened = false;

	protected ComparePanelRelativeLayout panelErrorInternet = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        showListAdapter = new ShowListAdapter(LayoutInflater.from(getActivity()), new ArrayList<>());
	}

	public void onOpenErrorPanel(boolean on){
	    onOpened = on;
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    if (view != null) {
	        // The connection flag is set before super.onViewCreated, so the load it starts already
	        // sees the current state.
	        setConnectionError(!ReceiverConnectivity.getInternetAvailable());
            panelErrorInternet = view.findViewById(R.id.internet_error_panel);
            if (panelErrorInternet != null) {
                if (isConnectionError()) {
                    // No animation here: offline the panel starts at max height -1, online at 0.
                    // animateInternetErrorPanel treats -1 as already open and 0 as already closed,
                    // so it skips those states.
                    panelErrorInternet.setMaxH(-1);
                    onOpenErrorPanel(true);
                } else {
                    panelErrorInternet.setMaxH(0);
                    onOpenErrorPanel(false);
                }
                panelErrorInternet.requestLayout();
                panelErrorInternet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap animates the reload icon, calls the subclass hook, then reloads.
                        View v1 = panelErrorInternet.findViewById(R.id.reload);
                        AnimationUtils.animateInternetErrorPanel(v1);
                        onClickPanelErrorReload();
                        reload();
                    }
                });
            }
        }
        // Online, and unless a subclass refuses, the list shows only an ItemLoader placeholder
        // until data arrives; hideLoader removes exactly that one-item state.
        if (ReceiverConnectivity.getInternetAvailable() && shouldCreateLoader()){
            ArrayList list = new ArrayList<>();
            list.add(new ItemLoader());
            showListAdapter.setData(list, false);
        }
		// Called last so that the panel and the placeholder are ready before load() or reload()
		// runs.
		super.onViewCreated(view, savedInstanceState);
	}

	public boolean shouldCreateLoader(){
	    return true;
    }

	public void onClickPanelErrorReload() {}

	@Override
	public void onResume() {
		super.onResume();
		// Resuming while offline schedules a retry in 10 s; removing first keeps only one pending
		// post.
		if (isConnectionError()) {
		    handler.removeCallbacks(this);
			handler.postDelayed(this, 10000L);
		}
		if (getActivity() instanceof MainActivity) {
		    // Only product-info and category fragments show the compare bar; every other fragment
		    // in MainActivity slides it away.
		    if ((this instanceof FragmentProductInfo) || (this instanceof FragmentCategory))
			    showCompareContainer();
			else
                animateCompareContainer(false);
        }
	}

	@Override
	public void onInternetUp() {
	    // Also cleared by onInternet after this hook, but clearing it here first lets
	    // animateInternetErrorPanel take its closing branch.
	    setConnectionError(false);
		animateInternetErrorPanel();
	}

	@Override
	public void internetFail() {
	    // Setting the flag makes BaseFragment.onInternetFail reload right after this hook; the
	    // loader placeholder is removed so it doesn't spin while offline.
	    setConnectionError(true);
	    animateInternetErrorPanel();
        hideLoader();
	}

	@Override
	public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
		// Linear interpolation with a side effect: for 0 to 80 at fraction 0.25, value = 0 + 0.25
		// × 80 = 20, which becomes the panel's max height before the next layout pass.
		int value = (int) (startValue + fraction * (endValue - startValue));
        if (panelErrorInternet != null) {
            panelErrorInternet.setMaxH(value);
            panelErrorInternet.requestLayout();
        }
		return value;
	}

	@Override
	public void onPause() {
		// Drops the pending retry, so no reload fires while the fragment is paused.
		handler.removeCallbacks(this);
		super.onPause();
	}

	protected void animateInternetErrorPanel(){
	    if (panelErrorInternet != null) {
            // Opening needs an error, a max height other than -1, and a max height that differs
            // from the measured height; it animates from the current max height to the measured
            // height. Closing runs when online and not already at 0, from the measured height down
            // to 0.
            if (isConnectionError() && (panelErrorInternet.getMaxH() != -1) && (panelErrorInternet.getMaxH() != panelErrorInternet.getMeasuredH())) {
                ValueAnimator animator = ValueAnimator.ofObject(this, panelErrorInternet.getMaxH(), panelErrorInternet.getMeasuredH());
                animator.setDuration(Const.ANIMATION_TIME);
                animator.start();
                onOpenErrorPanel(true);
            } else if (!isConnectionError() && panelErrorInternet.getMaxH() != 0) {
                ValueAnimator animator = ValueAnimator.ofObject(this, panelErrorInternet.getMeasuredH(), 0);
                animator.setDuration(Const.ANIMATION_TIME);
                animator.start();
                onOpenErrorPanel(false);
            }
        }
    }

	@Override
	public void run() {
		// The delayed retry; any other copy still queued for this fragment is removed after the
		// reload starts.
		reload();
		handler.removeCallbacks(this);
	}

    @Override
    protected void onPreload() {
	    // Перед загрузкой проверяем наличие соединения.
        setConnectionError(!ReceiverConnectivity.getInternetAvailable());
    }

    @Override
    protected void onFailure(Throwable e) {
        // Failures are only logged; the connection flag is left as onPreload set it.
        L.e(e);
    }

    @Override
	protected void onFinishLoad() {
	    // Сбрасываем отложенную перезагрузку; при ошибке соединения планируем новую.
        handler.removeCallbacks(this);
        if (isConnectionError()) {
            handler.postDelayed(this, 10000L);
        }

        // The panel animation changes views, so it goes through Utils.runOnUi.
        Utils.runOnUi(new Runnable() {
            @Override
            public void run() {
                animateInternetErrorPanel();
            }
        });
    }

    public void hideLoader(){
        if (showListAdapter != null) {
            // Clears only when the sole item is the loader, so real data already in the list is
            // kept.
            if (showListAdapter.getCount() == 1 && showListAdapter.getItem(0).getViewType() == ShowListItem.ITEM_LOADER) {
                showListAdapter.clearData();
            }
        }
    }

    /**
     * Static, shared by all instances: true from the start to the end of a compare-bar animation.
     * While it is true, animateCompareContainer skips its "already in place" check.
     */
    private static boolean isCompareDrawing = false;

    /**
     * Fills and shows the compare bar when Database returns at least one compare product for -4L,
     * and hides it otherwise; both buttons get fresh listeners on each call.
     */
    protected void showCompareContainer() {
	    View view = getView();
        if (view == null){
            return;
        }
        View container = view.findViewById(R.id.compare_container);
        if (container == null) return;

        final TextView hintView = container.findViewById(R.id.compare_hint);
        TextView compareButton = container.findViewById(R.id.compare_button);
        TextView cancelButton = container.findViewById(R.id.cancel_button);

        int count = Database.getInst().getCompareProducts(-4L).size();
        if (count > 0){
            final Point size = Utils.getDisplaySize();
            // Width in dp is px / density: 1080 px at density 3.0 gives 360 dp and qualifies, 480
            // px at 1.5 gives 320 dp and does not. Tablets always qualify, and there a single
            // product adds a second hint line.
            boolean isNarrowScreen = Utils.isTablet()
                    || (size.x / getResources().getDisplayMetrics().density) >= 360; // Почти вся линейка телефонов.

            if (isNarrowScreen && (count == 1)) {
                hintView.setText(getResources().getQuantityString(R.plurals.in_compare_hint,
                            count, count) + getString(R.string.in_compare_hint_second_line));
            } else {
                hintView.setText(getResources().getQuantityString(R.plurals.in_compare_hint,
                            count, count));
            }

            compareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The intent carries the category id and name: the first items for
                    // FragmentCategory and the direct getters for FragmentProductInfo. The result
                    // comes back under REQUEST_CODE_COMPARE.
                    MainActivity mainActivity = (MainActivity) view.getContext();
                    if (mainActivity != null) {
                        if (BaseListFragment.this instanceof FragmentCategory) {
                            FragmentCategory fragmentCategory = (FragmentCategory) BaseListFragment.this;
                            mainActivity.startActivityForResult(CompareActivity.createIntentFor(view.getContext(),
                                    fragmentCategory.getCategoryId().getFirstItem(),
                                    fragmentCategory.getCategoryName().getFirstItem()), MainActivity.REQUEST_CODE_COMPARE);
                        } else if (BaseListFragment.this instanceof FragmentProductInfo) {
                            FragmentProductInfo fragmentProductInfo = (FragmentProductInfo) BaseListFragment.this;
                            mainActivity.startActivityForResult(CompareActivity.createIntentFor(view.getContext(),
                                    fragmentProductInfo.getCategoryId(),
                                    fragmentProductInfo.getCategoryName()), MainActivity.REQUEST_CODE_COMPARE);
                        }
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes every compared product that still exists in Database, skipping ids
                    // with no product. Each removal requests the hide animation and sends two
                    // analytics events, the second one with the product id.
                    for (Long id : Database.getInst().getCompareProducts(-4L)){
                        Product product = Database.getInst().getProductById(id);
                        if (product != null){
                            Database.getInst().removeCompare(product.mainCategoryId, product.id);
                            animateCompareContainer(false);
                            Application.sendEvent("gavirt/alert/TapCompare");
                            Application.sendEvent("gavirt/comparison/"+product.id);
                        }
                    }
                }
            });

            // Slides in when at least one product is compared, and out otherwise.
            animateCompareContainer(true);
        } else {
            animateCompareContainer(false);
        }
    }

    /**
     * Same as showCompareContainer(), except that it first enables or disables both buttons
     * according to canClick.
     */
    protected void showCompareContainer(boolean canClick) {
        View view = getView();
        if (view == null){
            return;
        }
        View container = view.findViewById(R.id.compare_container);
        if (container == null) return;

        final TextView hintView = container.findViewById(R.id.compare_hint);
        TextView compareButton = container.findViewById(R.id.compare_button);
        TextView cancelButton = container.findViewById(R.id.cancel_button);
        // Applied before the count check, so the buttons keep this state even when the bar is then
        // hidden.
        compareButton.setEnabled(canClick);
        cancelButton.setEnabled(canClick);

        int count = Database.getInst().getCompareProducts(-4L).size();
        if (count > 0){
            final Point size = Utils.getDisplaySize();
            boolean isNarrowScreen = Utils.isTablet()
                    || (size.x / getResources().getDisplayMetrics().density) >= 360; // Почти вся линейка телефонов.

            if (isNarrowScreen && (count == 1)) {
                hintView.setText(getResources().getQuantityString(R.plurals.in_compare_hint,
                            count, count) + getString(R.string.in_compare_hint_second_line));
            } else {
                hintView.setText(getResources().getQuantityString(R.plurals.in_compare_hint,
                            count, count));
            }

            compareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity mainActivity = (MainActivity) view.getContext();
                    if (mainActivity != null) {
                        if (BaseListFragment.this instanceof FragmentCategory) {
                            FragmentCategory fragmentCategory = (FragmentCategory) BaseListFragment.this;
                            mainActivity.startActivityForResult(CompareActivity.createIntentFor(view.getContext(),
                                    fragmentCategory.getCategoryId().getFirstItem(),
                                    fragmentCategory.getCategoryName().getFirstItem()), MainActivity.REQUEST_CODE_COMPARE);
                        } else if (BaseListFragment.this instanceof FragmentProductInfo) {
                            FragmentProductInfo fragmentProductInfo = (FragmentProductInfo) BaseListFragment.this;
                            mainActivity.startActivityForResult(CompareActivity.createIntentFor(view.getContext(),
                                    fragmentProductInfo.getCategoryId(),
                                    fragmentProductInfo.getCategoryName()), MainActivity.REQUEST_CODE_COMPARE);
                        }
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (Long id : Database.getInst().getCompareProducts(-4L)){
                        Product product = Database.getInst().getProductById(id);
                        if (product != null){
                            Database.getInst().removeCompare(product.mainCategoryId, product.id);
                            animateCompareContainer(false);
                            Application.sendEvent("gavirt/alert/TapCompare");
                            Application.sendEvent("gavirt/comparison/"+product.id);
                        }
                    }
                }
            });

            animateCompareContainer(true);
        } else {
            animateCompareContainer(false);
        }
    }

    /**
     * Slides the compare bar by translationY: opening goes from the bar height to 0, closing from
     * 0 to the bar height.
     */
    private void animateCompareContainer(final boolean open){
        View view = getView();
        if (view == null){
            return;
        }
        final View container = view.findViewById(R.id.compare_container);
        int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        int height = (int)getResources().getDimension(R.dimen.compare_container_height);
        int startPosition = open ? height : 0;
        int finishPosition = open ? 0 : height;

        // With no animation running, nothing happens if the container is missing or already at its
        // target. During an animation a new one starts anyway, so it can reverse the first.
        if (!isCompareDrawing){
            if (container == null || container.getTranslationY() == finishPosition) {
                return;
            }
        }
        AnimatorSet set = new AnimatorSet();
        Animator translateYAnimate = ObjectAnimator.ofFloat(container,"translationY",startPosition,finishPosition);

        // Изменяем высоту основного списка.
        translateYAnimate.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Closing removes the lists' bottom margin at the start, and opening adds it at
                // the end, so the lists resize once the bar has left or fully arrived.
                View view = getView();
                isCompareDrawing = true;

                if (!open && view != null){
                    changeHeightOfList(BaseListFragment.this instanceof FragmentProductInfo, false);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                View view = getView();
                isCompareDrawing = false;

                if (open && view != null){
                    changeHeightOfList(BaseListFragment.this instanceof FragmentProductInfo, true);
                }
            }

            private void changeHeightOfList(boolean isFragmentProdInfo, boolean setMargin) {
                View view = getView();
                if (view == null){
                    return;
                }
                // Product info uses list1 and list2, other fragments use the left and right
                // containers. Only the bottom margin changes, to the bar height or to 0.
                View listView = view.findViewById(isFragmentProdInfo ? R.id.list1 : R.id.left_container);
                View list2View = view.findViewById(isFragmentProdInfo ? R.id.list2 : R.id.right_container);
                if (listView != null) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
                    int margin = 0;
                    if (setMargin){
                        margin = getResources().getDimensionPixelSize(R.dimen.compare_container_height);
                    }

                    if (list2View != null){
                        ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) list2View.getLayoutParams();
                        marginLayoutParams2.setMargins(marginLayoutParams2.leftMargin, marginLayoutParams2.topMargin, marginLayoutParams2.rightMargin, margin);
                        list2View.setLayoutParams(marginLayoutParams2);
                    }

                    marginLayoutParams.setMargins(marginLayoutParams.leftMargin, marginLayoutParams.topMargin, marginLayoutParams.rightMargin, margin);
                    listView.setLayoutParams(marginLayoutParams);
                }
            }
        });
        set.setDuration(duration);
        set.play(translateYAnimate);
        set.start();
    }
}
