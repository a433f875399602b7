/*
 * Slides the second of exactly two children in from the left or right over the first, animating
 * its translationX and keeping its width a share of this view's width. Sizing drives setup:
 * onMeasure and onSizeChanged record the width, and onSizeChanged picks the panel child and sets
 * its visibility, so the view must have been sized before openPanel or closePanel run. Each toggle
 * sets the open flag at once, tells the listener right away and blocks further toggles until its
 * animation ends.
 */
package ru.jalbetor.catalog.wigets.filter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import ru.jalbetor.catalog.R;

public class SlidingPanelView extends FrameLayout {

	private SlidingPanelListener mSlidingPanelListener;

	/**
	 * Set as soon as a toggle starts, not when its animation ends.
	 */
	private boolean mIsPanelOpen;
	/**
	 * True from animation setup until onAnimationEnd; while set, openPanel and closePanel return
	 * at once and the listener is not called.
	 */
	private boolean mIsAnimating;
	private int screenWidth;
	private View mPanelView;

	/**
	 * Picks the panel's width share and slide direction: left panels take three fifths of the
	 * width and are offset toward positive x, right panels two fifths and negative x.
	 */
	private boolean mIsLeftCategory;

	/**
	 * Replaced in init by the platform short animation time; used as both start delay and
	 * duration, so a toggle ends about twice that long after it is called.
	 */
	protected int SHORT_ANIM_TIME = 0;

	public SlidingPanelView(Context context) {
		super(context);
		init(context);
	}

	public SlidingPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlidingPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		SHORT_ANIM_TIME = context.getResources().getInteger(
				android.R.integer.config_shortAnimTime);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		screenWidth = MeasureSpec.getSize(widthMeasureSpec);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		screenWidth = w;
		initPanel();
	}

	/**
	 * finish inflating validate number of children
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// FrameLayout draws later children on top, so child 1 is the panel and child 0 the content
		// it covers; any other count fails at inflation.
		if (this.getChildCount() != 2) {
			throw new IndexOutOfBoundsException(
					"Sliding panel should must contain two views");
		}
	}

	private void initPanel() {
		mPanelView = getChildAt(1);
		// Keeps the panel's visibility in step with the open flag whenever the size changes, so a
		// closed panel stays GONE.
		mPanelView.setVisibility(isPanelOpen() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Тип панели - левая, правая, чтоб верно открывалась анимация.
	 */
	public void setTypeOfParentCategory(boolean isLeftCategory) {
		mIsLeftCategory = isLeftCategory;
	}

	/**
	 * Simple Listener with events of opening and closing the Panel
	 */
	public interface SlidingPanelListener {
		public void onPanelOpen(boolean isLeft);

		public void onPanelClose(boolean isLeft);
	}

	/**
	 * Set the external listener.
	 */
	public void setSlidingPanelListener(SlidingPanelListener listener) {
		mSlidingPanelListener = listener;
	}

	/**
	 * check if the Panel is open
	 */
	public boolean isPanelOpen() {
		return mIsPanelOpen;
	}

	/**
	 * Open the sliding panel
	 */
	public void openPanel() {
		if (mIsAnimating)
			return;

		// The listener hears of the change right away, before the animation has run.
		setPanelOpened(true);
		if (mSlidingPanelListener != null) {
			mSlidingPanelListener.onPanelOpen(mIsLeftCategory);
		}
	}

	/**
	 * Close the sliding panel
	 */
	public void closePanel() {
		if (mIsAnimating)
			return;

		setPanelOpened(false);
		if (mSlidingPanelListener != null) {
			mSlidingPanelListener.onPanelClose(mIsLeftCategory);
		}
	}

	private void setPanelOpened(final boolean opened) {
		final int menuDivider = getContext().getResources().getDimensionPixelSize(
				R.dimen.menu_divider);

		// Example: width 1000 and a 10 px divider give 3*1000/5-10 = 590 for a left panel and
		// 2*1000/5-10 = 390 for a right one; integer division rounds down.
		int panelWidth = ((mIsLeftCategory ? 3 : 2) * screenWidth / 5) - menuDivider;
		mIsAnimating = true;
		mIsPanelOpen = opened;

		AnimatorSet animatorSet = new AnimatorSet();
		// Opening runs from plus or minus panelWidth to 0 and closing from 0 to that offset; with
		// the 590 example a left panel opens from 590 to 0.
		ObjectAnimator translationX = ObjectAnimator.ofFloat(mPanelView, "translationX",
				opened ? (mIsLeftCategory ? 1 : -1) * panelWidth : 0,
				!opened ? (mIsLeftCategory ? 1 : -1) * panelWidth : 0);
		animatorSet.setStartDelay(SHORT_ANIM_TIME);
		animatorSet.setDuration(SHORT_ANIM_TIME);
		animatorSet.play(translationX);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				// A closed panel is GONE, so it is shown and moved to its start offset here, after
				// the start delay, so it does not appear first at its previous position.
				mPanelView.setVisibility(View.VISIBLE);
				mPanelView.setTranslationX(opened ? (mIsLeftCategory ? 1 : -1) * panelWidth
						: 0);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				mIsAnimating = false;

				// Only a closed panel is hidden; an open one stays visible at translationX 0.
				if (!opened) {
					mPanelView.setVisibility(View.GONE);
				}
			}
		});
		animatorSet.start();
		// The width is written straight into the layout params and takes effect when the panel is
		// next laid out.
		mPanelView.getLayoutParams().width = panelWidth;
	}

	/**
	 * Simple implementation of the {@link SlidingPanelListener} interface. For
	 * each event, a single {@link SimpleSlidingPanelListener#onPanelToggled(boolean, boolean) }
	 * is called with two parameters.
	 */
	public static abstract class SimpleSlidingPanelListener implements SlidingPanelListener {

		@Override
		public void onPanelOpen(boolean isLeft) {
			onPanelToggled(true, isLeft);
		}

		@Override
		public void onPanelClose(boolean isLeft) {
			onPanelToggled(false, isLeft);
		}

		/**
		 * Called for each of {@link SimpleSlidingPanelListener}'s panel events
		 * 
		 * @param isOpen
		 *            The state of the panel
		 * @param isLeft
		 *            Panel left or right
		 */
		public abstract void onPanelToggled(boolean isOpen, boolean isLeft);
	}

}
