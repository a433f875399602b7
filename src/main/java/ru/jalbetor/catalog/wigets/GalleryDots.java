/*
 * RadioGroup showing one non-clickable dot per media item, with the dot at the current position
 * checked. putData stores the list and has to be called before setActiveDot, which rebuilds every
 * dot through fillItems for an in-range position.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.androidbus.core.Bus;

import java.util.Arrays;
import java.util.List;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.Media;

public class GalleryDots extends RadioGroup {
    private int colorOffset = 0;
    private String lastColor = "";
    private List<Media> medias;

    public GalleryDots(Context context) {
        super(context);
    }

    public GalleryDots(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void putData(Media[] medias, int position) {
        this.medias = Arrays.asList(medias);
        setActiveDot(position);
    }

    public void setActiveDot(int position) {
        // Negative positions clamp to 0; positions at or past the list size are ignored and the
        // existing dots stay.
        position = Math.max(0, position);
        if (position >= 0 && position < medias.size()) {
            fillItems(position);
        }
    }

    private void fillItems(int index) {
        Media media = medias.get(index);
        colorOffset = medias.size();
        // All dots are removed and re-created on each call, so the child count matches the media
        // count and child indexes match media indexes.
        removeAllViews();
        for (int i = 0; i < medias.size(); i++) {
            // For a non-empty list this is 0 from the first pass on, since min takes i = 0.
            colorOffset = Math.min(colorOffset, i);
            RadioButton child = new RadioButton(getContext());
            addView(child);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child
                    .getLayoutParams();
            // Sizes are read from Bus.getContext() resources rather than from this view's context.
            lp.width = lp.height = Bus.getContext().getResources().getDimensionPixelSize(
                    R.dimen.gallery_dot_size);
            lp.leftMargin = lp.rightMargin = Bus.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.gallery_dot_padding);
            child.setLayoutParams(lp);
            child.setClickable(false);
            child.setButtonDrawable(R.drawable.gallery_item_dot);
            child.setBackgroundResource(R.drawable.gallery_item_dot);
        }
        // Checking goes by the child's id, which RadioGroup assigns on addView to children that
        // have none.
        check(getChildAt(index).getId());
    }
}
