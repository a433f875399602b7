package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.utils.TypefaceCache;

/**
 * Button with the typeface of the TextViewStyle attribute, Roboto light by default.
 */
public class Button extends android.widget.Button {

	public Button(final Context context) {
		super(context);
		init(context, null);
	}

	public Button(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public Button(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	protected void init(final Context context, final AttributeSet attrs) {
		// Like EditText: only inflated buttons get the styled typeface.
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextViewStyle);
			if (ta != null) {
				try {
					setTypeface(TypefaceCache.getTypeface(getContext(), ta, TypefaceCache.ROBOTO_LIGHT));
				} catch (Exception e) {
				}
				ta.recycle();
			}
		}
	}
}
