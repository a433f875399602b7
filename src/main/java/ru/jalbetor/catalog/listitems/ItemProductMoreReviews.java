/*
 * Builds the "load more reviews" row, which shows the number in its text and hands taps to the
 * given listener. A freshly inflated view is used as is. A recycled view is reset by initialize,
 * which hides the spinner, shows the text and sets the view's tag to false.
 */
package ru.jalbetor.catalog.listitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.wigets.TextView;

public class ItemProductMoreReviews implements ShowListItem {
    private final View.OnClickListener onClickListener;
    private final int number;
    /**
     * This flag belongs to the item, not the view. Once one recycled view has been reset, later
     * recycled views given to this item are not reset.
     */
    private boolean needToInitialize = true;

    public ItemProductMoreReviews(int number, View.OnClickListener onClickListener) {
        this.number = number;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getViewType() {
        return ITEM_PRODUCT_MORE_REVIEWS;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_product_more_reviews, parent, false);
        } else if (needToInitialize) {
            initialize(convertView);
            needToInitialize = false;
        }
        TextView text = convertView.findViewById(R.id.text_load_more_reviews);
        Context context = convertView.getContext();
        // The number is the format argument of the load_more_reviews string.
        text.setText(context.getString(R.string.load_more_reviews, number));
        convertView.setOnClickListener(onClickListener);
        return convertView;
    }

    private void initialize(View convertView) {
        View spinner = convertView.findViewById(R.id.spinner_load_more_reviews);
        View text = convertView.findViewById(R.id.text_load_more_reviews);
        convertView.setTag(false);
        spinner.setVisibility(View.GONE);
        text.setVisibility(View.VISIBLE);
    }
}
