/*
 * Row of AsyncImageView thumbnails showing a window of the media that share the current item's
 * color. onFinishInflate collects the children, which all must be AsyncImageView, and
 * setOnClickListener forwards a listener to each, so it works only after inflation. putData picks
 * the current media by position, filters by its color, shifts the window so the current item sits
 * near the third slot, and loads a small gallery image into each slot.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.List;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.Media;
import ru.jalbetor.catalog.model.MediaColors;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;

public class ImageDots extends LinearLayout {
    private AsyncImageView[] asyncImageViews;

    public ImageDots(Context context) {
        super(context);
    }

    public ImageDots(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageDots(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageDots(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        for (AsyncImageView asyncImageView : asyncImageViews) {
            asyncImageView.setClickable(true);
            asyncImageView.setOnClickListener(l);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        asyncImageViews = new AsyncImageView[getChildCount()];
        for (int i = 0; i < asyncImageViews.length; i++) {
            asyncImageViews[i] = (AsyncImageView) getChildAt(i);
        }
    }

    public void putData(MediaColors mediaColors, int position) {
        // An out-of-range position makes current null; unless the filtered list holds null,
        // indexOf then returns -1 and the method exits after setting visibility.
        Media current = position >= mediaColors.getAllMedia().size() || position < 0 ? null : mediaColors.getAllMedia().get(position);
        List<Media> data = mediaColors.getMediasByColor(current == null ? null : current.color);
        int pos = data.indexOf(current);
        // The row hides when fewer than two media share the color.
        setVisibility(data.size() > 1 ? VISIBLE : GONE);
        if (data.size() <= 1 || pos < 0 || pos >= data.size()) {
            return;
        }
        pos %= data.size();
        // Example with 5 slots and 10 items: pos 5 gives offset 3, slots show 3 to 7 with the
        // current in the third; pos 9 gives 5, showing 5 to 9; pos 1 clamps to 0.
        int offset = Math.max(0, Math.min(pos - 2, data.size() - asyncImageViews.length));
        for (int i = 0; i < asyncImageViews.length; i++) {
            int index = i + offset;
            // Slots past the end of the data stop loading and are hidden.
            if (index >= data.size()) {
                asyncImageViews[i].stopLoadingImage();
                asyncImageViews[i].setVisibility(GONE);
            } else {
                asyncImageViews[i].stopLoadingImage();
                asyncImageViews[i].setVisibility(VISIBLE);
                asyncImageViews[i].setUrl(ImageUrlUtils.createGalleryUrlSmall(data.get(index).url),
                        R.drawable.image_dot_placeholder, false);
            }
            asyncImageViews[i].setSelected(index == pos);
            // Stores index shifted by position - pos; e.g. position 12, pos 5 and slot index 6
            // give 13.
            asyncImageViews[i].index = index + (position - pos);
        }
    }
}
