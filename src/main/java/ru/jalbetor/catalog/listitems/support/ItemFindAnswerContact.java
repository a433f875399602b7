/*
 * List row for one contact entry: an icon, a name line and a sub-line taken from the constructor,
 * plus a phone line shown only when the Info is a phone entry. The whole row is clickable and
 * passes clicks to the listener set by the caller; nothing happens while none is set.
 */
package ru.jalbetor.catalog.listitems.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.support.Info;

public class ItemFindAnswerContact implements SupportListItem, View.OnClickListener {
    private Info mInfo;
    private int mIconResId;
    private String mText;
    private String mSubText;

    private View.OnClickListener mOnClickListener;

    public ItemFindAnswerContact(Info info, int iconResId, String text, String subText) {
        mInfo = info;
        mIconResId = iconResId;
        mText = text;
        mSubText = subText;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_support_find_answer_contact, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.icon.setImageResource(mIconResId);
        viewHolder.name.setText(mText);
        viewHolder.schedule.setText(mSubText);
        // A null Info counts as not a phone, so the row still binds without one.
        final boolean isPhone = mInfo != null && mInfo.getType().equals(Info.Type.phone);
        // Visibility is set on every bind, not only when showing, because a recycled row may still
        // show a previous contact's phone; when hidden, the old text stays but takes no space in
        // the layout.
        viewHolder.phone.setVisibility(isPhone ? View.VISIBLE : View.GONE);
        if (isPhone)
            viewHolder.phone.setText(mInfo.value);
        convertView.setOnClickListener(this);
        return convertView;
    }

    @Override
    public long getId() {
        return ITEM_FIND_ANSWER_CONTACT;
    }

    @Override
    public int getViewType() {
        return ITEM_FIND_ANSWER_CONTACT;
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener == null)
            return;
        mOnClickListener.onClick(v);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Caches the four child views, looked up once per inflated row.
     */
    private static class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView schedule;
        public TextView phone;

        public ViewHolder(View view) {
            icon = view.findViewById(R.id.icon);
            name = view.findViewById(R.id.name);
            schedule = view.findViewById(R.id.schedule);
            phone = view.findViewById(R.id.phone);
        }
    }
}
