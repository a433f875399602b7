/*
 * Shows one Features entry in the wide tablet layout, with a single view type and layout for every
 * style. The holder fills the image, title and description, then removes the description's bottom
 * padding.
 */
package ru.jalbetor.catalog.listitems;

import android.view.View;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.Features;
import ru.jalbetor.catalog.wigets.TextView;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;

public class ItemFeatureTabletWide extends HolderItem<ItemFeatureTabletWide.Holder> {

    /**
     * Public and mutable; bindViewHolder reads it on each bind, so a new value shows on the next
     * bind.
     */
    public Features mFeature;

    public ItemFeatureTabletWide(Features feature) {
        mFeature = feature;
    }

    @Override
    public Holder createViewHolder(View itemView) {
        return new Holder(itemView);
    }

    @Override
    public void bindViewHolder(Holder holder) {
        holder.fill(mFeature);
    }

    @Override
    public int getViewType() {
        // every style uses the same wide view type
        switch (mFeature.getStyle()) {
            default:
                return ITEM_FEATURE_TAB_WIDE;
        }
    }

    @Override
    public int getLayoutId() {
        // every style uses the same wide layout
        switch (mFeature.getStyle()) {
            default:
                return R.layout.layout_feature_wide;
        }
    }

    @Override
    public long getId() {
        return 0;
    }

    class Holder extends FeatureHolder {
        AsyncImageView imageView;
        TextView title;
        TextView description;

        public Holder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.text_description);
        }

        public void fill(Features features) {
            fillImage(imageView, features);
            fillText(title, features.getTitle());
            fillText(description, features.getDescription());
            // Only the bottom padding goes to 0 and the other sides keep their values; this runs
            // on every bind, so recycled views match too.
            description.setPadding(description.getPaddingLeft(), description.getPaddingTop(), description.getPaddingRight(), 0);
        }
    }
}
