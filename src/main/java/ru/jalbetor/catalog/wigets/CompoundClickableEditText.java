/*
 * An edit text that reports taps on its left or right compound drawable to a listener.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CompoundClickableEditText extends EditText {

	/**
	 * These are indexes into getCompoundDrawables(), which orders the drawables left, top, right,
	 * bottom.
	 */
	public static final int DRAWABLE_LEFT = 0;
	public static final int DRAWABLE_RIGHT = 2;
	private static final int[] DRAWABLES = {DRAWABLE_LEFT, DRAWABLE_RIGHT};
	private OnCompoundClickListener mOnCompoundClickListener;

	public CompoundClickableEditText(Context context) {
		super(context);
	}

	public CompoundClickableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CompoundClickableEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A left hit is any x up to the drawable's width. A right hit starts at the view width
		// minus the drawable width and right padding, for example 400 - (48 + 16) = 336. A handled
		// tap is turned into ACTION_CANCEL before the parent sees it. With no listener, the event
		// passes through unchanged.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (int i : DRAWABLES) {
				Drawable drawable = this.getCompoundDrawables()[i];

				if (drawable != null) {
					switch (i) {
						case DRAWABLE_LEFT:
							if (event.getX() <= drawable.getBounds().width() &&
									notifyClick(i)) {
								event.setAction(MotionEvent.ACTION_CANCEL);
							}
							break;
						case DRAWABLE_RIGHT:
							if (event.getX() >= (this.getWidth() -
									(drawable.getBounds().width() +
											this.getPaddingRight()))) {
								if (notifyClick(i)) {
									event.setAction(MotionEvent.ACTION_CANCEL);
								}
							}
							break;
						default:
							break;
					}
				}
			}

		}
		return super.onTouchEvent(event);
	}

	public void setCompoundClickListener(OnCompoundClickListener l) {
		this.mOnCompoundClickListener = l;
	}

	/**
	 * Returns whether a listener took the click, which decides whether the event is cancelled.
	 */
	private boolean notifyClick(int id) {

		if (mOnCompoundClickListener != null) {
			this.mOnCompoundClickListener.onCompoundClick(id);
			return true;
		}

		return false;
	}

	public interface OnCompoundClickListener {

		public void onCompoundClick(int id);
	}
}
