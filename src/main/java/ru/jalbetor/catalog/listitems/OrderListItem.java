/*
 * Shows one preorder as a list row: its number, a status taken from its history, the first known
 * product name and a count of the remaining items. getView inflates or reuses the row and its
 * ViewHolder. bind resets the text colors and sets each shown field on every call, so recycled
 * rows do not keep state from another order. A tap on the row passes the bound Order to the
 * OnItemClickListener, if one was given.
 */
package ru.jalbetor.catalog.listitems;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidbus.core.Bus;

import java.util.Collections;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.preorder.Order;
import ru.jalbetor.catalog.model.preorder.OrderHistoryComparator;
import ru.jalbetor.catalog.model.preorder.OrderItem;

public class OrderListItem implements ShowListItem {

    private Order order;
    private OnItemClickListener onItemClickListener;

    public OrderListItem(Order order, OnItemClickListener onItemClickListener) {
        this.order = order;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getViewType() {
        return ITEM_ORDER;
    }

    @Override
    public long getId() {
        // Uses the order's own id.
        return order.id;
    }

    @Override
    public View getView(LayoutInflater layoutInflater, View view, ViewGroup viewGroup) {
       ViewHolder holder;
        if(view == null){
            view = layoutInflater.inflate(R.layout.layout_order_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else{
            holder = (ViewHolder) view.getTag();
        }
        holder.bind(order);
        return view;
    }


    public interface OnItemClickListener {

        public void onItemClick(Order order);
    }

    private class ViewHolder{
        /** Оболочка вью */
        private View mRootView;
        /** Номер заказа */
        private TextView mNumberView;
        /** Статус заказа */
        private TextView mStatusView;
        /** Позиция из заказа */
        private TextView mProductView;
        /** Кол-во других позиций в заказе */
        private TextView mOtherProductsView;

        /** Ресурсы */
        private Resources resources;

        /**
         * These are the layout's text colors, captured when the holder is created. bind restores
         * them first because the done status repaints the number and product text.
         */
        private ColorStateList mNumberColors;
        private ColorStateList mProductColors;

        private ViewHolder(View view){
            resources = view.getResources();
            mRootView = view;
            mNumberView = view.findViewById(R.id.order_number);
            mStatusView = view.findViewById(R.id.order_status);
            mProductView = view.findViewById(R.id.product_name);
            mOtherProductsView = view.findViewById(R.id.other_products);
            mNumberColors = mNumberView.getTextColors();
            mProductColors = mProductView.getTextColors();
        }

        public void bind(final Order order){
            // The number is formatted into the string even when the status later hides it.
            mNumberView.setText(resources.getString(R.string.order_number, order.number));
            mNumberView.setTextColor(mNumberColors);
            mProductView.setTextColor(mProductColors);
            // The sort reorders order.history in place, so every holder of this Order sees the new
            // order. A null or empty history is shown as not confirmed, with the number hidden.
            if(order.history != null && order.history.size() > 0){
                // OrderHistoryComparator decides which record comes first, and so decides the
                // status shown.
                Collections.sort(order.history, new OrderHistoryComparator());
                // Статус берётся из первой записи истории после сортировки
                switch (order.history.get(0).statusId){
                    // Status ids 2 to 5 show the number with their own text and color. Any other
                    // id is shown as not confirmed.
                    case 2:
                        mNumberView.setVisibility(View.VISIBLE);
                        mStatusView.setText(R.string.order_status_confirmed);
                        mStatusView.setTextColor(resources.getColor(R.color.order_status_confirmed));
                        break;
                    case 3:
                        mNumberView.setVisibility(View.VISIBLE);
                        mStatusView.setText(R.string.order_status_in_progress);
                        mStatusView.setTextColor(resources.getColor(R.color.order_status_in_progress));
                        break;
                    // Only the done status also recolors the number and product text.
                    case 4:
                        mNumberView.setVisibility(View.VISIBLE);
                        mStatusView.setText(R.string.order_status_done);
                        mStatusView.setTextColor(resources.getColor(R.color.order_status_done));
                        mNumberView.setTextColor(resources.getColor(R.color.order_status_done));
                        mProductView.setTextColor(resources.getColor(R.color.order_status_done));
                        break;
                    case 5:
                        mNumberView.setVisibility(View.VISIBLE);
                        mStatusView.setText(R.string.order_status_canceled);
                        mStatusView.setTextColor(resources.getColor(R.color.order_status_canceled));
                        break;
                    default:
                        mNumberView.setVisibility(View.GONE);
                        mStatusView.setText(R.string.order_status_not_confirmed);
                        mStatusView.setTextColor(resources.getColor(R.color.order_status_not_confirmed));
                }
            } else {
                mNumberView.setVisibility(View.GONE);
                mStatusView.setText(R.string.order_status_not_confirmed);
                mStatusView.setTextColor(resources.getColor(R.color.order_status_not_confirmed));
            }
            // A null items list counts as zero products.
            int countProducts = 0;
            if(order.items != null){
                countProducts = order.items.size();
            }

            // The extra-products line appears only when there are two or more items.
            mOtherProductsView.setVisibility(countProducts > 1 ? View.VISIBLE : View.GONE);

            if(countProducts > 0){
                // Falls back to product_not_exists when every item has a null product. Otherwise
                // the text of the first non-null product is used. The fallback string is read
                // through Bus.getContext(), not through the row's resources.
                String name = Bus.getContext().getResources().getString(R.string.product_not_exists);
                for(OrderItem item : order.items){
                    if(item.product == null)
                        continue;
                    name = item.product.getText();
                    break;
                }
                mProductView.setText(name);
                // The count excludes the product already shown. For example, 3 items give 2 as
                // both the plural quantity and the value. With 1 item the text is formatted with
                // 0, but the view is hidden.
                mOtherProductsView.setText(resources.getQuantityString(R.plurals.yet_more_products, countProducts -1, countProducts - 1));
            } else {
                // With no items the product name is blank, and the other-products view keeps its
                // old text but is hidden.
                mProductView.setText("");
            }

            // A new listener is made on each bind so it captures this Order. onItemClickListener
            // is checked at tap time and may be null.
            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onItemClickListener != null){
                        onItemClickListener.onItemClick(order);
                    }
                }
            });
        }
    }
}
