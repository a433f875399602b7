/*
 * Text view that fades the right end of its last line with a gradient when the text does not fit,
 * and paints the characters past the visible end after that line. Layout, text and measure changes
 * call calculateSubText to locate the last line and checkUpdateFadeShader to decide whether the
 * gradient is needed. The fields startFade, shader, textVisibleEnd, textEnd and the sub-text
 * coordinates carry that result to onDraw. onDraw paints twice: the band from startFade down with
 * the gradient plus the trailing text, then the area above startFade with no shader. Fading is on
 * unless the fadeEnabled attribute or setFadeEnabled turns it off.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.utils.L;

public class FadeTextView extends AutoResizeTextView {

    private boolean isFadeEnabled = true;
    private boolean isActionBarTitle = false;
    /**
     * Set while a gradient is active, so drawableStateChanged rebuilds it only when one exists and
     * the text color differs from the recorded currentShaderColor.
     */
    private boolean isShaderSet;
    private boolean isForceFadeEnabled = false;
    private Shader shader = null;
    private int currentShaderColor;
    /**
     * Y offset where the last line's band begins; onDraw splits the canvas here between gradient
     * and plain drawing.
     */
    private int startFade = 0;
    private int textVisibleEnd = 0;
    private int textVisibleStart = 0;
    private int textEnd = 0;
    private float subTextXStart = 0;
    private float subTextYStart = 0;

    public FadeTextView(Context context) {
        super(context);
        init(context, null);
    }

    public FadeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FadeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FadeTextView);
            if (null != a) {
                isFadeEnabled = a.getBoolean(R.styleable.FadeTextView_fadeEnabled, true);
                a.recycle();
            }
        }
    }

    public void setFadeEnabled(boolean isFadeEnabled) {
        this.isFadeEnabled = isFadeEnabled;
        checkUpdateFadeShader();
    }

    public void setActionBarTitle(boolean isActionBarTitle) {
        this.isActionBarTitle = isActionBarTitle;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isShaderSet && getCurrentTextColor() != currentShaderColor) {
            checkUpdateFadeShader();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        calculateSubText();
        checkUpdateFadeShader();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        calculateSubText();
        checkUpdateFadeShader();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A null layout before super.onMeasure means this pass creates the first layout, so the
        // shader check has to run after it.
        boolean isSizeChanged = getLayout() == null;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isSizeChanged) {
            checkUpdateFadeShader();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(0, startFade, getWidth(), getHeight());
        getPaint().setShader(shader);
        super.onDraw(canvas);
        if (textVisibleEnd < textEnd) {
            try {
                String str = getText().toString();
                // If the character before the visible end is not a space, the trailing text start
                // is recomputed from the whole last layout line: its pixel width becomes the new x
                // and its end within the full string the new start offset.
                char lastChar = getText().toString().charAt(textVisibleEnd - 1);
                int textVisibleEnd = this.textVisibleEnd - 1;
                float subTextXStart = this.subTextXStart;
                if (lastChar != ' ') {
                    Rect bounds = new Rect();
                    TextPaint fadetTextPaint = getPaint();
                    fadetTextPaint.getTextBounds(Character.toString(lastChar), 0, 1, bounds);
                    Layout layout = getLayout();
                    // Despite the name this is the index of the last line, not a count.
                    int lineCount = layout.getLineCount() - 1;
                    int lineStart = layout.getLineStart(lineCount);
                    int lineEnd = layout.getLineEnd(lineCount);
                    CharSequence word = layout.getText().subSequence(lineStart, lineEnd);
                    fadetTextPaint.getTextBounds(word.toString(), 0, word.length(), bounds);
                    subTextXStart = bounds.right;
                    // indexOf returns the first match of the line's text in the whole string, and
                    // the line length is added to get the offset just past it.
                    textVisibleEnd = str.indexOf(word.toString()) + word.length();
                }
                // A null background gives color 0, fully transparent, so the rectangle then covers
                // nothing; a background that is not a ColorDrawable makes the cast throw into the
                // catch below.
                ColorDrawable backgroundDrawable = (ColorDrawable) getBackground();
                int backgroundColor = null == backgroundDrawable ? 0 : backgroundDrawable.getColor();
                Paint paint = new Paint();
                paint.setColor(backgroundColor);
                // The rectangle paints over the faded tail from the end of the visible text to the
                // right edge, then the remaining characters are drawn on top with the view's
                // paint, which still holds the gradient.
                canvas.drawRect(subTextXStart, startFade, getWidth(), getHeight(), paint);
                canvas.drawText(str, textVisibleEnd, textEnd, subTextXStart, subTextYStart, getPaint());
            } catch (Throwable ex) {
                L.e(ex);
            }
        }
        canvas.restore();
        canvas.save();
        // Second pass clips to the rows above startFade and draws with no shader, so only the last
        // line shows the gradient.
        canvas.clipRect(0, 0, getWidth(), startFade);
        getPaint().setShader(null);
        super.onDraw(canvas);
        canvas.restore();
    }

    private boolean isTextEllipsized() {
        boolean isEllipsized = false;
        Layout textLayout = getLayout();
        if (null != textLayout && 0 != textLayout.getLineCount()) {
            // With one line the full text's pixel width is compared with the view width, e.g. 300
            // px of text in a 250 px view counts as cut; an action bar title must also be as wide
            // as its parent.
            if (textLayout.getLineCount() == 1) {
                Rect textBounds = new Rect();
                TextPaint tvPaint = getPaint();
                tvPaint.getTextBounds("" + getText(), 0, getText().length(), textBounds);
                View parent = (View) (getParent());
                if (isActionBarTitle && null != parent) {
                    isEllipsized = textBounds.right - textBounds.left > getWidth() && parent.getMeasuredWidth() == getMeasuredWidth();
                } else {
                    isEllipsized = textBounds.right - textBounds.left > getWidth();
                }
            } else {
                // With several lines the text is cut when the last line's visible end falls before
                // the text length.
                isEllipsized = textLayout.getLineVisibleEnd(textLayout.getLineCount() - 1) < getText().length();
            }
        }
        return isEllipsized;
    }

    private void checkUpdateFadeShader() {
        if ((isForceFadeEnabled || isFadeEnabled) && isTextEllipsized()) {
            // The view height is passed as the top argument; setFadeShader uses it as the bottom
            // edge when locating the last line.
            setFadeShader(getHeight(), getWidth() - getPaddingRight(), getCurrentTextColor());
        } else {
            removeFadeShader();
        }
    }

    private void setFadeShader(int top, int right, int color) {
        // Content height divided by line count; e.g. height 100, 10 px top and bottom padding, 2
        // lines gives 40, so startFade = 100 - 10 - 40 = 50. Zero lines yields 0 instead of
        // dividing by zero.
        int lineHeight = getLineCount() == 0 ? 0 : (top - getPaddingTop() - getPaddingBottom()) / getLineCount();
        startFade = top - getPaddingBottom() - lineHeight;
        // The gradient runs from two line heights left of the right edge (never below x 0) to the
        // right edge, from the text color to the same color at alpha 0; CLAMP keeps text left of
        // the start fully opaque.
        shader = new LinearGradient(Math.max(0, right - getLineHeight() * 2), 0f, right, 0f, new int[]{
                color, Color.argb(0, Color.red(color), Color.green(color), Color.blue(color))},
                new float[] { 0f, 1.0f }, Shader.TileMode.CLAMP);
        isShaderSet = true;
        currentShaderColor = color;
        calculateSubText();
    }

    private void calculateSubText() {
        Layout textLayout = getLayout();
        if (null != textLayout) {
            textVisibleEnd = textLayout.getLineVisibleEnd(textLayout.getLineCount() - 1);
            textVisibleStart = textLayout.getLineStart(textLayout.getLineCount() - 1);
            textEnd = getText().length();
            Rect textBounds = new Rect();
            getPaint().getTextBounds("" + getText(), textVisibleStart,
                    textVisibleEnd, textBounds);
            // The x where the trailing text starts: pixel width of the last line's visible part
            // plus left padding.
            subTextXStart = textBounds.width() + getPaddingLeft();
            int textLine = this.getLineCount() - 1;
            // With several lines the baseline of the last line is its bottom minus its descent; a
            // single line leaves the y at 0.
            if (textLine > 0){
                this.getLineBounds(textLine, textBounds);
                subTextYStart = textBounds.bottom - this.getLayout().getLineDescent(textLine);
            }else {
                subTextYStart = 0;
            }
        }
    }

    /**
     * Zeroing the offsets makes onDraw's textVisibleEnd < textEnd test fail, so no trailing text
     * or cover rectangle is drawn.
     */
    private void removeFadeShader() {
        shader = null;
        isShaderSet = false;
        textVisibleEnd = 0;
        textVisibleStart = 0;
        textEnd = 0;
        subTextXStart = 0;
        subTextYStart = 0;
    }
}
