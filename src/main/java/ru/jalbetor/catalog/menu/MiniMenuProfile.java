/*
 * Binds the profile row of the mini menu: it inflates or reuses a row, then loads a circular
 * avatar scaled to the menu's avatar dimension, or shows the placeholder when no URL is set. The
 * URL must be set before getView runs to appear in that bind.
 */
package ru.jalbetor.catalog.menu;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;

public class MiniMenuProfile extends AbsMiniMenuItem {

    private String url;
    private AsyncImageView avatarView;
    private Resources resources;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            // resources and avatarView are captured on every bind, so a recycled convertView
            // draws into its own avatar view.
            resources = inflater.getContext().getResources();
            view = inflater.inflate(R.layout.mini_menu_profile, parent, false);
            avatarView = view.findViewById(R.id.user_avatar);
            avatarView.setCircled();
        } else {
            view = convertView;
            resources = inflater.getContext().getResources();
            avatarView = view.findViewById(R.id.user_avatar);
        }

        // getDimension returns pixels as a float; the cast truncates, so a value of 48.75 becomes
        // 48, used for both width and height.
        int sz = (int) resources.getDimension(R.dimen.sliding_mini_menu_avatar_size);

        // Both null and the empty string fall back to the bundled placeholder with no network
        // load.
        if (url != null && !url.isEmpty()) {
            avatarView.setUrl(ImageUrlUtils.createPic(url, sz, sz), R.drawable.empty_user, false);
        } else {
            avatarView.setImageResource(R.drawable.empty_user);
        }

        return view;
    }

    @Override
    public long getId() {
        return 82;
    }

    @Override
    public int getViewType() {
        // The view type is the same value as the id, 82.
        return (int) getId();
    }
}
