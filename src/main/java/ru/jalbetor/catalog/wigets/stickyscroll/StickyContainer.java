/*
 * Stacks children vertically at full width and, from the scroll offset it is given, shifts
 * children tagged with the sticky strings so they stay visible. Top-tagged ones pile up under the
 * viewport's top edge once scrolled past, and bottom-tagged ones pile up from the parent's bottom
 * edge. Layout and every scroll change rerun the translation pass, and sticky children are drawn a
 * second time so they cover ordinary content. The parent must be a View whose height is the
 * visible viewport.
 */
package ru.jalbetor.catalog.wigets.stickyscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class StickyContainer extends ViewGroup {
	
	public static final String STICKY_TOP = "sticky_top";
	public static final String STICKY_BOTTOM = "sticky_bottom";
	private int yScrollPos = 0;
	
	
	
	public StickyContainer(Context context) {
		super(context);
	}

	public StickyContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mw = resolveSize(0, widthMeasureSpec);
        int mh = 0;
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			// Children get the container's width exactly and unlimited height; GONE children are
			// still measured but add nothing to the total.
			child.measure(MeasureSpec.makeMeasureSpec(mw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (child.getVisibility() != View.GONE) {
                mh += child.getMeasuredHeight();
            }
		}
        setMeasuredDimension(mw, mh);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cur = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            child.layout(0, cur, child.getMeasuredWidth(), cur + child.getMeasuredHeight());
            if (child.getVisibility() != View.GONE) {
                cur += child.getMeasuredHeight();
            }
        }
        updateView();
    }
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// sticky children are drawn once more so they stay above the other content
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if(child.getVisibility() != View.GONE && child.getTag() != null && child.getTag() instanceof String && (child.getTag().equals(STICKY_TOP) || child.getTag().equals(STICKY_BOTTOM))) {
				drawChild(canvas, child, getDrawingTime());				
			}
		}
	}
	
	public void onScrollYChanged(int y) {
		yScrollPos = y;
		updateView();
	}
	
	private void updateView() {
		View parentView = (View) getParent();
		int topViewsHeight = 0;
		int bottomViewsHeight = 0;
		int topViewTop = 0;
		boolean topFound = false;
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if(child.getVisibility() != View.GONE && child.getTag() != null && child.getTag() instanceof String) {
				if(child.getTag().equals(STICKY_TOP)) {
					final int childTop = child.getTop();
					if(childTop > yScrollPos + topViewsHeight) {
						child.setTranslationY(0);
					}
					else {
						// Example: a child at top 300, with 40 pixels of earlier sticky tops, at
						// scroll 350 shifts by 90 and shows at 390, just under them.
						child.setTranslationY(yScrollPos - childTop + topViewsHeight);	
					}
					if(!topFound) {
						topFound = true;
						topViewTop = childTop;
					}
					topViewsHeight += child.getMeasuredHeight();				
				}
				else if(child.getTag().equals(STICKY_BOTTOM)) {
					bottomViewsHeight += child.getMeasuredHeight();
				}
			}			
		}
		
		// bottom sticky views are stacked upwards from the bottom edge of the parent
		int viewWithStickyBottom = 0;
		// Iterating from the last child puts it lowest, with earlier bottom-tagged children
		// stacked above it.
		for (int i = getChildCount(); i > 0; i--) {
			final View child = getChildAt(i - 1);
			if(child.getVisibility() != View.GONE && child.getTag() != null && child.getTag() instanceof String) {
				if(child.getTag().equals(STICKY_BOTTOM)) {
					final int childTop = child.getTop();
					int deltaScroll = 0;
					// Bottom views are placed as if the scroll were at least this threshold, so
					// the stack's bottom edge is never higher than the first top-sticky view's top
					// plus both stack heights. Example: first top at 500, 50 top and 60 bottom
					// pixels, parent height 400 give 210; at scroll 100 the stack ends at 610
					// instead of following the viewport.
					if (yScrollPos < topViewTop - parentView.getHeight() + topViewsHeight + bottomViewsHeight) {
						deltaScroll = topViewTop - parentView.getHeight() + topViewsHeight + bottomViewsHeight - yScrollPos;
					}
					child.setTranslationY(yScrollPos - childTop + parentView.getHeight() - child.getMeasuredHeight() + deltaScroll - viewWithStickyBottom);
					viewWithStickyBottom+= child.getMeasuredHeight();
				}
			}
		}
	}

}
