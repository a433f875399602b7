/*
 * Binds a checkbox row for price-change notifications, using the same layout as the general
 * notifications row. The state is kept only in the item and exposed through isOn, and changes are
 * reported to the listener. Nothing is written to settings here.
 */
package ru.jalbetor.catalog.listitems.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.listitems.BaseViewHolder;

/**
 * Хранит в себе переключатель уведомлений пользователя об изменении цен.
 *
 */

public class ItemPriceChangeNotifications implements ProfileListItem {

    private final int mTextResId;
    private View.OnClickListener mOnClickListener;
    private boolean isOn;

    public ItemPriceChangeNotifications(int textResId, boolean isOn) {
        this.mTextResId = textResId;
        this.isOn = isOn;
    }

    @Override
    public View getView(LayoutInflater inflater, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.layout_profile_notifications, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        holder.text.setText(mTextResId);
        // Removing the listener first stops setChecked on a recycled view from flipping the flag
        // and calling the listener.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(isOn);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stored flag is flipped instead of reading isChecked. Because binding never
                // fires this listener, each user change flips it once and it matches the box: true
                // becomes false after one tap.
                isOn = !isOn;
                mOnClickListener.onClick(buttonView);
            }
        });
        return v;
    }

    /**
     * Returns the state as last changed by the user, or the constructor value if it was never
     * changed.
     */
    public boolean isOn() {
        return isOn;
    }

    public void setOnClickListener(View.OnClickListener l) {
        mOnClickListener = l;
    }

    @Override
    public long getId() {
        return ITEM_PRICE_CHANGE_NOTIFICATIONS;
    }

    @Override
    public int getViewType() {
        return ITEM_PRICE_CHANGE_NOTIFICATIONS;
    }


    private static class ViewHolder extends BaseViewHolder {
        CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.switch_notification);
        }
    }

}
