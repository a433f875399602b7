/*
 * Binds one Features entry to a list row whose layout and view type both follow its style: left
 * gives the icon variant, background gives the background variant, and every other style gives the
 * plain one. createViewHolder and bindViewHolder hand the row to FeatureHolder.fill, which picks
 * the image helper by view type and then fills title and description.
 */
package ru.jalbetor.catalog.listitems;

import android.view.View;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.Features;
import ru.jalbetor.catalog.wigets.TextView;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;

public class ItemFeature extends HolderItem<ItemFeature.FeatureHolder> {

    /**
     * The style read here drives getLayoutId, getViewType and the branch in fill, so all three
     * agree for a given entry.
     */
    private final Features features;

    public ItemFeature(Features features) {
        this.features = features;
    }

    @Override
    public FeatureHolder createViewHolder(View itemView) {
        return new FeatureHolder(itemView);
    }

    @Override
    public void bindViewHolder(FeatureHolder holder) {
        holder.fill(features);
    }

    @Override
    public int getLayoutId() {
        switch (features.getStyle()){
            case left:
                return R.layout.layout_feature_icon;
            case background:
                return R.layout.layout_feature_background;
            default:
                return R.layout.layout_feature;
        }
    }

    @Override
    public int getViewType() {
        // ITEM_FEATURE_ICON and ITEM_FEATURE_BACKGROUND are tested again in FeatureHolder.fill.
        switch (features.getStyle()){
            case left:
                return ITEM_FEATURE_ICON;
            case background:
                return ITEM_FEATURE_BACKGROUND;
            default:
                return ITEM_FEATURE;
        }
    }

    @Override
    public long getId() {
        return 0;
    }

    /**
     * Shares its simple name with the base class, so the base must be named in full in the extends
     * clause.
     */
    class FeatureHolder extends ru.jalbetor.catalog.listitems.FeatureHolder {
        AsyncImageView imageView;
        TextView title;
        TextView description;

        FeatureHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.text_description);
        }

        public void fill(Features features) {
            if(getViewType() == ITEM_FEATURE_ICON){
                fillIcon(imageView, features);
            } else if(getViewType() == ITEM_FEATURE_BACKGROUND){
                // Only the background style hands the text views to the image fill. Every other
                // style but left goes through fillImage.
                fillBackgroundImage(imageView, features, title, description);
            }else {
                fillImage(imageView, features);
            }
            // Title and description are filled after the image whatever the style.
            fillText(title, features.getTitle());
            fillText(description, features.getDescription());

        }
    }

}
