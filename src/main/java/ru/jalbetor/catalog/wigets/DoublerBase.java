/*
 * Places children side by side in equal columns across the given width, each stretched to the
 * tallest child's height. onMeasure and onLayout replace RelativeLayout's own logic, so children's
 * relative rules are ignored. Only their margins, read as RelativeLayout.LayoutParams, inset each
 * child within its cell.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class DoublerBase extends RelativeLayout{
	public DoublerBase(final Context context){
		super(context);
	}
	public DoublerBase(final Context context, final AttributeSet attrs){
		super(context, attrs);
	}
	public DoublerBase(final Context context, final AttributeSet attrs, final int defStyle){
		super(context, attrs, defStyle);
	}

    private static void measureView(final View child, final int width, final int height){
	    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)child.getLayoutParams();
	    int pleft = lp.leftMargin;
	    int pright = lp.rightMargin;
	    int ptop = lp.topMargin;
	    int pbottom = lp.bottomMargin;
	    // Margins come out of the cell, so each child fills its column width and the row height
	    // minus its margins.
	    final int wSpec = MeasureSpec.makeMeasureSpec(width - pleft - pright, MeasureSpec.EXACTLY);
	    final int hSpec = MeasureSpec.makeMeasureSpec(height - ptop - pbottom, MeasureSpec.EXACTLY);
	    child.measure(wSpec, hSpec);
    }

    private static void layoutView(final View child, final int left, final int top, final int right, final int bottom){
	    int pleft = ((RelativeLayout.LayoutParams)child.getLayoutParams()).leftMargin;
	    int pright = ((RelativeLayout.LayoutParams)child.getLayoutParams()).rightMargin;
	    int ptop = ((RelativeLayout.LayoutParams)child.getLayoutParams()).topMargin;
	    int pbottom = ((RelativeLayout.LayoutParams)child.getLayoutParams()).bottomMargin;
	    child.layout(left + pleft, top + ptop,	right - pright, bottom - pbottom);
    }

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec){
        final int count = getChildCount();
        // The width comes from the spec alone; an unspecified spec yields 0, which collapses the
        // columns.
        final int width = resolveSize(0, widthMeasureSpec);
        int maxHeight = 0;

        for(int i = 0; i < count; i++){
            // This first pass leaves the height free only to find the tallest child. The second
            // pass then forces every child to that height.
            final int wSpec = MeasureSpec.makeMeasureSpec(width / count, MeasureSpec.EXACTLY);
            final int hSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST);
            getChildAt(i).measure(wSpec, hSpec);
            maxHeight = Math.max(getChildAt(i).getMeasuredHeight(), maxHeight);
        }
        for(int i = 0; i < count; i++){
            measureView(getChildAt(i), width / count, maxHeight);
        }
        setMeasuredDimension(width, maxHeight);
    }

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b){
        final int count = getChildCount();
        final int width = r - l;
        final int height = b - t;

        int x = 0;
        // Integer division leaves any remainder unused at the right. E.g. 301 px over 3 children
        // gives columns at x 0, 100 and 200.
        int ch = count > 0 ? width / count : 0;
        for(int i = 0; i < count; i++){
            final View child = getChildAt(i);
            layoutView(child, x, 0, x + ch, height);
            x += ch;
        }
    }
}
