/*
 * Draws a range bar with two round thumbs and lets touches drag them; the selection is kept as two
 * fractions of the range, normalizedMin and normalizedMax, with normalizedMin never above
 * normalizedMax. Setters and getters convert between those fractions and real values through
 * absoluteMin, absoluteMax and numberType, and drawing and touch handling turn fractions into x
 * positions inside the padding and thumb radius. A drag picks one thumb on touch down, moves it on
 * each event, and tells the listener on release, or on every move when notifyWhileDragging is set.
 * setRangeValues resets the selection to the whole range.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between a minimum and a maximum. The values keep the
 * number type of the minimum given to setRangeValues; values set later are converted to it.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        /**
         * The values arrive already converted to the bar's number type.
         */
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * The number class of the values. Whole types round to the nearest value.
     */
    public enum NumberType {
        INTEGER, LONG, FLOAT, DOUBLE;

        /**
         * Any other Number, such as Short or BigDecimal, counts as DOUBLE.
         */
        public static NumberType fromNumber(Number value) {
            if (value instanceof Integer) return INTEGER;
            if (value instanceof Long) return LONG;
            if (value instanceof Float) return FLOAT;
            return DOUBLE;
        }

        public Number toNumber(double value) {
            switch (this) {
                case INTEGER:
                    // Math.round gives the nearest whole value, with halves rounding up: 2.5
                    // becomes 3.
                    return (int) Math.round(value);
                case LONG:
                    return Math.round(value);
                case FLOAT:
                    return (float) value;
                default:
                    return value;
            }
        }
    }

    /**
     * pressedThumb holds one of these, or 0 while no thumb is being dragged.
     */
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    /**
     * Sizes are in dp scaled to pixels: at density 2 the thumb radius is 20 px and the line height
     * is 4 px.
     */
    private final float thumbRadius = 10 * density;
    private final float lineHeight = 2 * density;

    private double absoluteMin = 0;
    private double absoluteMax = 100;
    private NumberType numberType = NumberType.INTEGER;
    // The selection as parts of the range, 0..1.
    private double normalizedMin = 0;
    private double normalizedMax = 1;
    private int pressedThumb = 0;
    private boolean notifyWhileDragging = false;
    private float customAlpha = 1f;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        super(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRangeValues(T minValue, T maxValue) {
        // Both limits are held as doubles so every number type shares one arithmetic.
        absoluteMin = minValue.doubleValue();
        absoluteMax = maxValue.doubleValue();
        // Only the minimum's class sets the type; an Integer minimum with a Double maximum still
        // rounds values to int.
        numberType = NumberType.fromNumber(minValue);
        normalizedMin = 0;
        normalizedMax = 1;
        invalidate();
    }

    public NumberType getNumberType() {
        return numberType;
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    public void setSelectedMinValue(T value) {
        // Clamped so the minimum never passes the maximum thumb.
        normalizedMin = Math.min(toNormalized(value), normalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(toNormalized(value), normalizedMin);
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Dims the bar without touching the view's own alpha.
     */
    public void setCustomAlpha(float alpha) {
        customAlpha = alpha;
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        // Maps a fraction back into the range: with 10..50, a fraction of 0.25 gives 10 + 0.25 *
        // 40 = 20.
        return (T) numberType.toNumber(absoluteMin + normalized * (absoluteMax - absoluteMin));
    }

    private double toNormalized(T value) {
        // An empty range would divide by zero, so every value maps to 0.
        if (absoluteMax == absoluteMin) return 0;
        // With 10..50, a value of 30 gives 0.5; values outside the range are clamped to 0 or 1.
        double normalized = (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin);
        return Math.min(1, Math.max(0, normalized));
    }

    private float toScreen(double normalized) {
        // The line starts one thumb radius inside the left padding so a thumb at 0 is drawn whole:
        // with width 300, no padding and radius 10, a fraction of 0.5 lands at 10 + 0.5 * 280 =
        // 150.
        return (float) (getPaddingLeft() + thumbRadius + normalized * getLineWidth());
    }

    private float getLineWidth() {
        // This can be zero or negative when the view is narrower than two thumbs.
        return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a width from the parent, the bar asks for 200 dp.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (200 * density) : MeasureSpec.getSize(widthMeasureSpec);
        // Two thumb radii plus 12 dp of room plus the padding: 64 px at density 2 before padding;
        // resolveSize lets the parent's limit win.
        int height = (int) (2 * thumbRadius + 12 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The middle of the area inside the vertical padding.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int alpha = (int) (customAlpha * 255);

        paint.setColor(Color.LTGRAY);
        // setColor also replaces the alpha, so the dimming alpha must be set again after each
        // colour.
        paint.setAlpha(alpha);
        // The full track is drawn in grey, from position 0 to position 1.
        canvas.drawRect(toScreen(0), centerY - lineHeight / 2, toScreen(1), centerY + lineHeight / 2, paint);

        float left = toScreen(normalizedMin);
        float right = toScreen(normalizedMax);
        paint.setColor(Color.parseColor("#1428a0"));
        paint.setAlpha(alpha);
        // The selected part and both thumbs are drawn in the accent colour over the track.
        canvas.drawRect(left, centerY - lineHeight / 2, right, centerY + lineHeight / 2, paint);
        canvas.drawCircle(left, centerY, thumbRadius, paint);
        canvas.drawCircle(right, centerY, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar takes no touches, so they go to the views behind it.
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie the one on the side of the touch.
                float distanceMin = Math.abs(event.getX() - toScreen(normalizedMin));
                float distanceMax = Math.abs(event.getX() - toScreen(normalizedMax));
                // With both thumbs on one spot, a touch to their left takes the minimum thumb so
                // it can move left; a touch on or to the right of them takes the maximum thumb.
                pressedThumb = distanceMin < distanceMax
                        || (distanceMin == distanceMax && event.getX() < toScreen(normalizedMin))
                        ? THUMB_MIN : THUMB_MAX;
                setPressed(true);
                // Stops a scrolling parent from taking over the gesture mid-drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // The chosen thumb jumps to the touch at once.
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != 0) {
                    trackTouch(event);
                    if (notifyWhileDragging) notifyListener();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressedThumb != 0) {
                    trackTouch(event);
                    pressedThumb = 0;
                    setPressed(false);
                    notifyListener();
                }
                break;
            // A cancel keeps the values where the last move left them and tells no listener.
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = 0;
                setPressed(false);
                break;
        }
        // Every handled event redraws, and returning true keeps the later events of the gesture
        // coming here.
        invalidate();
        return true;
    }

    private void trackTouch(MotionEvent event) {
        float lineWidth = getLineWidth();
        double normalized = lineWidth <= 0 ? 0
                : Math.min(1, Math.max(0, (event.getX() - getPaddingLeft() - thumbRadius) / lineWidth));
        if (pressedThumb == THUMB_MIN) {
            // The dragged thumb stops at the other one instead of crossing it.
            normalizedMin = Math.min(normalized, normalizedMax);
        } else {
            normalizedMax = Math.max(normalized, normalizedMin);
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
