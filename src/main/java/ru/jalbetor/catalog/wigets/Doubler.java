/*
 * Paints background-coloured vertical dividers between the equal columns that DoublerBase lays
 * out, plus an optional strip along the bottom edge. The divider width and paint are kept in
 * static fields on first use, so every instance shares the values from the first context that
 * asks. setDrawBottomDivider sets two flags that the next draw reads: whether to draw the bottom
 * strip, and whether to hide dividers next to hidden children.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import ru.jalbetor.catalog.R;

public class Doubler extends DoublerBase{
	public Doubler(final Context context){
		super(context);
	}
	public Doubler(final Context context, final AttributeSet attrs){
		super(context, attrs);
	}
	public Doubler(final Context context, final AttributeSet attrs, final int defStyle){
		super(context, attrs, defStyle);
	}

	private boolean drawBottomDivider = false;
	private boolean hideEmptyGrid = false;
	public void setDrawBottomDivider(boolean drawBottomDivider, boolean hideEmptyGrid){
		this.drawBottomDivider = drawBottomDivider;
		this.hideEmptyGrid = hideEmptyGrid;
	}

	static int vDividerSize;

	static Paint paint;

	public static int getDividerSize(Context context){
		if(vDividerSize == 0){
			vDividerSize = context.getResources().getDimensionPixelSize(R.dimen.compare_header_border);
		}
		return vDividerSize;
	}

	public Paint getPaint(final Context context){
		if(paint == null){
			paint = new Paint();
			paint.setColor(context.getResources().getColor(R.color.background));
		}
		return paint;
	}

	@Override
	protected void dispatchDraw(final Canvas canvas){
		super.dispatchDraw(canvas);
		int count = getChildCount();
		Drawable drawable = getBackground();
		if(drawable != null && count > 0){
			// This matches DoublerBase's column width. E.g. width 300, 3 children and a 2 px
			// divider give strips at x 99..101 and 199..201.
			int eachWidth = getWidth() / count;

			for(int i = 0; i < count; i++){
				// Divider i sits left of child i; with hideEmptyGrid it is skipped when child i-1
				// is not visible.
				if(hideEmptyGrid && i != 0){
					View child = getChildAt(i - 1);
					if(child.getVisibility() != View.VISIBLE){
						continue;
					}
				}

				if(i > 0){
					canvas.drawRect(eachWidth * i - 1, 0, eachWidth * i + getDividerSize(getContext()) - 1, getHeight(), getPaint(getContext()));
				}
			}
		}

		// Index of the last visible child.
		int realCount = 0;
		for(int i = 0; i < count; i++){
			View child = getChildAt(i);
			if(child.getVisibility() == View.VISIBLE){
				realCount = i;
			}
		}
		if(drawBottomDivider && hideEmptyGrid){
			// The strip stops at the right edge of the last visible column.
			canvas.drawRect(0, getHeight() - getDividerSize(getContext()), (float)getWidth() / count * (realCount + 1), getHeight(), getPaint(getContext()));
		}else if(drawBottomDivider){
			canvas.drawRect(0, getHeight() - getDividerSize(getContext()), getWidth(), getHeight(), getPaint(getContext()));
		}
	}
}
