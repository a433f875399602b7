/*
 * Produces an empty spacer row for news lists: a bare View whose height comes from the news item
 * bottom margin dimension and whose width fills the list.
 */
package ru.jalbetor.catalog.listitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import ru.jalbetor.catalog.R;

public class ItemSpaceNews implements ShowListItem {

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup root) {
        if (convertView == null) {
            // root must not be null, since its context supplies both the view and the dimension;
            // AbsListView.LayoutParams is used because the row's parent is a list view.
            Context context = root.getContext();
            convertView = new View(context);
            int dimension = context.getResources().getDimensionPixelSize(R.dimen.news_item_margin_bottom);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dimension);
            convertView.setLayoutParams(layoutParams);
        }
        // Recycled views already carry the spacer height, so they are returned unchanged.
        return convertView;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getViewType() {
        return ITEM_SPACE_NEWS;
    }
}
