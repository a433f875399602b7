/*
 * A cart icon frame whose badge text shows an item count or a +1 marker.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import ru.jalbetor.catalog.R;

public class CartMenuItem extends FrameLayout {
	private AppCompatTextView textView;

	public CartMenuItem(Context context) {
		super(context);
	}

	public CartMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CartMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		textView = findViewById(R.id.textCartCost);
	}

	/**
	 * Negative values are ignored, and so are calls made before inflation. A count of 0 hides the
	 * badge but still sets its text to "0".
	 */
	public void setCount(int value) {
		if (textView != null && value >= 0) {
			if (value == 0) {
				textView.setVisibility(GONE);
			} else {
				textView.setVisibility(VISIBLE);
			}

			textView.setText(String.valueOf(value));
		}
	}

	/**
	 * Visibility is left unchanged, so after setCount(0) the +1 stays hidden.
	 */
	public void setCountAdded() {
		if (textView != null) {
			textView.setText("+1");
		}
	}
}
