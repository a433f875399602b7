/*
 * Stacks a title bar inflated from a layout above a full-size area holding two overlapping frames,
 * and switches between the frames by sliding one out sideways while the other slides in. Callers
 * fill the frames with setTopView and setBottomView; openTopPanel and openBottomPanel animate the
 * x positions of both frames together, using the width captured in onMeasure. The top frame starts
 * shown, and the open flag changes as soon as a switch begins.
 */
package ru.jalbetor.catalog.wigets.filter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ru.jalbetor.catalog.R;

public class SlidingView extends LinearLayout {

	private FrameLayout mTopView;
	private FrameLayout mBottomView;

	private int mWidth;
	/**
	 * The initial 1000 is always overwritten in init by the platform short animation time.
	 */
	private int SHORT_ANIM_TIME = 1000;

	private boolean isTopPanelOpen = true;

	public SlidingView(Context context) {
		super(context);
		init(context, null);

	}

	public SlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);

	}

	public SlidingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		ViewGroup.LayoutParams fillParent = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		View title = LayoutInflater.from(context).inflate(R.layout.action_bar_title_filter_panel,
				this, false);

		FrameLayout panel = new FrameLayout(context);

		SHORT_ANIM_TIME = context.getResources().getInteger(
				android.R.integer.config_shortAnimTime);

		// attrs is passed on, so the XML attributes given to this view are read by both frames
		// too.
		mTopView = new FrameLayout(context, attrs);
		mBottomView = new FrameLayout(context, attrs);
		panel.setLayoutParams(fillParent);
		mTopView.setLayoutParams(fillParent);
		mBottomView.setLayoutParams(fillParent);
		this.setOrientation(LinearLayout.VERTICAL);
		// The bottom frame is added first, so the top frame is drawn above it where they overlap.
		panel.addView(mBottomView);
		panel.addView(mTopView);
		addView(title);
		addView(panel);

		// Runs before any measure, when mWidth is still 0, so both frames go to x = 0 over 1 ms
		// and the top one, drawn last, covers the bottom.
		openTopView(1);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Width from the spec, read after super.onMeasure; it is the slide distance for both
		// frames.
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	public void setRightButtonClickListener(View.OnClickListener listener) {
		// findViewById searches this whole hierarchy, including the inflated title; a view with
		// this id must be present or the call fails on null.
		findViewById(R.id.btn_action_right).setOnClickListener(listener);
	}

	public void setRightButtonVisibility(boolean visible) {
		findViewById(R.id.btn_action_right).setVisibility(visible ? VISIBLE : GONE);
	}

	public void setTopView(View view) {
		// Each frame holds at most one child, the last view set.
		mTopView.removeAllViews();
		mTopView.addView(view);
	}

	public void removeTopView() {
		mTopView.removeAllViews();
	}

	public void setBottomView(View view) {
		mBottomView.removeAllViews();
		mBottomView.addView(view);
	}

	public void removeBottomView() {
		mBottomView.removeAllViews();
	}

	public boolean isTopPanelOpen() {
		return isTopPanelOpen;
	}

	public void openTopPanel() {
		if (isTopPanelOpen())
			return;

		openTopView(SHORT_ANIM_TIME);
	}

	public void openBottomPanel() {
		// A request for the side already shown is ignored, so repeated calls start no new
		// animation.
		if (isTopPanelOpen() == false)
			return;

		openBottomView(SHORT_ANIM_TIME);
	}

	private void openTopView(int time) {
		isTopPanelOpen = true;
		// Example with width 720: the top frame goes from -720 to 0 while the bottom goes from 0
		// to 720, so the top enters from the left as the bottom leaves to the right;
		// openBottomView runs the reverse.
		ObjectAnimator topVisible = ObjectAnimator.ofFloat(mTopView, "x",
				new float[] { mWidth * -1, 0 });
		ObjectAnimator botVisible = ObjectAnimator.ofFloat(mBottomView, "x", new float[] { 0,
				mWidth });
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(time);
		animatorSet.playTogether(topVisible, botVisible);
		animatorSet.start();
	}

	private void openBottomView(int time) {
		isTopPanelOpen = false;
		ObjectAnimator topVisible = ObjectAnimator.ofFloat(mTopView, "x", new float[] { 0,
				mWidth * -1 });
		ObjectAnimator botVisible = ObjectAnimator.ofFloat(mBottomView, "x", new float[] { mWidth,
				0 });
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(time);
		animatorSet.playTogether(topVisible, botVisible);
		animatorSet.start();
	}

}
