/*
 * List row that inflates a static layout once and returns recycled rows unchanged, since it binds
 * no data and sets no listener; its id and view type are ITEM_FIND_ANSWER_OTHER.
 */
package ru.jalbetor.catalog.listitems.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.jalbetor.catalog.R;

public class ItemFindAnswerOther implements SupportListItem {
    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_support_find_answer_other, parent, false);
        }
        return convertView;
    }

    @Override
    public long getId() {
        return SupportListItem.ITEM_FIND_ANSWER_OTHER;
    }

    @Override
    public int getViewType() {
        return SupportListItem.ITEM_FIND_ANSWER_OTHER;
    }
}
