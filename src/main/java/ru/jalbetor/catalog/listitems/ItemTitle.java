/*
 * Shows one title string in a row whose inflated root view is itself the TextView.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.jalbetor.catalog.R;

/**
 * Элемент для отображения заголока
 * @see ShowListItem
 */
public class ItemTitle implements ShowListItem {

    /**
     * Заголовок
     */
    private String title;

    public ItemTitle(String title) {
        this.title = title;
    }

    @Override
    public long getId() {
        return 0L;
    }

    @Override
    public int getViewType() {
        return ITEM_TITLE;
    }

    @Override
    public View getView(LayoutInflater inflater, View viewItem, ViewGroup viewGroup) {
        if (viewItem == null) {
            viewItem = inflater.inflate(R.layout.layout_title, viewGroup, false);
        }
        ((TextView) viewItem).setText(title);
        return viewItem;
    }
}
