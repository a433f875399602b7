/*
 * Search-result row for an article: a square image at the left, an article badge at the top right,
 * and three text lines filling the rest. The sizes come from dimens when the view is constructed
 * and are applied in onMeasure, which fixes the row height to the image size. onLayout places the
 * image and badge, narrows text1 when the badge or a wrap needs room, and stacks text1 and text2
 * from the top with text3 at the bottom. A one-shot layout listener picks how many lines text2 may
 * use.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;

public class LayoutCardSfArticleRow extends LinearLayout {

    private AsyncImageView image;
    private TextView badge;
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;

    private final int sizeText1 = getContext().getResources().getDimensionPixelSize(R.dimen.search_prod_text1_size);
    private final int sizeText2 = getContext().getResources().getDimensionPixelSize(R.dimen.search_prod_text2_size);
    /**
     * Derived from text1's size, e.g. 18 px gives 12 px for text3 and a 108 px image.
     */
    private final int sizeText3 = (int) (sizeText1 / 1.5f);
    private final int sizeImage = sizeText1 * 6;
    private final int sizePaddingHor = getContext().getResources().getDimensionPixelSize(R.dimen.search_sf_padding_h);
    private final int sizePaddingVert = getContext().getResources().getDimensionPixelSize(R.dimen.search_sf_padding_v);

    public LayoutCardSfArticleRow(Context context) {
        super(context);
    }

    public LayoutCardSfArticleRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutCardSfArticleRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AsyncImageView getImage() {
        return image;
    }

    public TextView getBadge() {
        return badge;
    }

    public TextView getText1() {
        return text1;
    }

    public TextView getText2() {
        return text2;
    }

    public TextView getText3() {
        return text3;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        image = findViewById(R.id.image);
        badge = findViewById(R.id.article_badge);
        text1 = findViewById(R.id.text_1);
        text2 = findViewById(R.id.text_2);
        text3 = findViewById(R.id.text_3);

        // One-shot check after the first layout. A one-line title lets text2 take two lines,
        // ellipsized at the end; a longer title limits text2 to one line. The listener removes
        // itself, so later text changes do not repeat the check.
        text1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean isSingleLine = text1.getLineCount() == 1;

                text1.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                if (isSingleLine) {
                    text2.setEllipsize(TextUtils.TruncateAt.END);
                    text2.setSingleLine(false);
                    text2.setMaxLines(2);
                } else {
                    text2.setEllipsize(null);
                    text2.setSingleLine(true);
                    text2.setMaxLines(1);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(0, widthMeasureSpec);
        // The row height is always the image side, whatever the text needs; heightMeasureSpec is
        // not consulted.
        int height = sizeImage;

        // E.g. width 720, image 108 and padding 16 leave 596 px for text.
        int widthText = width - sizeImage - sizePaddingHor;

        int widthSpec = MeasureSpec.makeMeasureSpec(sizeImage, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(sizeImage, MeasureSpec.EXACTLY);

        image.measure(widthSpec, heightSpec);

        widthSpec = MeasureSpec.makeMeasureSpec(widthText, MeasureSpec.EXACTLY);
        // Text heights are unconstrained, and the spec's size is only a hint.
        heightSpec = MeasureSpec.makeMeasureSpec(widthText, MeasureSpec.UNSPECIFIED);

        int widthSpecBadge = (int) getResources().getDimension(R.dimen.article_badge_width);
        widthSpecBadge = MeasureSpec.makeMeasureSpec(widthSpecBadge, MeasureSpec.EXACTLY);
        int heightSpecBadge = (int) getResources().getDimension(R.dimen.article_badge_height);
        heightSpecBadge = MeasureSpec.makeMeasureSpec(heightSpecBadge, MeasureSpec.EXACTLY);
        badge.measure(widthSpecBadge, heightSpecBadge);

        // Sizes are set in pixels on every measure pass, overriding any size set in the layout
        // file.
        text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeText1);
        text1.measure(widthSpec, heightSpec);
        text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeText2);
        text2.measure(widthSpec, heightSpec);
        text3.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeText3);
        text3.measure(widthSpec, heightSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getWidth();
        int height = getHeight();
        int top = 0, left = 0, size = 0;

        // image
        left = 0;
        top = 0;
        // The measured width is used for both sides, keeping the image square.
        image.layout(left, top, left + image.getMeasuredWidth(), top + image.getMeasuredWidth());

        // badge
        size = (int) getResources().getDimension(R.dimen.article_badge_width);
        left = width - size;
        top = (int) getResources().getDimension(R.dimen.article_badge_height);
        // The badge sits flush against the row's top-right corner.
        badge.layout(left, 0, width, top);

        // text
        int cropEnd = 0;

        int text1Width = text1.getMeasuredWidth();
        int text1Height = text1.getMeasuredHeight();
        int text2Width = text2.getMeasuredWidth();
        int text2Height = text2.getMeasuredHeight();
        int text3Width = text3.getMeasuredWidth();
        int text3Height = text3.getMeasuredHeight();

        // With a badge shown, text1 gives up the badge width, plus the padding when its
        // single-line width plus the badge overflows; e.g. 550 + 60 > 596 gives 60 + 16 = 76.
        // Without a badge, only a wrapped title reserves the padding.
        if (badge.getVisibility() != View.GONE) {
            String text1Text = text1.getText().toString();
            float text1TextWidth = Layout.getDesiredWidth(text1Text, 0, text1Text.length(), text1.getPaint());
            text1TextWidth += size;

            if (text1TextWidth > text1Width) {
                cropEnd += sizePaddingHor + size;
            } else {
                cropEnd += size;
            }
        } else {
            if (text1.getLineCount() != 1) { // 2+ строки
                cropEnd += sizePaddingHor;
            }
        }

        // text1 is re-measured narrower but keeps its measured height.
        if (cropEnd > 0) {
            int widthSpec = MeasureSpec.makeMeasureSpec(text1Width - cropEnd, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(text1Height, MeasureSpec.EXACTLY);
            text1.measure(widthSpec, heightSpec);
        }

        // The text spans from width minus its first measured width to width minus the padding;
        // e.g. width 720 and text width 596 place it from 124 to 704, leaving the padding between
        // image and text.
        text1.layout(width - text1Width, sizePaddingVert, width - sizePaddingHor, sizePaddingVert + text1Height);
        text2.layout(width - text2Width, sizePaddingVert + text1Height, width - sizePaddingHor, sizePaddingVert + text1Height + text2Height);
        // text3 is pinned to the bottom padding instead of following text2.
        text3.layout(width - text3Width, height - sizePaddingVert - text3Height, width - sizePaddingHor, height - sizePaddingVert);
    }

}
