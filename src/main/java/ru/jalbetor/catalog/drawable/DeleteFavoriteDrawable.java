/*
 * Draws a stroke-only circle with an X inside it, sized from the drawable's bounds. A single
 * static paint, configured once in the static block, is shared by every instance, so alpha and
 * colour filter set on any instance apply to all of them.
 */
package ru.jalbetor.catalog.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DeleteFavoriteDrawable extends Drawable {

    private static Paint paint = new Paint();

    static {
        int color = 0xff0084e2;
        paint.setARGB(0xff, Color.red(color), Color.green(color), Color.blue(color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    public void draw(Canvas canvas) {
        Rect rect = this.getBounds();

        // The stroke is 7.5% of the right edge, and the geometry uses right and bottom rather than
        // width and height. For example, bounds 0,0,100,100 give a stroke of 7.5, a circle radius
        // of 42.5, and X arms running from 33.3 to 66.7.
        float w = rect.right / 100.0f;
        float stroke = w * 7.5f;
        paint.setStrokeWidth(stroke);
        canvas.drawCircle(rect.right / 2, rect.bottom / 2, rect.bottom / 2 - stroke, paint);

        float l = rect.bottom / 3.0f;
        canvas.drawLine(l, l, rect.right - l, rect.bottom - l, paint);
        canvas.drawLine(l, rect.bottom - l, rect.right - l, l, paint);
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
