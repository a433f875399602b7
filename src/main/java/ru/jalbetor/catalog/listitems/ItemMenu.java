/*
 * Builds a horizontal action row of compare, find-market, favourite and support buttons for one
 * product, and toggles that product's compare state in the shared Database. The owner passes the
 * product and category ids, then calls setVisibleItems before the row is drawn. getView inflates
 * the layout or reuses it, with a ViewHolder kept in the view's tag. Each button made visible
 * sends its clicks back to this object's onClick. onClick updates the compare store first and then
 * forwards the same view to the optional outer listener.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.wigets.TextView;

public class ItemMenu implements ShowListItem, View.OnClickListener {

    private final long productId;
    private final long categoryId;

    private final View.OnClickListener onClickListener;
    private boolean inCompare;
    private boolean inFavourite;

    /**
     * All four visibility flags start as false, so no button is made visible until setVisibleItems
     * is called.
     */
    private boolean isCompareVisible;
    private boolean isFavouriteVisible;
    private boolean isFindMarketVisible;
    private boolean isSupportVisible;

    public ItemMenu(long productId, long categoryId, boolean inCompare, boolean inFavourite,
            View.OnClickListener onClickListener) {

        this.inCompare = inCompare;
        this.inFavourite = inFavourite;

        this.productId = productId;
        this.categoryId = categoryId;
        this.onClickListener = onClickListener;
    }

    public void setInCompare(boolean inCompare) {
        this.inCompare = inCompare;
    }

    public void setInFavourite(boolean inFavourite) {
        this.inFavourite = inFavourite;
    }

    public void setVisibleItems(boolean isCompareVisible, boolean isFindMarketVisible,
            boolean isFavouriteVisible, boolean isSupportVisible) {
        this.isCompareVisible = isCompareVisible;
        this.isFindMarketVisible = isFindMarketVisible;
        this.isFavouriteVisible = isFavouriteVisible;
        this.isSupportVisible = isSupportVisible;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getViewType() {
        return ITEM_MENU_HORIZONTAL;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A reused convertView must have been inflated by this class, because its tag is cast to
        // ItemMenu.ViewHolder.
        if (convertView == null) {
            view = inflater.inflate(R.layout.layout_horizontal_menu, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Passing this as the listener routes button clicks through onClick, so the compare toggle
        // runs before the outer listener.
        holder.fill(isCompareVisible, isFindMarketVisible, isFavouriteVisible, isSupportVisible,
                this);

        // The compare label comes from the inCompare field. The favourite label below is read
        // fresh from the Database favourites set on every bind.
        holder.compareButton.setText(inCompare ? R.string.in_compare : R.string.compare);
        boolean inFavorites = Database.getInst().getFavoritesIds().contains(productId);
        holder.favouriteButton.setText(inFavorites ? R.string.in_fav : R.string.to_fav);
        return view;
    }

    @Override
    public void onClick(View v) {

        // Only the compare button changes stored state. Every other click is only forwarded.
        if (v.getId() == R.id.compare_button) {
            // The inCompare field is not flipped here. The label changes only after the owner
            // calls setInCompare and the row is bound again.
            if (inCompare) {
                Database.getInst().removeCompare(categoryId, productId);
            } else {
                Database.getInst().setCompare(categoryId, productId);
            }
        }

        // The outer listener is optional, and null skips forwarding.
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    public static class ViewHolder {

        private final ViewGroup container;

        final TextView compareButton;
        final TextView findMarketButton;
        final TextView favouriteButton;
        final TextView supportButton;

        public ViewHolder(View view) {
            container = (ViewGroup) view;

            compareButton = view.findViewById(R.id.compare_button);
            findMarketButton = view.findViewById(R.id.find_market_button);
            favouriteButton = view.findViewById(R.id.favorite_button);
            supportButton = view.findViewById(R.id.support_button);
        }

        public void fill(boolean isCompareVisible, boolean isFindMarketVisible,
                boolean isFavouriteVisible, boolean isSupportVisible, View.OnClickListener listener) {
            // Buttons are touched only when the root holds at least four children. A false flag
            // leaves that button's visibility and listener as an earlier bind set them.
            if (container.getChildCount() >= 4) {
                if (isCompareVisible) {
                    compareButton.setVisibility(View.VISIBLE);
                    compareButton.setOnClickListener(listener);
                }

                if (isFindMarketVisible) {
                    findMarketButton.setVisibility(View.VISIBLE);
                    findMarketButton.setOnClickListener(listener);
                }

                if (isFavouriteVisible) {
                    favouriteButton.setVisibility(View.VISIBLE);
                    favouriteButton.setOnClickListener(listener);
                }

                if (isSupportVisible) {
                    supportButton.setVisibility(View.VISIBLE);
                    supportButton.setOnClickListener(listener);
                }
            }
        }
    }
}
