/*
 * Sets a light typeface from styled attributes and, after the normal button drawing, fills a gray
 * strip at the bottom unless the RateButton attribute turns it off. The strip's height is set only
 * when attributes are given, so instances built in code keep a height of 0 and the strip covers no
 * area.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.utils.TypefaceCache;

/**
 * Button with a thin divider line drawn along its bottom edge.
 */

public class RateButton extends android.widget.Button {

    private Rect rect = new Rect();
    /**
     * Static, so every RateButton shares this paint; its color is set once in the static block.
     */
    private static final Paint paint = new Paint();
    private boolean showDivider = true;
    private float dividerHeight = 0;

    static {
        paint.setColor(Color.parseColor("#a8a8a8"));
    }

    public RateButton(Context context) {
        super(context);
        init(context, null);
    }

    public RateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray style = context.obtainStyledAttributes(attrs, R.styleable.TextViewStyle);
            if (style != null) {
                try {
                    // If getting the typeface throws, the error is ignored and the default
                    // typeface stays.
                    setTypeface(TypefaceCache.getTypeface(getContext(), style, "Roboto-Light.ttf"));
                }
                catch (Exception e) {
                }
                finally {
                    style.recycle();
                }

                final TypedArray rateStyle = context.obtainStyledAttributes(attrs, R.styleable.RateButton);
                // Index 0 is the first attribute of the RateButton styleable; the divider is shown
                // when that attribute is missing.
                showDivider = rateStyle.getBoolean(0, true);
                rateStyle.recycle();
                // 1 dp in pixels, for example 2 px at density 2.
                dividerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        final int width = getWidth();
        final int height = getHeight();

        // Keeps the cached rect while it still covers the bottom strip for the current size;
        // otherwise it builds a new strip that is dividerHeight tall.
        if (rect == null || !rect.contains(0, height - (int) dividerHeight, width, height)) {
            rect = new Rect(0, height - (int) dividerHeight, width, height);
        }


        if (showDivider) canvas.drawRect(rect, paint);
    }
}
