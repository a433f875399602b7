/*
 * A RelativeLayout that can report an overridden height while still recording the natural height
 * it measured.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ComparePanelRelativeLayout extends RelativeLayout {

    private int maxH = -1;
    private int measuredH = 0;

    public ComparePanelRelativeLayout(Context context) {
        super(context);
    }

    public ComparePanelRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComparePanelRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Children are measured normally first, so measuredH holds the natural height. A maxH of 0 or
     * more then replaces the reported height even when it is larger: with maxH 200, a natural 350
     * reports 200 and a natural 100 also reports 200. The value -1 leaves the height alone.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredH = getMeasuredHeight();

        if(maxH >= 0)
            setMeasuredDimension(getMeasuredWidth(), maxH);
    }

    public int getMeasuredH() {
        return measuredH;
    }

    public int getMaxH() {
        return maxH;
    }

    public void setMaxH(int maxH) {
        this.maxH = maxH;
    }
}
