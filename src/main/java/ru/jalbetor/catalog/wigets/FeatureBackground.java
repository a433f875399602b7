/*
 * RelativeLayout that sizes itself from its width and an image ratio, then stretches every child
 * over its bounds. init reads imageRatio from the AsyncImageView styleable and throws when the
 * view is built without XML attributes. onMeasure takes the resolved width and sets the height to
 * width times ratio, or, for a portrait or square drawable in the child with id image, to the
 * drawable's own aspect. onLayout then places each child over the full size minus its margins.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ru.jalbetor.catalog.R;

public class FeatureBackground extends RelativeLayout {
    private float ratio;

    public FeatureBackground(Context context) {
        super(context);
        init(context, null);
    }

    public FeatureBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FeatureBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public FeatureBackground(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AsyncImageView);
            if (null != a) {
                // A missing imageRatio leaves ratio at 0, so the height is 0 unless the drawable
                // branch below applies.
                ratio = a.getFloat(R.styleable.AsyncImageView_imageRatio, 0f);
                a.recycle();
            } else {
                throw new IllegalArgumentException("Please specify a ratio for the image.");
            }
        } else {
            throw new IllegalArgumentException("Please specify a ratio for the image.");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ImageView image = findViewById(R.id.image);
        Drawable drw = image.getDrawable();

        // resolveSize with 0 requested yields the spec's exact or maximum size, and 0 for an
        // unspecified spec.
        int resWidth = resolveSize(0, widthMeasureSpec);
        int resHeight = (int) (resWidth * ratio);

        if (null != drw) {
            int width = drw.getIntrinsicWidth();
            int height = drw.getIntrinsicHeight();

            // Example: a 100 x 200 drawable at 300 px width gives 200 * 300 / 100 = 600; landscape
            // drawables keep the ratio-based height.
            if (width <= height) {
                resHeight = (height * resWidth / width);
            }
        }
        setMeasuredDimension(resWidth, resHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = this.getWidth();
        final int height = this.getHeight();
        final int count = this.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // RelativeLayout rules and the children's measured sizes are not used here; each child
            // fills the view minus its margins.
            child.layout(lp.leftMargin, lp.topMargin,
                    width - lp.rightMargin, height - lp.bottomMargin);
        }
    }
}
