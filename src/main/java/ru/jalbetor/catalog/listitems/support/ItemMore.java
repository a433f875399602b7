/*
 * List row showing one caller-supplied line of text and passing clicks on the whole row to the
 * listener set with setOnClickListener; while none is set, clicks are ignored.
 */
package ru.jalbetor.catalog.listitems.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.listitems.BaseViewHolder;

public class ItemMore implements SupportListItem, View.OnClickListener {
    private final String mText;

    private View.OnClickListener mOnClickListener;

    public ItemMore(String text) {
        mText = text;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        final BaseViewHolder viewHolder;
        // The holder is created and stored in the tag only for a new row; recycled rows reuse it
        // and only the text is rebound.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_support_more, parent, false);
            viewHolder = new BaseViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BaseViewHolder) convertView.getTag();
        }
        viewHolder.text.setText(mText);
        // Set on each bind so a recycled row forwards clicks to this item.
        convertView.setOnClickListener(this);
        return convertView;
    }

    @Override
    public long getId() {
        return ITEM_MORE;
    }

    @Override
    public int getViewType() {
        return ITEM_MORE;
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener == null)
            return;
        mOnClickListener.onClick(v);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
}
