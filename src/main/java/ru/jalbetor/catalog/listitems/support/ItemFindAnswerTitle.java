/*
 * List row that inflates a static heading layout once and returns recycled rows as they are,
 * binding no data and taking no clicks; its id and view type are ITEM_FIND_ANSWER_TITLE.
 */
package ru.jalbetor.catalog.listitems.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.jalbetor.catalog.R;

public class ItemFindAnswerTitle implements SupportListItem {
    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_support_find_answer_title, parent, false);
        }
        return convertView;
    }

    @Override
    public long getId() {
        return SupportListItem.ITEM_FIND_ANSWER_TITLE;
    }

    @Override
    public int getViewType() {
        return SupportListItem.ITEM_FIND_ANSWER_TITLE;
    }
}
