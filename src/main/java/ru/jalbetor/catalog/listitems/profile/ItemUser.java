/*
 * Binds a generic profile row with an icon, a label and an optional button. It is the base for
 * rows such as the email row, which call getView here and then adjust the shared holder. The type
 * passed in is returned both as the id and as the view type, so all rows built with the same type
 * share both.
 */
package ru.jalbetor.catalog.listitems.profile;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidbus.core.Bus;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.listitems.BaseViewHolder;

/**
 * Строка профиля пользователя: иконка, текст и необязательная кнопка.
 *
 */

public class ItemUser implements ProfileListItem, View.OnClickListener {

    private final String mText;
    private final int mIconResId;
    private final int TYPE;
    private final int mTextColor;
    private View.OnClickListener mOnClickListener;
    /**
     * Minus one means no button. addButton replaces it with a string resource and must be called
     * before getView for the button to show.
     */
    private int mButtonResId = -1;

    public ItemUser(int type, int iconResId, int textResId) {
        this(type, iconResId, textResId, Color.BLACK);
    }

    public ItemUser(int type, int iconResId, String text) {
        this(type, iconResId, text, Color.BLACK);
    }

    public ItemUser(int type, int iconResId, int textResId, int textColor) {
        TYPE = type;
        this.mIconResId = iconResId;
        // The label is resolved once here, so the Bus context must be available when the item is
        // built.
        this.mText = Bus.getContext().getString(textResId);
        this.mTextColor = textColor;
    }

    public ItemUser(int type, int iconResId, String text, int textColor) {
        TYPE = type;
        this.mIconResId = iconResId;
        this.mText = text;
        this.mTextColor = textColor;
    }

    @Override
    public long getId() {
        return TYPE;
    }

    @Override
    public View getView(LayoutInflater inflater, View v, ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.layout_user_profile, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        holder.icon.setImageResource(mIconResId);
        holder.text.setText(mText);
        holder.text.setTextColor(mTextColor);
        // The button and the detail icon follow the same flag, so a row has either both or
        // neither.
        holder.button.setVisibility(mButtonResId == -1 ? View.GONE : View.VISIBLE);
        holder.icon_detail.setVisibility(mButtonResId == -1 ? View.GONE : View.VISIBLE);
        if (mButtonResId != -1) {
            holder.button.setText(mButtonResId);
        }
        return v;
    }

    @Override
    public int getViewType() {
        return TYPE;
    }

    @Override
    public void onClick(View v) {
        // Clicks pass to the registered listener, if any. getView does not attach this item to the
        // view, so the caller must do that.
        if (mOnClickListener == null) return;
        mOnClickListener.onClick(v);
    }

    public void addButton(int buttonResId) {
        mButtonResId = buttonResId;
    }

    public void setOnClickListener(View.OnClickListener l) {
        mOnClickListener = l;
    }


    protected static class ViewHolder extends BaseViewHolder {
        public ImageView icon;
        public TextView button;
        public ImageView icon_detail;

        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            button = view.findViewById(R.id.button);
            icon_detail = view.findViewById(R.id.icon_detail);
        }
    }

}
