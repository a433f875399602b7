/*
 * Renders one of two product-detail rows, chosen by Type. The name row shows the title, model code
 * and an out-of-stock notice. The price row shows a recommended price, a clickable asterisk and a
 * buy or find-market button inflated on each bind. getViewType and getLayout switch on the same
 * Type, so each type has its own view type and layout. getView binds the product onto a ViewHolder
 * kept in the view's tag. The listener given to setOnClickListener is shared by the asterisk and
 * the button, which is told apart by the id assigned to it.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidbus.core.Bus;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.model.UserManager;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.Button;

public class ItemName implements ShowListItem {

    private final Product product;
    private final Type type;

    private View.OnClickListener onClickListener;

    private boolean inCart;

    private boolean isBuyButtonVisible;
    private boolean isBuyOnClickButtonVisible;
    private boolean isFindMarketVisible;

    public ItemName(Product product, Type type, boolean inCart) {
        this.type = type;
        this.product = product;
        this.inCart = inCart;
        isBuyButtonVisible = true;
        isFindMarketVisible = true;
        isBuyOnClickButtonVisible = true;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getViewType() {
        switch (type) {
            case name:
                return ITEM_NAME;
            case price:
                return ITEM_PRICE;
        }
        return 0;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            view = inflater.inflate(getLayout(), parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        if (type == Type.name) {
            // On tablets the name line is hidden and its text is left unset.
            if(!Utils.isTablet()) {
                holder.prodName.setText(product.getText());
            } else {
                holder.prodName.setVisibility(View.GONE);
            }
            // Visibility is set in both branches so a reused view does not keep the state of the
            // product it showed before.
            if (product.getModelName() == null) {
                holder.prodModelCode.setVisibility(View.GONE);
            } else {
                holder.prodModelCode.setVisibility(View.VISIBLE);
                // The code label and the model name are joined with nothing between them, so any
                // spacing must come from the string resource.
                holder.prodModelCode.setText(String.format("%s%s",Bus.getContext().getString(R.string.product_code), product.getModelName()));
            }

            // The stock notice appears only when the product is not in stock.
            if (product.inStock) {
                holder.prodStock.setVisibility(View.GONE);
            } else {
                holder.prodStock.setVisibility(View.VISIBLE);
                holder.prodStock.setText(Bus.getContext().getString(R.string.stock));
            }

        } else if (type == Type.price) {
            final boolean hasProductPrice = product.hasProductPrice();

            final boolean isUserLoggedIn = UserManager.getInst().isUserLoggedIn();

            // The container is hidden only when price is exactly the string "0". price must not be
            // null, since equals is called on it.
            holder.recommendedPriceContainer.setVisibility(product.price.equals("0") ? View.GONE : View.VISIBLE);
            if (hasProductPrice) {
                holder.recommendedPrice.setText(product.price);
            }

            // The lambda reads onClickListener when clicked, not when bound, so a listener set
            // after binding is still used.
            holder.asterisk.setOnClickListener(v -> {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            });

            // The button area is filled when the product has its own price, can be ordered, is in
            // stock or has a partner price. Otherwise the container is emptied.
            if (product.hasProductPrice() || product.isOrder || product.inStock || product.hasProductPricePartner()) {
                // Logged-in users get one button layout and a horizontal price row. Others get the
                // second layout and a vertical row.
                int layout = isUserLoggedIn ? R.layout.layout_button_buy : R.layout.layout_button_buy_2;

                View buyButtonView = inflater.inflate(layout, holder.buyButtonContainer, false);
                // The button is always found by blue_button and may be given a new id below, which
                // is how the shared listener tells buy from find-market.
                Button buyButton = buyButtonView.findViewById(R.id.blue_button);

                holder.container.setOrientation(isUserLoggedIn ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

                // Branch order sets priority. For example, a product with no own price that is
                // both orderable and in stock gets find-market, not buy.
                if (product.hasProductPrice()) {
                    buyButton.setId(R.id.blue_button);
                    // With an own price, the label is buy when in stock and to_know_more
                    // otherwise.
                    buyButton.setText(product.inStock ? R.string.buy : R.string.to_know_more);
                    buyButton.setBackgroundResource(R.drawable.blue_round_button);
                    buyButton.setVisibility(View.VISIBLE);
                } else if (product.isOrder || product.hasProductPricePartner()) {
                    buyButton.setId(R.id.find_market_button);
                    buyButton.setText(R.string.find_market);
                    buyButton.setBackgroundResource(R.drawable.blue_round_button);
                    buyButton.setVisibility(View.VISIBLE);
                } else if (product.inStock) {
                    buyButton.setId(R.id.blue_button);
                    buyButton.setText(R.string.buy);
                    buyButton.setBackgroundResource(R.drawable.blue_round_button);
                    buyButton.setVisibility(View.VISIBLE);
                } else {
                    buyButton.setVisibility(View.GONE);
                }

                buyButton.setOnClickListener(onClickListener);

                // The container is cleared before the freshly inflated button is added, so a
                // reused row holds a single button.
                holder.buyButtonContainer.removeAllViews();
                holder.buyButtonContainer.addView(buyButtonView);
            } else {
                holder.buyButtonContainer.removeAllViews();
            }
        }
        return view;
    }

    /**
     * Must stay in step with getViewType so each type inflates its own layout.
     */
    private int getLayout() {
        switch (type) {
            case name:
                return R.layout.layout_prod_name;
            case price:
                return R.layout.layout_prod_price;
        }
        return 0;
    }

    public void setBuyButtonVisible(boolean isBuyButtonVisible) {
        this.isBuyButtonVisible = isBuyButtonVisible;
    }

    public boolean isBuyOnClickButtonVisible() {
        return isBuyOnClickButtonVisible;
    }

    public void setFindMarketVisible(boolean isFindMarketVisible) {
        this.isFindMarketVisible = isFindMarketVisible;
    }

    public void setInCart(boolean inCart) {
        this.inCart = inCart;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public enum Type {
        name,
        price
    }

    /**
     * Holds views from both layouts. findViewById gives null for ids the inflated layout lacks,
     * and getView touches only the fields of its own type.
     */
    public static class ViewHolder {

        public TextView asterisk;
        public View recommendedPriceContainer;
        public TextView recommendedPrice;
        public LinearLayout container;
        public ViewGroup buyButtonContainer;

        public TextView prodName;
        public TextView prodModelCode;
        public TextView prodStock;
        public LinearLayout modelRatingContainer;

        public ViewHolder(View v) {
            container = v.findViewById(R.id.llPriceContainer);

            prodName = v.findViewById(R.id.prod_name);
            prodModelCode = v.findViewById(R.id.prod_model_code);
            prodStock = v.findViewById(R.id.prod_stock);
            modelRatingContainer = v.findViewById(R.id.model_rating_container);

            recommendedPrice = v.findViewById(R.id.recommended_price);
            asterisk = v.findViewById(R.id.asterisk);
            recommendedPriceContainer = v.findViewById(R.id.recommended_price_container);
            buyButtonContainer = v.findViewById(R.id.buy_button_container);
        }
    }
}
