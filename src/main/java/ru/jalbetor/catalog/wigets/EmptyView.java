/*
 * Placeholder panel that inflates a fixed layout into itself and exposes setters for its icon,
 * message and button text. Every constructor routes through init, which inflates first so the
 * three child views exist before any XML attributes are applied through the same public setters
 * callers use later.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ru.jalbetor.catalog.R;

public class EmptyView extends FrameLayout {

    private ImageView mIconView;
    private TextView mTextView;
    private TextView mButtonView;

    public EmptyView(Context context) {
        super(context);
        init(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Inflating with attachToRoot true makes this view the parent, so the lookups on the returned
     * view search this view's own children, and the setters below rely on them having been found.
     */
    private void init(Context context, AttributeSet attrs) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_empty_view, this, true);
        mIconView = v.findViewById(R.id.empty_icon);
        mTextView = v.findViewById(R.id.empty_text);
        mButtonView = v.findViewById(R.id.empty_button);

        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmptyView);
            // A resource id of 0 means the attribute was not given, so each setter runs only for
            // attributes actually present and the inflated layout's own values stay otherwise.
            int icon = a.getResourceId(R.styleable.EmptyView_emptyIcon, 0);
            if (icon != 0) {
                setEmptyIcon(icon);
            }
            int text = a.getResourceId(R.styleable.EmptyView_emptyText, 0);
            if (text != 0) {
                setEmptyText(text);
            }
            int btnText = a.getResourceId(R.styleable.EmptyView_emptyButtonText, 0);
            if (btnText != 0) {
                setEmptyButtonText(btnText);
            }
            // recycle hands the TypedArray back to the framework, so nothing may be read from it
            // after this line.
            a.recycle();
        }
    }

    public void setEmptyIcon(int icon) {
        mIconView.setImageResource(icon);
    }

    public void setEmptyText(int text) {
        mTextView.setText(text);
    }

    public void setEmptyButtonText(int text) {
        mButtonView.setText(text);
    }

    /**
     * The listener goes only on the button child, so taps elsewhere in the panel are not reported
     * through it.
     */
    public void setEmptyButtonClickListener(OnClickListener listener) {
        mButtonView.setOnClickListener(listener);
    }
}
