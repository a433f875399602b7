/*
 * Shows one theme as a row with a check mark whose colour reflects whether notifications are
 * enabled as a whole. When they are on, the text is black and the blue mark shows the theme's own
 * state. When they are off, the text is light grey, the grey mark shows that state, and clicks are
 * not passed on. The theme is held by reference, so toggle changes it for every holder of that
 * object. The row only shows the new state after getView binds it again.
 */
package ru.jalbetor.catalog.listitems.profile;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.listitems.BaseViewHolder;
import ru.jalbetor.catalog.model.Theme;

/**
 * Хранит в себе тему, для которой пользователь может включить или отключить уведомления.
 * Пока уведомления выключены, элемент показан серым и не реагирует на нажатия.
 *
 */

public class ItemNotification implements ProfileListItem, View.OnClickListener {

    private final Theme mTheme;
    private View.OnClickListener mOnClickListener;
    private final boolean mNotificationIsOn;

    public ItemNotification(Theme theme, boolean notificationIsOn) {
        this.mTheme = theme;
        this.mNotificationIsOn = notificationIsOn;
    }

    @Override
    public View getView(LayoutInflater inflater, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.layout_profile_notification, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        holder.text.setText(mTheme.title);
        if (mNotificationIsOn) {
            holder.text.setTextColor(Color.BLACK);
            holder.checkerGray.setVisibility(View.GONE);
            holder.checkerBlue.setVisibility(
                    mTheme.isOn ? View.VISIBLE : View.GONE
            );
        } else {
            holder.text.setTextColor(Color.LTGRAY);
            holder.checkerBlue.setVisibility(View.GONE);
            holder.checkerGray.setVisibility(
                    mTheme.isOn ? View.VISIBLE : View.GONE
            );
        }
        // This is set on every bind because a recycled view may still carry another item's
        // listener.
        v.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Clicks reach the external listener only when one is set and notifications are enabled.
        if (mOnClickListener == null) return;
        if (mNotificationIsOn) {
            mOnClickListener.onClick(v);
        }
    }

    @Override
    public long getId() {
        return ITEM_NOTIFICATION;
    }

    @Override
    public int getViewType() {
        return ITEM_NOTIFICATION;
    }

    public void toggle() {
        // Flips the theme's flag in place; the row is not redrawn here.
        mTheme.isOn = !mTheme.isOn;
    }

    public Theme getTheme() {
        return mTheme;
    }

    public void setOnClickListener(View.OnClickListener l) {
        mOnClickListener = l;
    }


    private static class ViewHolder extends BaseViewHolder {
        ImageView checkerBlue;
        ImageView checkerGray;

        public ViewHolder(View view) {
            super(view);
            checkerBlue = view.findViewById(R.id.checker_blue);
            checkerGray = view.findViewById(R.id.checker_gray);
        }
    }

}
