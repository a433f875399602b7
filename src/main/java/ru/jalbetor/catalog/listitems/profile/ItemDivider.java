/*
 * Builds a 1dp-high, full-width divider row for the profile list, with its left margin set by the
 * short flag. The layout params are computed once in the constructor from the display density of
 * the context held by Bus. Each getView call re-applies that same object to the divider view,
 * whether the row was just inflated or recycled.
 */
package ru.jalbetor.catalog.listitems.profile;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.androidbus.core.Bus;

import ru.jalbetor.catalog.R;

/**
 * Разделитель в списке профиля толщиной 1dp. Слева от себя оставляет отступ 44dp,
 * а в коротком варианте — 8dp.
 *
 */

public class ItemDivider implements ProfileListItem {

    private final LinearLayout.LayoutParams mParams;
    private final boolean isShort;

    public ItemDivider() {
        this(false);
    }

    public ItemDivider(boolean isShort) {
        this.isShort = isShort;

        // Converts 1dp to pixels; the int cast below truncates, so at density 2.0 the line is 2px,
        // while at 0.75 it would be 0px.
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, Bus.getContext().getResources().getDisplayMetrics()
        );
        mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) px);

        // Short dividers indent 8dp and others 44dp, which is 16px or 88px at density 2.0.
        int margin = isShort ? 8 : 44;
        px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, margin, Bus.getContext().getResources().getDisplayMetrics()
        );
        mParams.leftMargin = (int) px;
    }

    @Override
    public View getView(LayoutInflater inflater, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.layout_profile_divider, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        holder.divider.setLayoutParams(mParams);
        return v;
    }

    @Override
    public long getId() {
        return ITEM_DIVIDER;
    }

    @Override
    public int getViewType() {
        return ITEM_DIVIDER;
    }


    private static class ViewHolder {
        View divider;

        public ViewHolder(View view) {
            divider = view.findViewById(R.id.divider);
        }
    }

}
