/*
 * Shows a single button whose label follows Type (product or article) and whose click goes to a
 * listener the caller supplies. Both types share one view type and one layout.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ru.jalbetor.catalog.R;

public class ItemFeatured implements ShowListItem {

    public static enum Type {
        product,
        article
    }

    private final View.OnClickListener onClickListener;
    private final Type type;

    public ItemFeatured(View.OnClickListener onClickListener, Type type){
        this.onClickListener = onClickListener;
        this.type = type;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getViewType() {
        return ITEM_ARTICLE_FEATURED;
    }

    @Override
    public View getView(LayoutInflater inflater, View view, ViewGroup parent) {
        Button button;
        if(view == null) {
            view = inflater.inflate(R.layout.layout_button_featured, parent, false);
            button = view.findViewById(R.id.featured_button);
            // The button is cached as the view's tag, so a recycled row skips the lookup.
            view.setTag(button);
        } else {
            button = (Button)view.getTag();
        }

        // Both are set on every call, so a recycled button shows the current item's label and runs
        // its listener.
        button.setText(getButtonText());
        button.setOnClickListener(onClickListener);

        return view;
    }

    /**
     * Returns a string resource id, which setText(int) resolves to the label.
     */
    private int getButtonText() {
        switch (type) {
            case product:
                return R.string.featured_product;
            case article:
                return R.string.featured_article;
            default:
                return 0;
        }
    }
}
