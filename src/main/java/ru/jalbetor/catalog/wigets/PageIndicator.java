package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ru.jalbetor.catalog.R;

/**
 * One dot per page, like GalleryDots but for a plain count. The checked dot marks the current page.
 */
public class PageIndicator extends RadioGroup {

    public PageIndicator(Context context) {
        super(context);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rebuilds the dots only when the count changes, and checks the first one.
     */
    public void setDotCount(int count) {
        if (count == getChildCount()) return;
        removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.gallery_dot_size);
        int padding = getResources().getDimensionPixelSize(R.dimen.gallery_dot_padding);
        for (int i = 0; i < count; i++) {
            RadioButton child = new RadioButton(getContext());
            addView(child);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            lp.width = lp.height = size;
            lp.leftMargin = lp.rightMargin = padding;
            child.setLayoutParams(lp);
            child.setClickable(false);
            child.setButtonDrawable(R.drawable.gallery_item_dot);
            child.setBackgroundResource(R.drawable.gallery_item_dot);
        }
        setActiveDot(0);
    }

    /**
     * Positions outside 0..count-1 leave the dots unchanged.
     */
    public void setActiveDot(int position) {
        if (position >= 0 && position < getChildCount()) {
            check(getChildAt(position).getId());
        }
    }
}
