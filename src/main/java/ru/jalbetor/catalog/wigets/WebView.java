/*
 * Reads imageRatio from the AsyncImageView styleable and uses it to make the height a fixed
 * fraction of the width. When the view is detached, loading stops and a blank page is loaded
 * before the normal detach runs.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import ru.jalbetor.catalog.R;

/**
 * WebView с заданным соотношением сторон и очисткой содержимого при отсоединении от окна
 */
public class WebView extends android.webkit.WebView {

    protected float ratio = 0F;

    public WebView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initAttrs(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AsyncImageView);
            if (a != null) {
                // 0 means no ratio, and measuring is left to the superclass.
                ratio = a.getFloat(R.styleable.AsyncImageView_imageRatio, 0F);
                a.recycle();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops loading, clears the view and loads a blank page before super detaches the view.
        this.stopLoading();
        this.clearView();
        this.loadUrl("about:blank");
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       if (ratio == 0F) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // resolveSize with 0 returns the spec size only under EXACTLY; AT_MOST and UNSPECIFIED
            // give 0 here.
            final int width = resolveSize(0, widthMeasureSpec);
            // The height spec is not consulted. For example, an exact width of 600 with ratio 0.75
            // gives a height of 450.
            final int height = (int) (width * ratio);
            setMeasuredDimension(width, height);
        }

    }

}
