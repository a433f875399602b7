/*
 * Gives list rows a generic inflate-or-reuse getView. The first time, it inflates getLayoutId,
 * creates a holder with createViewHolder and stores it as the view's tag. Later it takes the
 * holder back from a recycled view's tag. In both cases bindViewHolder then fills the holder with
 * the row's data, so subclasses supply only the layout, the holder and the binding.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class HolderItem<T extends HolderItem.Holder> implements ShowListItem {

    @Override
    public View getView(LayoutInflater layoutInflater, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(getLayoutId(), parent, false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Unchecked cast: a recycled view's tag must be a holder of type T, which holds only if
        // views are reused only for rows of the same HolderItem subclass.
        bindViewHolder((T) holder);
        return convertView;
    }

    public abstract void bindViewHolder(T holder);

    public abstract T createViewHolder(View convertView);

    public abstract int getLayoutId();

    /**
     * Base holder that keeps the row's root view for subclasses to search.
     */
    public abstract static class Holder {
        protected View rootView;

        public Holder(View rootView) {
            this.rootView = rootView;
        }
    }
}
