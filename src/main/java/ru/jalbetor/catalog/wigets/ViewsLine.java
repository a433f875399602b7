/*
 * Inflates one layout the given number of times into a horizontal LinearLayout. Each copy gets
 * width 0 and weight 1, so the copies share the width equally. The XML constructor reads vlColumns
 * (default 1), vlLayout (required) and vlSkipWeights, then passes them to init, which subclasses
 * may override.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import ru.jalbetor.catalog.R;

/**
 * Организовывает вью в ряд, всегда горизонтальное расположение <br/>
 */
public class ViewsLine extends LinearLayout {

    private int mColumns;

    /**
     * Создание ViewsLine из xml
     * <br/>Обязательно указание layout, количество колонок по умолчанию 1
     */
    public ViewsLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewsLine);
        int columns = a.getInt(R.styleable.ViewsLine_vlColumns, 1);
        int layoutId = a.getResourceId(R.styleable.ViewsLine_vlLayout, 0);
        boolean skipWeights = a.getBoolean(R.styleable.ViewsLine_vlSkipWeights, false);
        a.recycle();
        // A missing layout reference reads as 0, and there would be nothing to inflate.
        if (layoutId == 0) throw new IllegalArgumentException("The layout attribute is required.");
        init(context, layoutId, columns, skipWeights);
    }

    public ViewsLine(Context context, int layoutId, int columns, boolean skipWeights) {
        super(context);
        init(context, layoutId, columns, skipWeights);
    }

    /**
     * Добавление указанного количество {@code columns} одинаковых вью
     */
    protected void init(Context context, int layoutId, int columns, boolean skipWeights) {
        mColumns = columns;

        // The weight sum equals the column count, which matches the sum of the weight-1 children.
        // When it is skipped, LinearLayout sums the weights itself, which gives the same split
        // here.
        if (!skipWeights) this.setWeightSum(columns);
        this.setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater inf = LayoutInflater.from(context);

        for (int i = 0; i < mColumns; i++) {
            // Inflating with a null root drops the layout's own root params; the params passed to
            // addView replace them.
            View view = inf.inflate(layoutId, null);
            // For example, 3 columns in 300 px give each column 100 px.
            addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * Возвращает количество колонок
     */
    private int getColumns() {
        return mColumns;
    }


}
