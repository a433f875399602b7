/*
 * Replaces ListView scrollbar metrics with a scale of 100 per item. The thumb length is a constant
 * 100. The range is 100 per item, or just the item count when smooth scrollbars are off. A nonzero
 * scrollY adds the same share of the item count to both range and offset.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class CustomListView extends ListView{

	public CustomListView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);

	}

	public CustomListView(final Context context, final AttributeSet attrs, final int defStyle){
		super(context, attrs, defStyle);
	}

	public CustomListView(final Context context, final AttributeSet attrs){
		super(context, attrs);
	}

	public CustomListView(final Context context){
		super(context);
	}

	@Override
	protected int computeVerticalScrollExtent(){
		// The thumb's share is 100 against the range below, e.g. 100 of 2000 for 20 items.
		return 100;
	}

	// Scroll values are scaled to 100 units per item, including the list's own scrollY translation.
	@Override
	protected int computeVerticalScrollOffset(){
		int superOffset = super.computeVerticalScrollOffset();
		int superExtent = super.computeVerticalScrollExtent();
		int superRange = super.computeVerticalScrollRange();

		float per;
		int offset;

		// This adds an extra term from the stock metrics: the scrolled fraction times the stock
		// extent minus 100. When that difference is zero or negative, it is used unscaled.
		int scrollableAmount = superRange - superExtent;
		if(scrollableAmount > 0){
			per = superOffset / (float)scrollableAmount;
			int spaceForScrollBar = superExtent - 100;
			if(spaceForScrollBar > 0){
				offset = (int)(spaceForScrollBar * per);
			}else{
				offset = spaceForScrollBar;
			}
		}else{
			offset = 0;
		}

		int first = getFirstVisiblePosition();
		int count = getChildCount();
		int index;

		if(first < 0 || count <= 0){
			return 0;
		}else if(!isSmoothScrollbarEnabled()){
			int itemCount = getCount();
			// The reference is 0 at the top, the item count when the last item shows, and
			// otherwise the middle visible item. E.g. 50 items, first 10 and 6 visible give 13 and
			// return 10 + 6*13/50 = 11.
			int position = first == 0 ? 0 : ((first + count) == itemCount ? itemCount : count / 2 + first);

			return (int)(first + count * (position / (float)itemCount));
		}else{
			View child = getChildAt(0);
			int itemHeight = child.getHeight();
			int internalItemOffset = child.getTop();

			if(itemHeight > 0){
				// E.g. first 3, top -20 and height 80 give 300 + 25 = 325.
				index = (int)(first * 100 - internalItemOffset * 100 / itemHeight);

				int translationDiff = getScrollY();
				float translationPercent = translationDiff / (float)getHeight();
				int translationAmount = (int)(translationPercent * getCount() * 100);

				index += translationAmount;
			}else{
				return 0;
			}

			int totalOffset = index;
			totalOffset = Math.max(totalOffset, 0);

			return totalOffset + offset;
		}
	}

	@Override
	protected int computeVerticalScrollRange(){
		int range = 0;
		if(isSmoothScrollbarEnabled()){
			// E.g. 20 items give 2000, and scrollY 50 on a 500 px list adds 10% of that, giving
			// 2200.
			range = getCount() * 100;
			range = Math.max(range, 0);
			if(getScrollY() != 0){
				int translationDiff = getScrollY();
				float translationPercent = translationDiff / (float)getHeight();
				float offset = translationPercent * getCount() * 100;
				range += Math.abs((int)offset);
			}
		}else{
			range = getCount();
		}
		return range;

	}
}
