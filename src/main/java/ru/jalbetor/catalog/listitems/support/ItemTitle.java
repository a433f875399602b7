/*
 * List row showing a section title string given to the constructor; it takes no clicks and reuses
 * BaseViewHolder for its single text view.
 */
package ru.jalbetor.catalog.listitems.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.listitems.BaseViewHolder;

public class ItemTitle implements SupportListItem {
    private final String mTitle;

    public ItemTitle(String title) {
        mTitle = title;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        final BaseViewHolder viewHolder;
        // Inflate and cache the holder only for a new row; a recycled row keeps its holder and
        // only gets the new title.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_support_title, parent, false);
            viewHolder = new BaseViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BaseViewHolder) convertView.getTag();
        }
        viewHolder.text.setText(mTitle);
        return convertView;
    }

    @Override
    public long getId() {
        return ITEM_TITLE;
    }

    @Override
    public int getViewType() {
        return ITEM_TITLE;
    }
}
