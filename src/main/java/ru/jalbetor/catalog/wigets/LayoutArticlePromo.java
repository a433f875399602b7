/*
 * Scales two promo text lines to the available width, then lets LinearLayout lay them out.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.utils.Utils;

public class LayoutArticlePromo extends LinearLayout {

    private TextView text1;
    private TextView text2;

    public LayoutArticlePromo(Context context) {
        super(context);
    }

    public LayoutArticlePromo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutArticlePromo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        text1 = findViewById(R.id.text_1);
        text2 = findViewById(R.id.text_2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(0, widthMeasureSpec);
        // The base is one column's share of the width; e.g. width 960 with 3 columns gives 320.
        int textSize = width / Utils.getColumnsInCategory(null, true);

        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED);

        // With that base of 320, text1 gets 27 px and text2 gets 18 px; the sizes grow in
        // proportion to the column width.
        text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 27 / 320f);
        text1.measure(widthSpec, heightSpec);
        text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 18 / 320f);
        text2.measure(widthSpec, heightSpec);

        // The text sizes set above stay in effect when LinearLayout measures its children in its
        // own pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
