/*
 * Shows a product's short specs as one bulleted text block, skipping null or empty entries.
 */
package ru.jalbetor.catalog.listitems;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.jalbetor.catalog.R;

/**
 * Элемент списка.
 * Краткие характеристики товара.
 *
 * @see ShowListItem
 */
public class ItemViewSpecs implements ShowListItem {

    /** Массив кракиих характеристик */
    private final String[] viewSpecs;

    public ItemViewSpecs(String[] viewSpecs) {
        this.viewSpecs = viewSpecs;
    }

    @Override
    public View getView(LayoutInflater inflater, View viewItem, ViewGroup viewGroup) {
        TextView view;
        if (viewItem == null) {
            viewItem = inflater.inflate(R.layout.layout_new_view_specs, viewGroup, false);
            view = viewItem.findViewById(R.id.text);
            viewItem.setTag(view);
        } else {
            view = (TextView) viewItem.getTag();
        }
        StringBuilder specsBuilder = new StringBuilder();
        // The first kept entry gets only a bullet, and each later one gets a newline before its
        // bullet. Example: {"A", "", "B"} gives "• A\n• B", and an array of empty strings gives
        // empty text. The array itself must not be null.
        String separate = "\u2022 ";
        for (String viewSpec : viewSpecs) {
            if (!TextUtils.isEmpty(viewSpec)) {
                specsBuilder.append(separate);
                specsBuilder.append(viewSpec);
                separate = "\n\u2022 ";
            }
        }
        view.setText(specsBuilder.toString());
        return viewItem;
    }

    @Override
    public long getId() {
        return 0L;
    }

    @Override
    public int getViewType() {
        return ITEM_VIEW_SPECS;
    }
}
