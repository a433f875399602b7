/*
 * Vertical card title that splits one string over text1 and then either text2 or text3. setText
 * stores the string and requests layout. onMeasure gives the block one or two text1 heights.
 * onLayout does the splitting: it breaks at the last separator that lets the head fit text1's
 * width, sends an overflowing rest to text2 and a fitting rest to text3, then applies a bold or
 * regular Roboto typeface.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.utils.TypefaceCache;

public class LayoutCardTitle extends LinearLayout {

    private TextView text1;
    private TextView text2;
    private TextView text3;

    private String text;
    private boolean isBold;
    private boolean isTwoLine;

    public LayoutCardTitle(Context context) {
        super(context);
        init(context, null);
    }

    public LayoutCardTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LayoutCardTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Bold and two-line flags come from the LayoutCardTitle attributes and default to false when
     * no attributes are given.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LayoutCardTitle);
            if (ta != null) {
                isBold = ta.getBoolean(R.styleable.LayoutCardTitle_cardTitleBold, false);
                isTwoLine = ta.getBoolean(R.styleable.LayoutCardTitle_cardTitleTwoLine, false);
                ta.recycle();
            }
        }

        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        text1 = findViewById(R.id.text_1);
        text2 = findViewById(R.id.text_2);
        text3 = findViewById(R.id.text_3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Running super first gives text1 a measured width to compare the text against.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = 0;

        // Null or empty text collapses the block to zero height.
        if (text != null && !text.isEmpty()) {
            float text1Width = text1.getMeasuredWidth();
            float textWidth = Layout.getDesiredWidth(text, text1.getPaint());

            // E.g. a 20 px line gives 40 px when the text is too wide or the two-line flag is set.
            if (isTwoLine || textWidth > text1Width) {
                height = text1.getMeasuredHeight() * 2;
            } else {
                height = text1.getMeasuredHeight();
            }
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (text != null && !text.isEmpty()) {
            float text1Width = text1.getMeasuredWidth();
            float textWidth = Layout.getDesiredWidth(text, text1.getPaint());

            if (textWidth > text1Width) {
                // Matches any character that is not a letter, digit or underscore, i.e. word
                // separators.
                Pattern pattern = Pattern.compile("[^\\p{L}\\p{N}_]");
                // Searching the reversed text makes each find() step to the next separator from
                // the end toward the start.
                Matcher matcher = pattern.matcher(new StringBuilder(text).reverse());

                int charPosition = text.length();
                while (textWidth > text1Width) {
                    if (matcher.find()) {
                        // A match at reversed index r maps to the index just after the separator;
                        // e.g. in "red big box" the first match gives 8, so the head is "red big "
                        // before trimming.
                        charPosition = text.length() - matcher.start();
                    } else {
                        // Once no separators remain, the head shrinks one character at a time
                        // until it fits.
                        charPosition -= 1;
                    }
                    textWidth = Layout.getDesiredWidth(text, 0, charPosition, text1.getPaint());
                }

                text1.setText(text.substring(0, charPosition).trim());

                textWidth = Layout.getDesiredWidth(text, charPosition, text.length(), text1.getPaint());
                // An overflowing rest goes to text2 and text3 is cleared; a rest that fits goes to
                // text3 and text2 is cleared.
                if (textWidth > text1Width) {
                    text3.setText("");
                    text2.setText(text.substring(charPosition).trim());
                } else {
                    text2.setText("");
                    text3.setText(text.substring(charPosition).trim());
                }
            } else {
                text1.setText(text);
                text2.setText("");
                text3.setText("");
            }

            // Reapplied on every layout pass, so a setBold change takes effect after the layout it
            // requests.
            Typeface typeface = isBold ? TypefaceCache.getTypeface(getContext(), "Roboto-Bold.ttf") : TypefaceCache.getTypeface(getContext(), "Roboto-Regular.ttf");
            text1.setTypeface(typeface);
            text2.setTypeface(typeface);
            text3.setTypeface(typeface);
        }
    }

    /**
     * No layout is requested here, so the flag applies at the next measure pass.
     */
    public void setTwoLine(boolean two) {
        isTwoLine = two;
    }

    public void setBold(boolean bold) {
        isBold = bold;
        requestLayout();
    }

    /**
     * The split is computed in onLayout, so the new text shows only after the requested layout.
     */
    public void setText(CharSequence text) {
        this.text = text.toString();
        requestLayout();
    }
}
