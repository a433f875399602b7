/*
 * Menu row for a top-level Category. It shows the category's remote icon and its title, highlights
 * when selected, and forwards clicks with the category id, the row itself and the category. The
 * constructor also derives a local icon resource by matching fixed substrings against the title,
 * with a plain color as the fallback; getIconResource exposes this value, but getView uses the
 * remote icon instead.
 */
package ru.jalbetor.catalog.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.Category;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.utils.Utils;

public class MenuTopCategory extends AbsMenuItem implements View.OnClickListener {

    private final Category category;
    private final int mIconR;
    private OnMenuItemClicked mOnMenuItemClicked;

    /**
     * Needs a non-null category with a non-null title, since contains is called on it. The checks
     * run in order and the first match wins, so a title containing two keywords gets the earlier
     * keyword's icon.
     */
    public MenuTopCategory(Category category, OnMenuItemClicked onMenuItemClicked) {
        this.category = category;
        mOnMenuItemClicked = onMenuItemClicked;
        String title = category.title;
        if (title.contains("Новин"))
            mIconR = R.drawable.ic_category_new;
        else if (title.contains("Мобил"))
            mIconR = R.drawable.ic_category_phone;
        else if (title.contains("Телеви") || title.contains("ТВ"))
            mIconR = R.drawable.ic_category_tv;
        else if (title.contains("Аудио"))
            mIconR = R.drawable.ic_category_audio;
        else if (title.contains("Видео"))
            mIconR = R.drawable.ic_category_video;
        else if (title.contains("Бытов"))
            mIconR = R.drawable.ic_category_home;
        else if (title.contains("Камер"))
            mIconR = R.drawable.ic_category_camera;
        else if (title.contains("Памят"))
            mIconR = R.drawable.ic_category_memory;
        else if (title.contains("Принт"))
            mIconR = R.drawable.ic_category_print;
        else mIconR = R.color.background_color;
    }

    @Override
    public long getId() {
        return category.id;
    }

    @Override
    public int getViewType() {
        return ITEM_MENU_TOP_CATEGORY;
    }

    public int getIconResource() {
        return mIconR;
    }

    public Category getCategory() {
        return category;
    }

    public OnMenuItemClicked getMenuItemClickListener() {
        return mOnMenuItemClicked;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // With a null inflater and no view to recycle, no view is produced and the method returns
        // null.
        if (inflater != null && convertView == null) {
            convertView = inflater.inflate(R.layout.menu_category, parent, false);
        }
        // A Holder is attached only when the view has no tag, so a recycled view must carry a
        // Holder from this layout or the cast below throws.
        if (convertView != null && convertView.getTag() == null) {
            convertView.setTag(new Holder(convertView));
        }
        if (convertView != null) {
            Holder holder = (Holder) convertView.getTag();
            // The image comes from a URL built from the category's icon field; mIconR is not used
            // for display here.
            holder.icon.setUrl(ImageUrlUtils.createMenuIconUrl(category.getIcon()));
            holder.textView.setText(category.title);
            // The row itself is the click listener, so onClick reports this item's category.
            holder.view.setOnClickListener(this);
            Utils.setBackgroundColor(holder.view, getColor());
            return convertView;
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnMenuItemClicked != null)
            mOnMenuItemClicked.onMenuItemClicked(MenuTopCategory.this.category.id, MenuTopCategory.this, category);
    }

}
