package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ru.jalbetor.catalog.commons.LoaderDrawable;

/**
 * A view whose background is the animated LoaderDrawable.
 */
public class LoaderView extends View {

    public LoaderView(Context context) {
        super(context);
        setBackground(new LoaderDrawable());
    }

    public LoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(new LoaderDrawable());
    }

    /**
     * The drawable copies its colour only when built, so a new one replaces the old.
     */
    public void setCubeColor(int color) {
        setBackground(new LoaderDrawable(color));
    }
}
