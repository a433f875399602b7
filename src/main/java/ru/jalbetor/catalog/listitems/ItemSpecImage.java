/*
 * Shows a specification image row: it builds the image address from the stored local URL through
 * ImageUrlUtils and loads it into an AsyncImageView.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;

public class ItemSpecImage implements ShowListItem {

    private String mSpecImage;

    public ItemSpecImage(String imageLocalUrl) {
        mSpecImage = imageLocalUrl;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup root) {
        if (convertView == null) {
            // Inflated without a parent, so attributes in the layout's root that depend on a
            // parent are not applied. The image view itself, rather than a holder, is kept in the
            // tag.
            convertView = inflater.inflate(R.layout.layout_spec_image_item, null);
            AsyncImageView imageView = convertView.findViewById(R.id.image);
            convertView.setTag(imageView);
        }
        ((AsyncImageView) convertView.getTag()).setUrl(ImageUrlUtils.createFeatureUrl(mSpecImage));
        return convertView;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getViewType() {
        return ITEM_SPEC_IMAGE;
    }

}
