/*
 * Draws a looping loader animation: a square drawn twice, with the second copy rotated 180 degrees
 * around the centre of the square's path. For each frame, draw turns the elapsed time into a phase
 * in [0, 1) with getPercent. The static helpers map that phase to a translation along an L-shaped
 * path, a rotation and a scale. draw stores its start time on the first call and keeps calling
 * invalidateSelf while visible, so it redraws continuously. All sizes are recomputed from the
 * bounds in onBoundsChange.
 */
package ru.jalbetor.catalog.commons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import ru.jalbetor.catalog.utils.Utils;

//有一个Loading的动画特效
public class LoaderDrawable extends Drawable {

    private static class Cube {
        final int backgroundColor;
        final Rect rect;

        private Cube(int backgroundColor, Rect rect) {
            this.backgroundColor = backgroundColor;
            this.rect = rect;
        }
    }

    /**
     * Read only when initValues builds the cube, so a later change shows only after the next
     * bounds change.
     */
    public int colorCube = Color.parseColor("#eaecef");

    private Cube cube;

    /**
     * Half the side of the square area the animation moves in.
     */
    private float size1_2;
    private float startCubeSize1_2;
    private float translationSize;
    private float translationSize1_2;


    private Paint paint = new Paint();
    private long startTime = 0;
    private float percent = 0f;
    static final float PERIOD = 1000;

    public LoaderDrawable() {
        initValues();
    }

    public LoaderDrawable(int colorCube) {
        this.colorCube = colorCube;
        initValues();
    }

    private void initValues() {
        //最大为24dp，区域较小时取宽高四分之一中较小的那个
        size1_2 = Math.min(Utils.dipToPixels(24),
                Math.min(getBounds().height() / 4, getBounds().width() / 4));
        // One unit is a 42nd of the full side. With size1_2 = 50, a unit is 100 / 42 ≈ 2.38, so
        // the cube is (int) 23.8 = 23px and translationSize is about 76.2px.
        int startCubeSize = (int) (10f * (size1_2 * 2 / 42f));
        // Integer division: 23 / 2 gives 11.
        startCubeSize1_2 = startCubeSize / 2;
        translationSize = (size1_2 * 2 / 42f) * 32f;
        translationSize1_2 = translationSize / 2;
        cube = new Cube(colorCube, new Rect(0, 0, startCubeSize, startCubeSize));
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        initValues();
    }

    private void drawCube(Cube cube, float percent, Canvas canvas, Paint paint) {
        canvas.save();
        // Moves the cube along an L-shaped path: right during the first half of the phase, then
        // down during the second half.
        canvas.translate(translationSize * getTranslationXCf(percent),
                translationSize * getTranslationYCf(percent));
        canvas.rotate(getRotation(percent),
                cube.rect.centerX(),
                cube.rect.centerY());
        canvas.scale(getScale(percent), getScale(percent),
                cube.rect.centerX(),
                cube.rect.centerY());
        paint.setColor(cube.backgroundColor);
        //绘画一个基础的rect
        canvas.drawRect(cube.rect.left, cube.rect.top, cube.rect.width(), cube.rect.height(), paint);
        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas) {
        // A startTime of 0 marks the first frame; the clock starts there.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }

        percent = getPercent(startTime, System.currentTimeMillis());
        //由setVisible控制
        if (isVisible()) {
            canvas.save();
            // Shifts the origin so the animation area is centred in the bounds.
            canvas.translate(getBounds().centerX() - size1_2, getBounds().centerY() - size1_2);
            drawCube(cube, percent, canvas, paint);

            canvas.save();
            // The second copy is rotated about the centre of the path, so it moves opposite to the
            // first.
            canvas.rotate(180, translationSize1_2 + startCubeSize1_2,
                    translationSize1_2 + startCubeSize1_2);
            drawCube(cube, percent, canvas, paint);
            canvas.restore();

            canvas.restore();
            // Requesting the next frame only while visible stops the loop when the drawable is
            // hidden. The phase comes from wall-clock time, so the animation picks up at the
            // current point of its cycle.
            invalidateSelf();
        }

    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public static float getPercent(long start, long now) {
        //经过的时间 和 900的余数/900  循环0-900
        float cf = ((now - start) % (PERIOD - 100)) / (PERIOD - 100);
        return cf < 1f ? cf : 1f;
    }

    public static float getRotation(float percent) {
        // Turns the square from 0 to -180 degrees over one cycle.
        return -180 * percent;
    }

    public static float getScale(float percent) {
        // Shrinks from 1 to 0.5 over the first half of the phase and grows back toward 1; both
        // 0.25 and 0.75 give a scale of 0.75.
        return percent < 0.5 ? 1f - percent : percent;
    }

    public static float getTranslationXCf(float percent) {
        // At a phase of 0.75, X is 1 and Y is 2 × 0.25 = 0.5.
        return percent <= 0.5f ? 2f * percent : 1f;
    }

    public static float getTranslationYCf(float percent) {
        return percent < 0.5f ? 0f : 2f * (percent - 0.5f);
    }
}
