package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.androidbus.core.Bus;

/**
 * Обрезает вью по заданным параметрам <br/>
 * По ширине остается доля current/sum (плюс половина разделителя),
 * по высоте - заданная высота, если она больше нуля
 */
public class ViewCut extends View {

    /**
     * Defaults: height -1 uses the view's own height, and 1 of 1 parts keeps the full width.
     */
    private int height = -1, current = 1, sum = 1, divSize;

    public ViewCut(Context context) {
        super(context);
        // Half the divider width is added to the kept width.
        divSize = Doubler.getDividerSize(Bus.getContext()) / 2;
    }

    public ViewCut(Context context, AttributeSet attrs) {
        super(context, attrs);
        divSize = Doubler.getDividerSize(Bus.getContext()) / 2;
    }

    public ViewCut(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        divSize = Doubler.getDividerSize(Bus.getContext()) / 2;
    }

    public ViewCut(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        divSize = Doubler.getDividerSize(Bus.getContext()) / 2;
    }

    /**
     * Задает параметры обрезки
     *
     * @param height  высота обрезки, при значении не больше нуля используется высота вью
     * @param current количество видимых частей по ширине
     * @param sum     общее количество частей по ширине
     */
    public void setCutParams(int height, int current, int sum) {
        // Does not invalidate; new values apply on the next draw.
        this.height = height;
        this.current = current;
        this.sum = sum;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Integer division comes first: width 1000, sum 3, current 2 gives 333 * 2 = 666, plus
        // divSize. A sum of 0 throws ArithmeticException.
        canvas.clipRect(0, 0, getWidth() / sum * current + divSize, this.height > 0 ? this.height : getHeight());
        super.draw(canvas);
        canvas.restore();
    }
}
