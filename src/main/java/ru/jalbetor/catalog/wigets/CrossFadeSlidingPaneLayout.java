/*
 * A sliding pane layout that cross-fades between two versions of its drawer as it opens and shows
 * a mask view over the content while open. onFinishInflate finds the drawer's full and partial
 * children and the content's mask. It then installs a slide listener that fades between the two
 * children and tells a MainActivity host when the pane settles open or closed. While the pane is
 * open, touches on the exposed content are intercepted to close it. Otherwise, horizontal drags
 * over content that can scroll left are left to that content.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.utils.Utils;

public class CrossFadeSlidingPaneLayout extends SlidingPaneLayout {

	private View partialView;
	private View fullView;
	private View maskView;
	private ViewGroup contentView;
	private float savedX;
	private float savedY;
	private float defaultY;

	public CrossFadeSlidingPaneLayout(Context context) {
		super(context);
		init();
	}

	public CrossFadeSlidingPaneLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CrossFadeSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSliderFadeColor(0);
		setShadowResourceLeft(R.drawable.drawer_shadow);
	}

	/**
	 * Expects child 0 to be a drawer group holding the full view and then the partial view, and
	 * child 1 to be the content holding mask_view. If any part is missing the method returns early
	 * and no slide listener is set.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() < 2) {
			return;
		}

		View navigationDrawerView = getChildAt(0);
		contentView = (ViewGroup) getChildAt(1);

		maskView = contentView.findViewById(R.id.mask_view);

		if (!(navigationDrawerView instanceof ViewGroup)) {
			return;
		}

		ViewGroup navDrawerGroup = (ViewGroup) navigationDrawerView;

		if (navDrawerGroup.getChildCount() < 2) {
			return;
		}

		fullView = navDrawerGroup.getChildAt(0);
		partialView = navDrawerGroup.getChildAt(1);

		super.setPanelSlideListener(new SimplePanelSlideListener() {
			@Override
			public void onPanelSlide(View view, float slideOffset) {
				// An offset of 0 means fully closed and 1 means fully open; at 0.25 the partial
				// view has alpha 0.75 and the full view 0.25. With a MainActivity host, the
				// keyboard is hidden on every slide callback.
				Context context = getContext();
				super.onPanelSlide(view, slideOffset);
				if (partialView == null || fullView == null) {
					return;
				}

				if (context instanceof MainActivity) {
					MainActivity activity = (MainActivity) context;
					if (slideOffset == 0) {
						maskView.setVisibility(GONE);
						activity.closedMenu();
					} else if (slideOffset == 1) {
						maskView.setVisibility(VISIBLE);
						activity.openedMenu();
					}

					Utils.hideKeyboard(activity);
				}

				partialView.setVisibility(isOpen() ? View.GONE : View.VISIBLE);
				partialView.setAlpha(1 - slideOffset);
				fullView.setAlpha(slideOffset);
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Keeps the partial view's visibility tied to isOpen() after each layout, not only during
		// slide callbacks.
		if (partialView != null) {
			partialView.setVisibility(isOpen() ? View.GONE : View.VISIBLE);
		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// This branch covers touches to the right of the full drawer, that is, on the exposed
		// content. Moves are pinned to the down y, and a horizontal drag of more than 50 dp is
		// intercepted. A lift closes the pane and consumes the gesture.
		if (this.isOpen() && event.getX() > fullView.getWidth()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				this.savedX = event.getX();
				this.savedY = event.getY();
				this.defaultY = event.getY();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				event.setLocation(event.getX(), this.defaultY);
				DisplayMetrics displayMetrics = getResources()
						.getDisplayMetrics();
				float deltaX = Math.abs(event.getX() - this.savedX)
						/ displayMetrics.density;
				float deltaY = Math.abs(event.getY() - this.savedY)
						/ displayMetrics.density;
				if (deltaX > 50.0F) {
					this.savedX = event.getX();
					return true;
				} else if (deltaY > 50.0F) {
					this.savedY = event.getY();
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				this.closePane();
				return true;
			}
			}
		}

		// The base decision is overridden when a view under the finger can scroll left, so
		// horizontal scrollers in the content keep their swipes.
		boolean open = super.onInterceptTouchEvent(event);
		return open && !findScrollableView(contentView,
				(int) event.getRawX(), (int) event.getRawY());
	}

	@Override
	public boolean openPane() {
		// The mask is toggled before the base call so it matches the requested state at once.
		maskView.setVisibility(VISIBLE);
		return super.openPane();
	}

	@Override
	public boolean closePane() {
		maskView.setVisibility(GONE);
		return super.closePane();
	}

	/**
	 * Walks children from last to first, depth-first, comparing raw screen coordinates with each
	 * view's on-screen bounds. It descends into every group, not only those under the touch, and
	 * stops at the first hit.
	 */
	private boolean findScrollableView(ViewGroup viewGroup, int rawX, int rawY) {
		int count = viewGroup.getChildCount();
		int[] location = new int[2];

		for (int i = count - 1; i >= 0; i--) {

			View view = viewGroup.getChildAt(i);
			view.getLocationOnScreen(location);

			if (rawX >= location[0] && rawX < location[0] + view.getWidth() &&
					rawY >= location[1] && rawY < location[1] + view.getHeight() &&
					view.canScrollHorizontally(-1)) {
				return true;
			}

			if (view instanceof ViewGroup) {
				boolean result = findScrollableView((ViewGroup) view,
						rawX, rawY);
				if (result) {
					return result;
				}
			}

		}

		return false;
	}
}
