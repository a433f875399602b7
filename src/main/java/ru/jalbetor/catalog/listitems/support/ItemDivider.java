/*
 * List row that only inflates a static divider layout and returns recycled rows unchanged, since
 * nothing in it is bound; both its id and its view type are ITEM_DIVIDER.
 */
package ru.jalbetor.catalog.listitems.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.jalbetor.catalog.R;

public class ItemDivider implements SupportListItem {

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_support_divider, parent, false);
        }
        return convertView;
    }

    @Override
    public long getId() {
        return ITEM_DIVIDER;
    }

    @Override
    public int getViewType() {
        return ITEM_DIVIDER;
    }
}
