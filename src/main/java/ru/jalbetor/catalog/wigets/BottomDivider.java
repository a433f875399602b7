/*
 * Draws a filled strip along the bottom edge of a RelativeLayout after its children, unless it is
 * turned off with setDrawBottomDivider. The strip's height and color are loaded from resources
 * once and kept in static fields shared by all instances.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import ru.jalbetor.catalog.R;

public class BottomDivider extends RelativeLayout {

    private boolean drawBottomDivider = true;

    /**
     * These fields are static, so the first instance to draw fixes the values for all instances; a
     * divider size of 0 counts as not loaded yet.
     */
    private static Paint paint;
    private static int vDividerSize;

    /**
     * @see android.widget.RelativeLayout#RelativeLayout(android.content.Context)
     */
    public BottomDivider(Context context) {
        super(context);
    }

    /**
     * @see android.widget.RelativeLayout#RelativeLayout(android.content.Context, android.util.AttributeSet)
     */
    public BottomDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @see android.widget.RelativeLayout#RelativeLayout(android.content.Context, android.util.AttributeSet, int)
     */
    public BottomDivider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @see android.widget.RelativeLayout#RelativeLayout(android.content.Context, android.util.AttributeSet, int, int)
     */
    public BottomDivider(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setDrawBottomDivider(boolean draw) {
        // Does not trigger a redraw, so the change shows on the next draw.
        drawBottomDivider = draw;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (drawBottomDivider) {
            // The strip is drawn after the children so it covers them; with a divider size of 2
            // and a height of 100 it fills y from 98 to 100 across the full width.
            canvas.drawRect(0f, getHeight() - getDividerSize(getContext()), getWidth(), getHeight(),
                    getPaint(getContext()));
        }
    }

    private int getDividerSize(Context context) {
        if (vDividerSize == 0) {
            vDividerSize = context.getResources().getDimensionPixelSize(R.dimen.compare_header_border);
        }
        return vDividerSize;
    }

    private Paint getPaint(Context context) {

        if (paint == null) {
            paint = new Paint();
            paint.setColor(context.getResources().getColor(R.color.background));
        }
        return paint;
    }
}
