package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that can shrink its text to fit its bounds. Fitting happens only during layout, and
 * only while enabled.
 */
public class AutoResizeTextView extends AppCompatTextView {

    // Minimum text size for this text view
    public static final float MIN_TEXT_SIZE = 16f;

    // Off by default
    private boolean mAutoResizeEnable = false;

    // Size settings.
    private float mMinTextSize = MIN_TEXT_SIZE;
    private float mSpacingMult = 1.0f;
    private float mSpacingAdd = 0.0f;

    /**
     * @see android.widget.TextView#TextView(android.content.Context)
     */
    public AutoResizeTextView(Context context) {
        super(context);
    }

    /**
     * @see android.widget.TextView#TextView(android.content.Context, android.util.AttributeSet)
     */
    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @see android.widget.TextView#TextView(android.content.Context, android.util.AttributeSet, int)
     */
    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Fits the text into the new bounds when the layout has changed and auto resizing is enabled.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Fitting runs only when the bounds changed. Changing the text alone does not refit.
        if (mAutoResizeEnable && changed) {
            // Compound padding includes any compound drawables, so these limits are the area left
            // for the text itself.
            int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();

            resizeText(widthLimit, heightLimit);
        }
        // Resizing before super.onLayout lets the new size apply to this layout pass.
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Takes effect at the next layout with changed bounds.
     */
    public void setAutoResizeEnable(boolean enable) {
        mAutoResizeEnable = enable;
    }

    /**
     * Resize the text size to fit the given width and height
     */
    private void resizeText(int width, int height) {
        CharSequence text = getText();
        // Do not resize if the view does not have dimensions or there is no text
        if (TextUtils.isEmpty(text) || height <= 0 || width <= 0) {
            return;
        }

        // Get the text view's paint object
        TextPaint textPaint = getPaint();
        // getTextSize is in pixels, so mMinTextSize is compared as pixels too.
        float startSize = getTextSize();

        // Set the paint's text size and get the text bounds
        int textHeight = getTextHeight(text, textPaint, width, startSize);
        // Until we either fit within our text view or we had reached the minimum text size, incrementally try smaller
        // sizes
        while (textHeight > height) {
            // At the minimum size the loop stops even if the text is still taller than the view.
            if (startSize > mMinTextSize) {
                // Steps down 2px at a time, clamped to the minimum. For example, 23 becomes 21,
                // 19, 17, then 16.
                startSize = Math.max(startSize - 2, mMinTextSize);
                textHeight = getTextHeight(text, textPaint, width, startSize);
            } else
                break;
        }

        // Apply the found size and force the default line spacing
        setTextSize(TypedValue.COMPLEX_UNIT_PX, startSize);
        // Arguments are (add, mult). This applies the same spacing the measurement used.
        setLineSpacing(mSpacingAdd, mSpacingMult);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    private int getTextHeight(CharSequence text, TextPaint textPaint, int width, float textSize) {
        // Update the text paint object
        TextPaint paintCopy = new TextPaint(textPaint);
        paintCopy.setTextSize(textSize);
        // Draw using a static layout
        StaticLayout layout = new StaticLayout(text, paintCopy, width, Layout.Alignment.ALIGN_NORMAL, mSpacingMult,
                mSpacingAdd, true);
        return layout.getHeight();
    }
}
