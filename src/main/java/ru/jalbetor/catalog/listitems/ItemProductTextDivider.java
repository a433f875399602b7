/*
 * Builds a heading row with text and an optional divider, using either the regular layout or the
 * bundled-products layout. The tag stored under R.id.text records which layout a view was inflated
 * from.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.wigets.TextView;

public class ItemProductTextDivider implements ShowListItem {
    private final String mText;
    private final boolean mUseDivider;
    private final boolean isBundledProducts;

    /**
     * This constructor uses the regular layout.
     */
    public ItemProductTextDivider(String text, boolean useDivider) {
        mText = text;
        mUseDivider = useDivider;
        isBundledProducts = false;
    }

    public ItemProductTextDivider(String text, boolean useDivider, boolean isBundledProducts) {
        mText = text;
        mUseDivider = useDivider;
        this.isBundledProducts = isBundledProducts;
    }

    @Override
    public int getViewType() {
        return ITEM_PRODUCT_TEXT_DIVIDER;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // A view with no such tag compares unequal, because Boolean.equals returns false for null,
        // so that view is replaced too.
        if (convertView == null || !Boolean.valueOf(isBundledProducts).equals(convertView.getTag(R.id.text))) {
            // The layout is chosen only when inflating. A recycled view created with the other
            // layout is inflated again.
            convertView = inflater.inflate(isBundledProducts ? R.layout.layout_bundled_product_text_divider : R.layout.layout_product_text_divider, parent, false);
            convertView.setTag(R.id.text, Boolean.valueOf(isBundledProducts));
        }
        TextView text = convertView.findViewById(R.id.text);
        View divider = convertView.findViewById(R.id.divider);
        // Set in both branches so a recycled view does not keep the previous row's divider state.
        if (mUseDivider) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }

        text.setText(mText);
        return convertView;
    }
}
