/*
 * Shows an image through an image matrix that first fits and centres it in the view, then zooms it
 * from 1 to 3 times that fitted size by pinch or double tap, and pans it by scrolling. Every zoom
 * and pan ends in applyMatrix, which pulls the image back so it stays centred where it is smaller
 * than the view and leaves no gap where it is larger. The fitted layout is rebuilt whenever the
 * view size or the drawable changes, which also drops any zoom. canScrollHorizontally tells an
 * enclosing pager whether the image can still pan, so swipes pass on at the fitted size or at the
 * image's edge.
 */
package ru.jalbetor.catalog.wigets.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A full-screen image that fits the view and zooms by pinch or double tap. While zoomed it pans
 * and lets a pager swipe only once its edge is reached.
 */
public class TouchImageView extends AsyncImageView {

    public interface OnScaleChangeListener {
        /**
         * @param scaleFactor percent above the fitted size: 0 when fitted, 100 at twice the size
         */
        void onScaleChange(float scaleFactor);
    }

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix matrix = new Matrix();
    // Relative to the fitted size.
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnScaleChangeListener onScaleChangeListener;

    public TouchImageView(Context context) {
        super(context);
        // The image matrix is applied only in the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The pinch focus stays fixed on screen while the image grows around it.
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap at the fitted size zooms to twice that size around the tap;
                // otherwise it returns to the fit.
                if (isNormalSize()) zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                else setImageToNoramlSize();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At the fitted size the scroll is not consumed, so the pager gets the swipe.
                if (isNormalSize()) return false;
                // Scroll distances are the finger's movement reversed, hence the minus signs.
                matrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnScaleChangeListener(OnScaleChangeListener onScaleChangeListener) {
        this.onScaleChangeListener = onScaleChangeListener;
    }

    public boolean isNormalSize() {
        // An exact compare works because zoom clamps to exactly 1f and setImageToNoramlSize sets
        // 1f.
        return scale == 1f;
    }

    /**
     * Back to the fitted, centred image.
     */
    public void setImageToNoramlSize() {
        Drawable d = getDrawable();
        int dw = d == null ? -1 : d.getIntrinsicWidth();
        int dh = d == null ? -1 : d.getIntrinsicHeight();
        matrix.reset();
        // With no drawable, no intrinsic size or no layout yet, the matrix stays the identity.
        if (dw > 0 && dh > 0 && getWidth() > 0 && getHeight() > 0) {
            // The smaller ratio fits both sides: a 540x540 image in a 1080x1920 view gets a fit of
            // 2, is shown at 1080x1080 and is moved down by (1920 - 1080) / 2 = 420.
            float fit = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
            matrix.setScale(fit, fit);
            matrix.postTranslate((getWidth() - dw * fit) / 2f, (getHeight() - dh * fit) / 2f);
        }
        setImageMatrix(matrix);
        setScale(1f);
    }

    private void zoom(float factor, float focusX, float focusY) {
        // Clamped to 1..3: at scale 2, a factor of 2 gives 3, so the matrix is scaled by 3 / 2 =
        // 1.5 around the focus.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        matrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        applyMatrix();
        setScale(newScale);
    }

    private void setScale(float newScale) {
        scale = newScale;
        // The percentage above the fit: a scale of 1.5 reports 50.
        if (onScaleChangeListener != null) onScaleChangeListener.onScaleChange((scale - 1f) * 100f);
    }

    /**
     * The image shown, in view coordinates.
     */
    private RectF getImageRect() {
        Drawable d = getDrawable();
        // With no drawable, an empty rect at the origin is mapped.
        RectF rect = d == null ? new RectF() : new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * Keeps the image centred where it is smaller than the view, and edge to edge where larger.
     */
    private void applyMatrix() {
        RectF r = getImageRect();
        float dx = 0, dy = 0;
        // An image 800 wide in a 1080-wide view is shifted so its left edge lands at 140.
        if (r.width() <= getWidth()) dx = (getWidth() - r.width()) / 2f - r.left;
        else if (r.left > 0) dx = -r.left;
        else if (r.right < getWidth()) dx = getWidth() - r.right;
        if (r.height() <= getHeight()) dy = (getHeight() - r.height()) / 2f - r.top;
        else if (r.top > 0) dy = -r.top;
        else if (r.bottom < getHeight()) dy = getHeight() - r.bottom;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (isNormalSize()) return false;
        RectF r = getImageRect();
        // A positive direction asks whether more image lies past the right edge; the 1 px slack
        // keeps float rounding at the edge from holding back the pager's swipe.
        return direction > 0 ? r.right > getWidth() + 1 : r.left < -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // True is returned even when the detectors ignore the event, so the rest of the gesture
        // still arrives here.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so a resize refits the image and resets the zoom.
        setImageToNoramlSize();
    }

    @Override
    protected void onFinishedSetDrawable(Drawable drawable) {
        super.onFinishedSetDrawable(drawable);
        // A new image gets its own fit and starts unzoomed.
        setImageToNoramlSize();
    }
}
