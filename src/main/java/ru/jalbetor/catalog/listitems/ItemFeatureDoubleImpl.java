/*
 * Sorts a pair of Features into one of nine Type values and derives the layout, the view type and
 * the holder for each slot from that one value. Each entry counts as video if it has a non-empty
 * YouTube id, as icon if its style is left, and as image otherwise, with video checked first. The
 * type is fixed in the constructor. When only the first entry is present, the second slot is
 * treated as image.
 */
package ru.jalbetor.catalog.listitems;

import android.text.TextUtils;
import android.view.View;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.Features;

public class ItemFeatureDoubleImpl extends ItemFeaturesDouble implements FeatureObserver {

    enum Type {
        image_image,
        video_image,
        image_video,
        video_video,
        icon_icon,
        icon_image,
        image_icon,
        icon_video,
        video_icon
    }

    /**
     * Set once by the constructor. createFeatureHolders, getLayoutId and getViewType all switch on
     * it, so a new Type value needs a case in each.
     */
    final Type type;

    public ItemFeatureDoubleImpl(Features... features) {
        super(features);

        // The array needs at least two elements; a shorter one fails on this index before any null
        // check.
        Features features0 = features[0];
        Features features1 = features[1];
        // Example: the first entry has a YouTube id and the second has style left, which gives
        // video_icon.
        if (features0 != null && features1 != null) {
            boolean isYoutube0 = isYoutube(features0);
            if (isYoutube0) {
                if (isYoutube(features1)) {
                    type = Type.video_video;
                } else if (isIcon(features1)) {
                    type = Type.video_icon;
                } else {
                    type = Type.video_image;
                }
            } else if (isIcon(features0)) {
                if (isYoutube(features1)) {
                    type = Type.icon_video;
                } else if (isIcon(features1)) {
                    type = Type.icon_icon;
                } else {
                    type = Type.icon_image;
                }
            } else {
                if (isYoutube(features1)) {
                    type = Type.image_video;
                } else if (isIcon(features1)) {
                    type = Type.image_icon;
                } else {
                    type = Type.image_image;
                }
            }
        } else if (features0 != null) {
            if (isYoutube(features0)) {
                type = Type.video_image;
            } else if (isIcon(features0)) {
                type = Type.icon_image;
            } else {
                type = Type.image_image;
            }
        } else {
            throw new IllegalArgumentException("Illegal arguments");
        }
    }

    /**
     * TextUtils.isEmpty is true for both null and empty, so only a non-empty id counts as video.
     */
    private boolean isYoutube(Features features) {
        return !TextUtils.isEmpty(features.getYoutubeId());
    }

    /**
     * Only style left counts as icon; background and the rest fall to image unless they carry a
     * video id.
     */
    private boolean isIcon(Features features) {
        switch (features.getStyle()) {
            case left:
                return true;
        }
        return false;
    }

    @Override
    protected FeatureHolder[] createFeatureHolders(View view) {
        FeatureHolder[] holders = new FeatureHolder[2];
        switch (type) {
            case video_image:
                holders[0] = new VideoHolder(view, R.id.image_1_web, R.id.video_placeholder_1, R.id.title_1);
                holders[1] = new DefaultHolder(view, R.id.image_2, R.id.title_2, R.id.text_description_2);
                break;
            case image_video:
                holders[0] = new DefaultHolder(view, R.id.image_1, R.id.title_1, R.id.text_description_1);
                holders[1] = new VideoHolder(view, R.id.image_2_web, R.id.video_placeholder_2, R.id.title_2);
                break;
            case image_icon:
                holders[0] = new DefaultHolder(view, R.id.image_1, R.id.title_1, R.id.text_description_1);
                holders[1] = new IconHolder(view.findViewById(R.id.layout_feature_icon_2));
                break;
            case video_video:
                holders[0] = new VideoHolder(view, R.id.image_1_web, R.id.video_placeholder_1, R.id.title_1);
                holders[1] = new VideoHolder(view, R.id.image_2_web, R.id.video_placeholder_2, R.id.title_2);
                break;
            case image_image:
                holders[0] = new DefaultHolder(view, R.id.image_1, R.id.title_1, R.id.text_description_1);
                holders[1] = new DefaultHolder(view, R.id.image_2, R.id.title_2, R.id.text_description_2);
                break;
            case video_icon:
                holders[0] = new VideoHolder(view, R.id.image_1_web, R.id.video_placeholder_1, R.id.title_1);
                holders[1] = new IconHolder(view.findViewById(R.id.layout_feature_icon_2));
                break;
            case icon_icon:
                holders[0] = new IconHolder(view.findViewById(R.id.layout_feature_icon_1));
                holders[1] = new IconHolder(view.findViewById(R.id.layout_feature_icon_2));
                break;
            case icon_video:
                holders[0] = new IconHolder(view.findViewById(R.id.layout_feature_icon_1));
                holders[1] = new VideoHolder(view, R.id.image_2_web, R.id.video_placeholder_2, R.id.title_2);
                break;
            case icon_image:
                holders[0] = new IconHolder(view.findViewById(R.id.layout_feature_icon_1));
                holders[1] = new DefaultHolder(view, R.id.image_2, R.id.title_2, R.id.text_description_2);
                break;
            default:
                break;
        }
        return holders;
    }

    @Override
    public int getLayoutId() {
        switch (type) {
            case video_image:
                return R.layout.layout_features_video_image;
            case image_video:
                return R.layout.layout_features_image_video;
            case icon_image:
                return R.layout.layout_features_icon_image;
            case video_video:
                return R.layout.layout_features_video_video;
            case image_icon:
                return R.layout.layout_features_image_icon;
            case icon_icon:
                return R.layout.layout_features_icon_icon;
            case icon_video:
                return R.layout.layout_features_icon_video;
            case video_icon:
                return R.layout.layout_features_video_icon;
            case image_image:
                return R.layout.layout_features_image_image;
            default:
                return R.layout.layout_features_image_image;
        }
    }

    @Override
    public int getViewType() {
        switch (type) {
            case video_image:
                return ITEM_FEATURE_VIDEO_IMAGE;
            case image_video:
                return ITEM_FEATURE_IMAGE_VIDEO;
            case icon_image:
                return ITEM_FEATURE_ICON_IMAGE;
            case video_video:
                return ITEM_FEATURE_VIDEO_VIDEO;
            case image_icon:
                return ITEM_FEATURE_IMAGE_ICON;
            case icon_icon:
                return ITEM_FEATURE_ICON_ICON;
            case icon_video:
                return ITEM_FEATURE_ICON_VIDEO;
            case video_icon:
                return ITEM_FEATURE_VIDEO_ICON;
            case image_image:
                return ITEM_FEATURE_IMAGE_IMAGE;
            default:
                return ITEM_FEATURE_IMAGE_IMAGE;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
