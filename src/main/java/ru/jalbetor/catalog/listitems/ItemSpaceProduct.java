/*
 * Supplies a spacer row for product lists by inflating its layout once and returning any recycled
 * view as is, since the row holds no data to bind.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.jalbetor.catalog.R;

public class ItemSpaceProduct implements ShowListItem {

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup root) {
        if (convertView == null) {
            return inflater.inflate(R.layout.layout_product_space_item, root, false);
        }
        return convertView;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getViewType() {
        return ITEM_SPACE_PRODUCT;
    }
}
