/*
 * A list row that shows a loading animation, with an optional cube color.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.wigets.LoaderView;

public class ItemLoader implements ShowListItem {
	private int mCubeColor;

	public ItemLoader() {
		// A value of -1 keeps the color from the layout.
		mCubeColor = -1;
	}

	public ItemLoader(int cubeColor) {
		this.mCubeColor = cubeColor;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
		// The color is applied only when inflating; a reused convertView keeps the color it
		// already had.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.layout_loader, parent, false);
			if(mCubeColor != -1) {
				LoaderView image = convertView.findViewById(R.id.image);
				image.setCubeColor(mCubeColor);
			}
		}
		return convertView;
	}

	@Override
	public long getId() {
		return 0;
	}

	@Override
	public int getViewType() {
		return ITEM_LOADER;
	}
}
