/*
 * Wraps each column created by ViewsLine in a ViewHolder that holds its icon, title and value
 * views. views is filled inside the overridden init, which the ViewsLine constructors call.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ru.jalbetor.catalog.R;

/**
 * Используется для спицификаций, плюс добавляется селекторы
 * {@link ViewSpecLine#views} для более удобной работы
 */
public class ViewSpecLine extends ViewsLine {

    public ViewHolder[] views;

    public ViewSpecLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewSpecLine(Context context, int layout, int columns, boolean skipWeights) {
        super(context, layout, columns, skipWeights);
    }


    @Override
    protected void init(Context context, int layoutId, int columns, boolean skipWeights) {
        super.init(context, layoutId, columns, skipWeights);

        views = new ViewHolder[columns];

        // Child i is the i-th inflated column, because init adds the columns in order and nothing
        // else beforehand.
        for (int i = 0; i < views.length; i++) views[i] = new ViewHolder(getChildAt(i));
    }


    public static class ViewHolder {
        public View rootView;
        /**
         * Typed as this package's TextView, so the found views must be of that class or the
         * assignment fails with ClassCastException.
         */
        public TextView icon, title, value;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            icon = rootView.findViewById(R.id.icon);
            title = rootView.findViewById(R.id.title);
            value = rootView.findViewById(R.id.value);
        }
    }
}
