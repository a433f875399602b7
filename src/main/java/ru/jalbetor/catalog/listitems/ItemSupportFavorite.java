/*
 * Shows a row with a support button and a favorite button whose label is either the in-favorites
 * or the add-to-favorites string, according to a flag. Clicks on either button go to one listener
 * set from outside, which receives the clicked view and can tell the buttons apart by it.
 * setFavorite changes only the flag, so the label updates on the next getView, when the list is
 * redrawn. The item returns a fixed id of 57.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.jalbetor.catalog.R;

public class ItemSupportFavorite implements ShowListItem, View.OnClickListener {

    private View.OnClickListener mOnClickListener;
    private boolean isFavorite;

    public ItemSupportFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup root) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_support_favorite, root, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The label is set on every bind from the current flag, so a recycled row never keeps the
        // text of another state.
        holder.favorite.setText(isFavorite ? R.string.in_fav : R.string.to_fav);

        // Both listeners are reattached on each bind, since a recycled row may have been bound by
        // another instance.
        holder.support.setOnClickListener(this);
        holder.favorite.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps on both buttons are ignored.
        if (mOnClickListener == null) {
            return;
        }
        mOnClickListener.onClick(v);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    @Override
    public long getId() {
        return 57L;
    }

    @Override
    public int getViewType() {
        return ITEM_SUPPORT_FAVORITE;
    }

    private static class ViewHolder {
        TextView support, favorite;

        public ViewHolder(View root) {
            support = root.findViewById(R.id.support_button);
            favorite = root.findViewById(R.id.favorite_button);
        }

    }

}
