/*
 * Shortens text that overflows the view. After each layout and each setText, it measures the last
 * line. If that line plus horizontal padding is wider than the view, the text becomes the longest
 * prefix that fits, followed by a period. Because setText reruns this check, the equality test
 * stops the repeat once the text no longer changes.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;

public class EllipsizeTextView extends android.widget.TextView{
	private int mPaddingLeft = 0;
	private int mPaddingRight = 0;

	public EllipsizeTextView(final Context context){
		super(context);
	}

	public EllipsizeTextView(final Context context, final AttributeSet attrs){
		super(context, attrs);
	}

	public EllipsizeTextView(final Context context, final AttributeSet attrs, final int defStyle){
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom){
		super.onLayout(changed, left, top, right, bottom);
		calculateSubText();
	}

	@Override
	public void setText(final CharSequence text, final BufferType type){
		super.setText(text, type);
		calculateSubText();
	}

	private void calculateSubText(){
		int width = getWidth();

		mPaddingLeft = getPaddingLeft();
		mPaddingRight = getPaddingRight();

		Layout layout = getLayout();
		if(layout != null){
			int lineEnd = layout.getLineVisibleEnd(layout.getLineCount() - 1);
			int lineStart = layout.getLineStart(layout.getLineCount() - 1);

			Rect result = new Rect();
			getPaint().getTextBounds("" + getText(), lineStart, lineEnd, result);

			// The right edge of the last line's visible characters serves as its drawn width.
			int textWidth = result.right;
			if(width < textWidth + mPaddingLeft + mPaddingRight){
				String optimized = getOptimizedText(getText().toString(), width) + ".";
				if(!TextUtils.equals(optimized, getText())){
					setText(optimized);
				}
			}
		}
	}

	private String getOptimizedText(String text, final int viewWidth){
		if(TextUtils.isEmpty(text)){
			return text;
		}
		// Each pass trims i characters from the end of the original text.
		final String source = text;
		// Pass 0 tries the whole text, then each pass drops one more character. The first prefix
		// narrower than the view after padding is returned, and text of one character or less is
		// returned without measuring.
		for(int i = 0; i < source.length(); i++){
			if(text.length() <= 1){
				return text;
			}
			Rect result = new Rect();
			text = source.substring(0, source.length() - i);
			getPaint().getTextBounds(text, 0, text.length(), result);
			if(viewWidth > result.right + mPaddingLeft + mPaddingRight){
				return text;
			}
		}
		return text;
	}

}
