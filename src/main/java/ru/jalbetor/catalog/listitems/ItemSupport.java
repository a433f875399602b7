/*
 * Shows a row with a support button and forwards its clicks to a listener set from outside; with
 * no listener set, clicks are ignored. The item returns a fixed id of 58.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.jalbetor.catalog.R;

public class ItemSupport implements ShowListItem, View.OnClickListener {

    private View.OnClickListener mOnClickListener;

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup root) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_support, root, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is attached on every bind because a recycled row may have been bound by
        // another ItemSupport instance, whose onClick would otherwise receive the clicks.
        holder.support.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener == null) {
            return;
        }
        // Passes the clicked button view through, so the receiver sees the support button itself.
        mOnClickListener.onClick(v);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    @Override
    public long getId() {
        return 58L;
    }

    @Override
    public int getViewType() {
        return ITEM_SUPPORT;
    }

    private static class ViewHolder {
        TextView support, favorite;

        public ViewHolder(View root) {
            support = root.findViewById(R.id.support_button);
            favorite = root.findViewById(R.id.favorite_button);
        }

    }

}
