/*
 * Scroll view whose only direct child is a StickyContainer made at construction; content is added
 * through getContainer, and every vertical scroll offset is forwarded to the container so its
 * sticky children follow the viewport.
 */
package ru.jalbetor.catalog.wigets.stickyscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class StickyScrollView extends ScrollView {

	final StickyContainer stickyContainer = new StickyContainer(getContext());
	
	public StickyScrollView(Context context) {
		super(context);
		init();
	}

	public StickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();	}

	public StickyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		setOverScrollMode(OVER_SCROLL_NEVER);
		stickyContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Every constructor adds it, so the container is the scroll view's single direct child.
		addView(stickyContainer);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		stickyContainer.onScrollYChanged(t);
	}
	
	public final ViewGroup getContainer() {
		return stickyContainer;
	}
}
