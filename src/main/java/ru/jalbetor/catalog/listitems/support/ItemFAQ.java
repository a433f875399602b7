/*
 * List row showing one article's title; a click anywhere on the row is passed to the listener set
 * with setOnClickListener, and nothing happens while none is set.
 */
package ru.jalbetor.catalog.listitems.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.listitems.BaseViewHolder;
import ru.jalbetor.catalog.model.support.Article;

public class ItemFAQ implements SupportListItem, View.OnClickListener {
    private final Article mArticle;

    private View.OnClickListener mOnClickListener;

    public ItemFAQ(Article article) {
        mArticle = article;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        final BaseViewHolder viewHolder;
        // The BaseViewHolder is created and stored in the tag only for a new row; a recycled row
        // is cast back to that holder, which holds only while rows of this view type come from
        // this layout.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_support_faq, parent, false);
            viewHolder = new BaseViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BaseViewHolder) convertView.getTag();
        }
        viewHolder.text.setText(mArticle.title);
        // Set on every bind so a recycled row forwards clicks to this item rather than to the one
        // it showed before.
        convertView.setOnClickListener(this);
        return convertView;
    }

    @Override
    public long getId() {
        return ITEM_FAQ;
    }

    @Override
    public int getViewType() {
        return ITEM_FAQ;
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
