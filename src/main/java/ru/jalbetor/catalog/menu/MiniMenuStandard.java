/*
 * Binds one mini-menu entry. It shows either a fixed drawable icon or, when the attached object is
 * a Category, an icon loaded from that category's URL. It then applies the inherited background
 * resource and wires clicks to the optional callback. Each getView call rebinds the icon,
 * background and listener on the inflated or recycled row.
 */
package ru.jalbetor.catalog.menu;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.Category;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.utils.UIUtils;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;

public class MiniMenuStandard extends AbsMiniMenuItem {
    private final long mId;
    private final Object object;
    private final int mIconR;
    private final AbsMenuItem.OnMenuItemClicked mOnMenuItemClicked;

    /**
     * The id, icon and object are final and are passed back unchanged to the click callback; o may
     * be null and menuItemClicked may be null.
     */
    public MiniMenuStandard(long id, int iconRes, Object o, AbsMenuItem.OnMenuItemClicked menuItemClicked) {
        mId = id;
        mIconR = iconRes;
        object = o;
        mOnMenuItemClicked = menuItemClicked;
    }

    @Override
    public long getId() {
        return mId;
    }

    public int getIconResource() {
        return mIconR;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            view = inflater.inflate(R.layout.mini_menu_standard, parent, false);
        } else {
            view = convertView;
        }

        Resources r = inflater.getContext().getResources();
        // The drawable is resolved on every bind, even when the Category branch below does not use
        // it.
        Drawable icon = UIUtils.getDrawable(r, mIconR);
        AsyncImageView imageView = view.findViewById(R.id.menu_icon);

        View container = view.findViewById(R.id.container);
        // With a null object the static icon is used; with a Category the icon URL is built from
        // getIcon(); any other object type leaves the image view as it is.
        if (object == null) {
            imageView.setImageDrawable(icon);
        } else {
            if (object instanceof Category) {
                imageView.setUrl(ImageUrlUtils.createMenuIconUrl(((Category) object).getIcon()));
            }
        }

        // The background comes from getResource(), inherited from the base item.
        container.setBackgroundResource(getResource());

        // A new listener replaces the old one on each bind, so a recycled row reports this item's
        // id and object. A null callback makes the click a no-op.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMenuItemClicked != null) {
                    mOnMenuItemClicked.onMenuItemClicked(mId, MiniMenuStandard.this, object);
                }
            }
        });

        return view;
    }

    @Override
    public int getViewType() {
        return ITEM_MINI_MENU_STANDARD;
    }
}
