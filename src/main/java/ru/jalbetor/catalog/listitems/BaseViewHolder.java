/*
 * Keeps the one text view that a list row's inflated layout holds under R.id.text.
 */
package ru.jalbetor.catalog.listitems;

import android.view.View;
import android.widget.TextView;

import ru.jalbetor.catalog.R;

public class BaseViewHolder {

	public TextView text;

	/**
	 * Looks the view up once, so later binds can reuse the field without searching the row again.
	 */
	public BaseViewHolder(View parentView){
		text = parentView.findViewById(R.id.text);
	}
	
}
