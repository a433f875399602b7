/*
 * Fills a row of spec cells, one per column, with an icon, title and value taken from a ViewSpec
 * array. Cells with no matching spec are hidden, so a short array leaves the trailing cells empty.
 */
package ru.jalbetor.catalog.listitems;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.ViewSpec;
import ru.jalbetor.catalog.utils.SamsungIcons;
import ru.jalbetor.catalog.wigets.TextView;
import ru.jalbetor.catalog.wigets.ViewSpecLine;

/**
 * Элемент списка.
 * Характеристики товара.
 */
public class ItemViewSpec implements ShowListItem {

    private ViewSpec[] mSpecs;
    private int mColumns;

    public ItemViewSpec(ViewSpec[] specs, int columns) {
        mSpecs = specs;
        mColumns = columns;
    }

    @Override
    public View getView(LayoutInflater inflater, View viewItem, ViewGroup viewGroup) {
        ViewSpecLine line;
        if (viewItem == null) {
            // Inflated with a null parent, unlike the other items, so the root's XML layout
            // parameters are not resolved against the list.
            viewItem = inflater.inflate(R.layout.layout_view_specs, null);
            line = viewItem.findViewById(R.id.viewLine);
            viewItem.setTag(line);
        } else {
            line = (ViewSpecLine) viewItem.getTag();
        }
        // mColumns must not exceed the number of cells in line.views, and specs past mColumns are
        // not shown. Example: 3 columns and 2 specs show cells 0 and 1 and hide cell 2.
        for (int count = 0; count < mColumns; ++count) {
            ViewSpecLine.ViewHolder holder = line.views[count];
            if (count < mSpecs.length) {
                ViewSpec spec = mSpecs[count];
                holder.rootView.setVisibility(View.VISIBLE);
                // A null icon code hides the icon. Otherwise the code is parsed as HTML before it
                // is set as text.
                String iconCode = SamsungIcons.getIconCode(spec.iconClass);
                TextView icon = holder.icon;
                icon.setVisibility(iconCode != null ? View.VISIBLE : View.GONE);
                if (iconCode != null) {
                    holder.icon.setText(Html.fromHtml(iconCode));
                }
                holder.title.setText(spec.title);
                holder.value.setText(spec.description);
            } else {
                holder.rootView.setVisibility(View.GONE);
            }
        }
        return viewItem;
    }

    @Override
    public long getId() {
        return 0L;
    }

    @Override
    public int getViewType() {
        return ITEM_VIEW_SPEC;
    }

}
