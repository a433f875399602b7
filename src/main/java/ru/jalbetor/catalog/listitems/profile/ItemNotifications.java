/*
 * Binds a checkbox row for turning notifications on or off. The current state is kept in the item,
 * each change is saved to Settings, and the registered listener is then told.
 */
package ru.jalbetor.catalog.listitems.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.listitems.BaseViewHolder;
import ru.jalbetor.catalog.utils.Settings;

/**
 * Хранит в себе переключатель уведомлений. Новое состояние сохраняется в настройках.
 *
 */

public class ItemNotifications implements ProfileListItem {

    private final int mTextResId;
    private View.OnClickListener mOnClickListener;
    private boolean isOn;

    public ItemNotifications(int textResId, boolean isOn) {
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
        // The old listener is removed before setChecked so that binding a recycled view does not
        // fire a change. Such a change would store the value and notify the listener without any
        // action by the user.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(isOn);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The item's flag follows the box so a later bind shows the same state. The
                // listener below is called without a null check, so setOnClickListener has to be
                // called before the user can touch the box.
                isOn = isChecked;
                Settings.inst.storeBoolValue("key_13", isChecked);
                mOnClickListener.onClick(buttonView);
            }
        });
        return v;
    }

    public void setOnClickListener(View.OnClickListener l) {
        mOnClickListener = l;
    }

    @Override
    public long getId() {
        return ITEM_NOTIFICATIONS;
    }

    @Override
    public int getViewType() {
        return ITEM_NOTIFICATIONS;
    }


    private static class ViewHolder extends BaseViewHolder {
        CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.switch_notification);
        }
    }

}
