/*
 * Draws the inherited image and then masks it: the drawable named by the required mask attribute
 * is painted into an offscreen bitmap and composited over the view with DST_IN, so image pixels
 * survive only where the mask is opaque. onSizeChanged builds the mask bitmap and the padded
 * rectangle, and onDraw depends on both, so a size change must come before the first draw.
 */
package ru.jalbetor.catalog.wigets.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import ru.jalbetor.catalog.R;

public class MaskImageView extends AsyncImageView {

    private Drawable mMaskDrawable;
    private Paint mPaintMask;
    private Bitmap mBitmapMask;
    private Canvas mCanvasMask;

    private final Rect mRect = new Rect();
    private final Rect mImageRect = new Rect();
    private final RectF mMaskRect = new RectF();
    private PorterDuff.Mode mMode = PorterDuff.Mode.DST_IN;

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // A software layer gives the view its own offscreen bitmap, so DST_IN clears pixels of
        // this view only and not whatever lies beneath it in the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mPaintMask = new Paint();
        mPaintMask.setXfermode(new PorterDuffXfermode(mMode));
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MaskImageView, 0, 0);
        try {
            int res = a.getResourceId(R.styleable.MaskImageView_mask, 0);
            // A missing or zero mask resource id aborts construction, and the finally block still
            // recycles the TypedArray.
            if (res == 0)
                throw new IllegalArgumentException("mask param required");
            mMaskDrawable = getResources().getDrawable(res);
        }
        finally {
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The mask is stretched to the padded area rather than to the whole view.
        mMaskDrawable.setBounds(mImageRect);
        // The mask bitmap covers the whole view but the mask fills only the padded area, so DST_IN
        // also clears the padding. The bitmap is cleared before each draw.
        mBitmapMask.eraseColor(Color.TRANSPARENT);
        mMaskDrawable.draw(mCanvasMask);
        canvas.drawBitmap(mBitmapMask, 0, 0, mPaintMask);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRect.set(0, 0, getWidth(), getHeight());
        // Example: a 200 by 100 view with 10 pixels of padding on every side gives an image rect
        // of (10, 10, 190, 90).
        mImageRect.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        mMaskRect.set(mImageRect);
        // The old bitmap is recycled before a new full-view ARGB_8888 one replaces it, and the
        // canvas is rebuilt so it draws into the new bitmap.
        if (mBitmapMask != null)
            mBitmapMask.recycle();
        mBitmapMask = Bitmap.createBitmap(mRect.width(), mRect.height(),
                Bitmap.Config.ARGB_8888);
        mCanvasMask = new Canvas(mBitmapMask);
    }

}
