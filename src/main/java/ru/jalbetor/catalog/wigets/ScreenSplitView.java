/*
 * Measures its first three children so they fill the width side by side. Child 0 gets
 * leftSplitSize fifths, child 1 gets the divider dimen, and child 2 gets rightSplitSize fifths
 * minus the divider. onLayout then lines up all children from the left at the top. With 1000 px
 * and a divider of 10, the widths are 400, 10 and 590, which add up to 1000.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import ru.jalbetor.catalog.R;

/**
 * Разделение экрана на три части: левая, разделитель и правая <br/>
 * Пропорции левой и правой частей задаются в пятых долях ширины через {@link #setSplitSizes(int, int)}. <br/>
 * Ширина разделителя берется из dimen.
 */
public class ScreenSplitView extends RelativeLayout {

    private int leftSplitSize = 2; // 2/5
    private int rightSplitSize = 3; // 3/5

    public ScreenSplitView(Context context) {
        super(context);
    }

    public ScreenSplitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenSplitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScreenSplitView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The new proportions take effect at the next measure pass; this method does not request one.
     */
    public void setSplitSizes(int leftSplitSize, int rightSplitSize) {
        this.leftSplitSize = leftSplitSize;
        this.rightSplitSize = rightSplitSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets this view's own size; the three child measurements below replace the widths super
        // gave the children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // When the width is unspecified, the available space counts as 0.
        int hSpace = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(widthMeasureSpec);

        int dSize = getResources().getDimensionPixelSize(R.dimen.menu_divider);
        // Multiplies before dividing so integer division loses little: 1001 * 2 / 5 = 400.
        int leftMeasureSpec = MeasureSpec.makeMeasureSpec(hSpace * leftSplitSize / 5, MeasureSpec.EXACTLY);
        View child = getChildAt(0);
        // Each child gets the parent's height spec unchanged.
        child.measure(leftMeasureSpec, heightMeasureSpec);

        int dWidthMeasureSpec = MeasureSpec.makeMeasureSpec(dSize, MeasureSpec.EXACTLY);
        child = getChildAt(1);
        child.measure(dWidthMeasureSpec, heightMeasureSpec);

        int rightMeasureSpec = MeasureSpec.makeMeasureSpec(hSpace * rightSplitSize / 5 - dSize, MeasureSpec.EXACTLY);
        child = getChildAt(2);
        child.measure(rightMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Replaces the positions from super.onLayout: children are placed by measured width from x
        // = 0, ignoring padding and margins.
        int xOffset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(xOffset, 0, xOffset + child.getMeasuredWidth(), child.getMeasuredHeight());
            xOffset += child.getMeasuredWidth();
        }
    }
}
