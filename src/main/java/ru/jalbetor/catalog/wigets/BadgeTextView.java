/*
 * Draws a text label over a filled badge shape with a notched left side, optionally preceded by a
 * triangle in another color. Callers set the badge color, the previous badge's color and the first
 * and last flags. onDraw then fills the start triangle (for every badge but the first) and the
 * badge polygon, and draws the text over both. onMeasure sets the width to the widest text line
 * plus padding derived from the measured height. The private Cache keeps one Path per shape, so a
 * new Path is built only when the view's dimensions change.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;

public class BadgeTextView extends TextView {

    /**
     * mPaintBadge fills this badge's own shape and mPaintPreviousBadge fills only the start
     * triangle; init sets both transparent, so no shape shows until colors are set.
     */
    private Paint mPaintBadge = new Paint();
    private Paint mPaintPreviousBadge = new Paint();
    /**
     * Both flags default to true, so a badge that is never configured draws as a last badge with
     * no start triangle.
     */
    private boolean isFirst = true;
    private boolean isLast = true;

    /**
     * One cache per shape, created on the first draw of that shape and reused on later draws.
     */
    private Cache cacheStartTriangle = null;
    private Cache cacheLastBadge = null;
    private Cache cacheBadge = null;

    /**
     * Every constructor repeats the same fill and anti-alias setup for both paints and then calls
     * init.
     */
    public BadgeTextView(Context context) {
        super(context);
        mPaintBadge.setStrokeWidth(1);
        mPaintBadge.setStyle(Paint.Style.FILL);
        mPaintBadge.setAntiAlias(true);

        mPaintPreviousBadge.setStrokeWidth(1);
        mPaintPreviousBadge.setStyle(Paint.Style.FILL);
        mPaintPreviousBadge.setAntiAlias(true);
        init();
    }

    public BadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintBadge.setStrokeWidth(1);
        mPaintBadge.setStyle(Paint.Style.FILL);
        mPaintBadge.setAntiAlias(true);

        mPaintPreviousBadge.setStrokeWidth(1);
        mPaintPreviousBadge.setStyle(Paint.Style.FILL);
        mPaintPreviousBadge.setAntiAlias(true);
        init();
    }

    public BadgeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaintBadge.setStrokeWidth(1);
        mPaintBadge.setStyle(Paint.Style.FILL);
        mPaintBadge.setAntiAlias(true);

        mPaintPreviousBadge.setStrokeWidth(1);
        mPaintPreviousBadge.setStyle(Paint.Style.FILL);
        mPaintPreviousBadge.setAntiAlias(true);
        init();
    }

    private void init() {
        // Text is centered, limited to two lines and white, and both paints start transparent.
        setGravity(Gravity.CENTER);
        mPaintBadge.setColor(Color.TRANSPARENT);
        mPaintPreviousBadge.setColor(Color.TRANSPARENT);
        setMaxLines(2);
        setTextSize(16);
        setTextColor(Color.WHITE);
    }

    /**
     * Estimates the needed width from the text and text size alone, with a larger end allowance
     * when this is the last badge.
     */
    public float calculateBadgeWidth() {
        String text = getText().toString();
        TextPaint paint = getPaint();
        float textSize = getTextSize();
        /* size = Start offset + Text size + End offset */
        float size = textSize / 2f + textSize + (isLast ? textSize * 2 : 1 * textSize / 2f);
        return paint.measureText(text) + size;
    }

    // color of the previous badge, used for the start triangle
    public void setPreviousBadgeColor(int color) {
        // Colors take effect on the next draw; none of these setters requests a redraw.
        mPaintPreviousBadge.setColor(color);
    }

    // each badge view has own color
    public void setBadgeColor(int color) {
        mPaintBadge.setColor(color);
    }

    // first badge view
    public void setFirst(boolean isFirst) {
        // isFirst only suppresses the start triangle, while isLast selects the pointed, inset
        // shape and also widens the measured width and end padding.
        this.isFirst = isFirst;
    }

    // last badge view
    public void setLast(boolean isLast) {
        this.isLast = isLast;
    }

    // draw all of necessary things
    @Override
    public void onDraw(Canvas canvas) {
        // The start triangle is painted first, then the badge body, and super.onDraw runs last so
        // the text sits on top of both shapes.
        int width = getWidth();
        int height = getHeight();

        // draw left fill-triangle
        if (!isFirst)
            drawStartTriangle(canvas, mPaintPreviousBadge, height);

        if (isLast)
            drawLastBadge(canvas, mPaintBadge, width, height);
        else
            drawBadge(canvas, mPaintBadge, width, height);

        super.onDraw(canvas);
    }

    /* Draw the start triangle in the previous badge's color for every badge except the first */
    private void drawStartTriangle(Canvas canvas, Paint paint, int height) {
        // The triangle depends only on the height: for a height of 64 its corners are (0,0),
        // (0,64) and (32,32), so the cached path is reused until the height changes.
        Path path = null;

        if (cacheStartTriangle == null) {
            cacheStartTriangle = new Cache();
            cacheStartTriangle.points.put(0, new Point(0, 0));
            cacheStartTriangle.points.put(1, new Point(0, height));
            cacheStartTriangle.points.put(2, new Point(0 + height / 2, height / 2));
            path = cacheStartTriangle.createPath();
        } else {
            // The same coordinates as the first branch, flattened into x,y pairs in point order so
            // equalsPoints can compare them with the cache.
            int[] newPoints = {0, 0, 0, height, 0 + height / 2, height / 2};
            if (cacheStartTriangle.equalsPoints(newPoints)) {
                path = cacheStartTriangle.path;
            } else {
                cacheStartTriangle.clear();
                cacheStartTriangle.points.put(0, new Point(newPoints[0], newPoints[1]));
                cacheStartTriangle.points.put(1, new Point(newPoints[2], newPoints[3]));
                cacheStartTriangle.points.put(2, new Point(newPoints[4], newPoints[5]));
                path = cacheStartTriangle.createPath();
            }
        }
        canvas.drawPath(path, paint);
    }

    /* Draw last badge_shape view with margin (right margin - same as and left margin) */
    private void drawLastBadge(Canvas canvas, Paint paint, int width, int height) {
        // The margin is an eighth of the height. For width 300 and height 64 it is 8, and the
        // hexagon runs (8,0), (40,32), (8,64), (260,64), (292,32), (260,0): an inward notch on the
        // left and an outward point on the right, both inset by 8.
        int marginRight = height / 8;
        // LAST POLYGON
        Path path = null;

        if (cacheLastBadge == null) {
            cacheLastBadge = new Cache();
            cacheLastBadge.points.put(0, new Point(0 + marginRight, 0));
            cacheLastBadge.points.put(1, new Point(0 + marginRight + height / 2, height / 2));
            cacheLastBadge.points.put(2, new Point(0 + marginRight, height));
            cacheLastBadge.points.put(3, new Point(width - height / 2 - marginRight, height));
            cacheLastBadge.points.put(4, new Point(width - marginRight, height / 2));
            cacheLastBadge.points.put(5, new Point(width - height / 2 - marginRight, 0));
            path = cacheLastBadge.createPath();
        } else {
            int[] newPoints = {
                    0 + marginRight, 0,
                    0 + marginRight + height / 2, height / 2,
                    0 + marginRight, height,
                    width - height / 2 - marginRight, height,
                    width - marginRight, height / 2,
                    width - height / 2 - marginRight, 0
            };
            if (cacheLastBadge.equalsPoints(newPoints)) {
                path = cacheLastBadge.path;
            } else {
                cacheLastBadge.clear();
                cacheLastBadge.points.put(0, new Point(newPoints[0], newPoints[1]));
                cacheLastBadge.points.put(1, new Point(newPoints[2], newPoints[3]));
                cacheLastBadge.points.put(2, new Point(newPoints[4], newPoints[5]));
                cacheLastBadge.points.put(3, new Point(newPoints[6], newPoints[7]));
                cacheLastBadge.points.put(4, new Point(newPoints[8], newPoints[9]));
                cacheLastBadge.points.put(5, new Point(newPoints[10], newPoints[11]));
                path = cacheLastBadge.createPath();
            }
        }
        canvas.drawPath(path, paint);
    }

    /* Draws common badge -- badge with arrows on the left and squared right */
    private void drawBadge(Canvas canvas, Paint paint, int width, int height) {
        // Same notched left side as the last badge, but the right side is the straight edge at x =
        // width with no margin.
        int marginRight = height / 8;
        Path path = null;

        if (cacheBadge == null) {
            cacheBadge = new Cache();
            cacheBadge.points.put(0, new Point(0 + marginRight, 0));
            cacheBadge.points.put(1, new Point(0 + marginRight + height / 2, height / 2));
            cacheBadge.points.put(2, new Point(0 + marginRight, height));
            cacheBadge.points.put(3, new Point(width, height));
            cacheBadge.points.put(4, new Point(width, 0));
            path = cacheBadge.createPath();
        } else {
            int[] newPoints = {
                    0 + marginRight, 0,
                    0 + marginRight + height / 2, height / 2,
                    0 + marginRight, height,
                    width, height,
                    width, 0
            };
            if (cacheBadge.equalsPoints(newPoints)) {
                path = cacheBadge.path;
            } else {
                cacheBadge.clear();
                cacheBadge.points.put(0, new Point(newPoints[0], newPoints[1]));
                cacheBadge.points.put(1, new Point(newPoints[2], newPoints[3]));
                cacheBadge.points.put(2, new Point(newPoints[4], newPoints[5]));
                cacheBadge.points.put(3, new Point(newPoints[6], newPoints[7]));
                cacheBadge.points.put(4, new Point(newPoints[8], newPoints[9]));
                path = cacheBadge.createPath();
            }
        }
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs super first to get the measured height, which is kept, and then replaces the width
        // with the widest text line plus padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float width = 0;
        float textSize;

        int measuredHeight = getMeasuredHeight();

        String text = getText().toString();
        TextPaint paint = getPaint();

        // width of the widest text line
        int pos;
        // Peels off one line per '\n'; the final line, which has no trailing newline, is measured
        // after the loop.
        while ((pos = text.indexOf('\n')) != -1) {
            String str = text.substring(0, pos);
            text = text.substring(pos + 1);
            int w = (int) paint.measureText(str);
            if (width < w)
                width = w;
        }
        int w = (int) paint.measureText(text);
        if (width < w)
            width = w;

        textSize = (int) getTextSize();
        int widthIncrement;
        int paddingHorizontal = 0;
        int paddingVertical = 0;
        int currentHeight = getMeasuredHeight();

        // paddings are not set yet - first update padding
        if (getPaddingLeft() == 0 || getPaddingLeft() != currentHeight) {

            // For height 60 and text size 32 this gives horizontal padding 40 and vertical padding
            // 8, and the width grows by 80 for the last badge (end padding 40) or by 48 otherwise
            // (end padding 8). When the left padding already equals the height, the block is
            // skipped and the width stays the bare text width.
            paddingHorizontal = (int) (currentHeight / 1.5f);
            paddingVertical = (int) (textSize / 4f);
            widthIncrement = paddingHorizontal + ((isLast) ? paddingHorizontal : paddingVertical);

            setPadding(paddingHorizontal, paddingVertical, (isLast) ? paddingHorizontal : paddingVertical, paddingVertical);
            width += widthIncrement;
        }

        setMeasuredDimension((int) width, measuredHeight);
    }

    /* Cache for paths. Avoids unnecessary creation of a new path if the cached one is suitable,
     * checked by comparing new and cached points
     */
    private class Cache {
        /* Cache of points */
        private SparseArray<Point> points = new SparseArray<Point>();

        /* Cache of Path */
        private Path path = null;

        /**
         * Equals points current and new points
         *
         * @param newPoints - points array for creating new Path
         * @return true if two collections are identical
         */
        boolean equalsPoints(int... newPoints) {
            // An empty cache never matches, and neither does an array whose pair count differs
            // from the cached point count. Otherwise points are compared in key order, and each
            // point consumes two ints.
            if (points.size() == 0)
                return false;
            if (newPoints.length != points.size() * 2)
                return false;
            int i = 0;
            for (int iter = 0; iter < points.size(); iter++) {
                Point cached = points.get(iter);
                // i advances twice per point, x then y, because Java evaluates arguments left to
                // right.
                if (!cached.equals(newPoints[i++], newPoints[i++]))
                    return false;
            }
            return true;
        }

        /**
         * @return Creates and returns path based on cached points
         */
        Path createPath() {
            // There is no moveTo, so the first lineTo runs from (0,0) to point 0, and close()
            // joins the last point back to the start; the new path replaces the cached one.
            path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            for (int iter = 0; iter < points.size(); iter++) {
                Point point = points.get(iter);
                path.lineTo(point.x, point.y);
            }
            path.close();
            return path;
        }

        /* Clear all data of cache */
        void clear() {
            // Callers refill the points and call createPath right after clearing, so the null path
            // is never drawn.
            points.clear();
            path = null;
        }
    }
}
