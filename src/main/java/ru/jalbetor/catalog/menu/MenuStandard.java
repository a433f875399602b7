/*
 * Standard menu row showing an icon, a text resource and an optional counter, with its background
 * highlighted through AbsMenuItem's selection. A click is forwarded to the given OnMenuItemClicked
 * with the item's id, the item itself and the attached object. Views are recycled through a Holder
 * stored as the view tag.
 */
package ru.jalbetor.catalog.menu;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.utils.UIUtils;
import ru.jalbetor.catalog.utils.Utils;

public class MenuStandard extends AbsMenuItem {

    private final long mId;
    private final int mIconR;
    private final int mTextR;
    private final Object object;
    /**
     * The only mutable field; setCount shows only on the next bind, and a value of 0 or less hides
     * the counter.
     */
    private int mCount;
    private final OnMenuItemClicked mOnMenuItemClicked;


    public MenuStandard(long id, int iconResource, int textResource,
                        OnMenuItemClicked onMenuItemClicked, int count, Object object) {

        mId = id;
        mIconR = iconResource;
        mTextR = textResource;
        mCount = count;
        this.object = object;
        mOnMenuItemClicked = onMenuItemClicked;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public int getViewType() {
        return ITEM_MENU_STANDARD;
    }

    public int getIconResource() {
        return mIconR;
    }

    public OnMenuItemClicked getMenuItemClickListener() {
        return mOnMenuItemClicked;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.menu_standard, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            // Assumes a recycled view was inflated from menu_standard and tagged with a Holder,
            // which the adapter's separate view types provide.
            holder = (Holder) convertView.getTag();
        }
        Drawable icon = UIUtils.getDrawable(inflater.getContext().getResources(), mIconR);
        holder.icon.setImageDrawable(icon, false);
        holder.textView.setText(mTextR);
        // The row with id -6 gets its own text color; every other row gets black.
        Utils.setStrTextColor(holder.textView, mId != -6L ? Color.BLACK : Color.parseColor("#1428a0"));
        Utils.setStrText(holder.counter, mCount);
        Utils.setVisibility(holder.counter, mCount <= 0 ? View.GONE : View.VISIBLE);
        Utils.setBackgroundColor(holder.view, getColor());
        // The listener is replaced on each bind, so a recycled view forwards clicks for the item
        // it now shows, and a null callback makes the click do nothing.
        holder.view.setOnClickListener(v -> {
            if (mOnMenuItemClicked != null)
                mOnMenuItemClicked.onMenuItemClicked(MenuStandard.this.mId, MenuStandard.this, object);
        });
        return convertView;
    }

}
