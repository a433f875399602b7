/*
 * Sets its typeface by passing the TextViewStyle attributes and a font file name to
 * TypefaceCache.getTypeface.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.utils.TypefaceCache;

public class EditText extends android.widget.EditText{

	public EditText(final Context context){
		super(context);
		init(context, null);
	}
	
	public EditText(final Context context, final AttributeSet attrs){
		super(context, attrs);
		init(context, attrs);
	}
	
	public EditText(final Context context, final AttributeSet attrs, final int defStyle){
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	protected void init(final Context context, final AttributeSet attrs){
		// The context-only constructor passes null here, so that instance keeps the platform
		// typeface.
		if(attrs != null){
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextViewStyle);
			if(ta != null){
				try{
					setTypeface(TypefaceCache.getTypeface(getContext(), ta, "Roboto-Light.ttf"));
				}catch(Exception e1){
				}
				ta.recycle();
			}
		}
	}
}
