/*
 * Provides a spacer row for cart lists, inflated from its layout and painted with a background
 * color given at construction, or with a default parsed from a hex string.
 */
package ru.jalbetor.catalog.listitems;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.jalbetor.catalog.R;

public class ItemSpaceCart implements ShowListItem {

    private final int backgroundColor;

    public ItemSpaceCart() {
        this.backgroundColor = Color.parseColor("#ededf1");
    }

    public ItemSpaceCart(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup root) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_cart_space_item, root, false);
        }
        // The color is applied on every bind, not only at inflation, because a recycled spacer may
        // have been painted by an item with another color.
        convertView.setBackgroundColor(backgroundColor);
        return convertView;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getViewType() {
        return ITEM_SPACE_CART;
    }

}
