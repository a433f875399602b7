package ru.jalbetor.catalog.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

public class UIUtils {

    /**
     * A drawable or a colour resource; a colour comes back as a ColorDrawable.
     */
    public static Drawable getDrawable(Resources resources, int resId) {
        return ResourcesCompat.getDrawable(resources, resId, null);
    }

    /**
     * Does nothing for a missing view.
     */
    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }
}
