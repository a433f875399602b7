/*
 * Shows a divider row of text with an optional button. Every constructor reduces to a text, a
 * button string resource and a minimum-height dimension resource, where -1 means absent. getView
 * applies these to a new or recycled holder. Button taps go through onClick to the listener from
 * setOnClickListener, if one is set.
 */
package ru.jalbetor.catalog.listitems;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidbus.core.Bus;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.utils.Utils;

public class ItemTextDivider implements ShowListItem, View.OnClickListener {

    private static class ViewHolder extends BaseViewHolder {

        public TextView text, button;

        public ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            button = itemView.findViewById(R.id.button);
        }
    }

    private final String mText;
    private final int mButtonResId;
    private final int mMinHeight;
    private View.OnClickListener mOnClickListener;

    public ItemTextDivider(int textResId) {
        this(textResId, -1);
    }

    public ItemTextDivider(int textResId, int buttonResId) {
        // Resolves the text resource to a String once, here, through Bus.getContext().
        this(Bus.getContext().getString(textResId), buttonResId, -1);
    }

    public ItemTextDivider(String text){
        this(text, -1, -1);
    }

    public ItemTextDivider(String text, int minHeight){
        this(text, -1, minHeight);
    }

    public ItemTextDivider(String text, int buttonResId, int minHeight) {
        mText = text;
        mButtonResId = buttonResId;
        mMinHeight = minHeight;
    }

    @Override
    public long getId() {
        // Every divider returns the same fixed id.
        return 63L;
    }

    @Override
    public int getViewType() {
        return ITEM_TEXT_DIVIDER;
    }

    @Override
    public View getView(LayoutInflater inflater, View viewItem, ViewGroup viewGroup) {
        ViewHolder holder;
        if (viewItem == null) {
            viewItem = inflater.inflate(R.layout.layout_text_divider, viewGroup, false);
            holder = new ViewHolder(viewItem);
            viewItem.setTag(holder);
        } else {
            holder = (ViewHolder) viewItem.getTag();
        }
        Resources resources = inflater.getContext().getResources();
        // Top, left and right padding are read back from the view, so they keep the layout's
        // values or those of an earlier bind. Only the bottom padding is set on each call.
        int paddingTop = holder.text.getPaddingTop();
        int paddingLeft = holder.text.getPaddingLeft();
        int paddingRight = holder.text.getPaddingRight();
        // mMinHeight is a dimension resource id, not pixels. A custom height also sets the bottom
        // padding to 0. The default path uses 7 dp of bottom padding and the menu_divider_text
        // dimension.
        if(mMinHeight != -1) {
            holder.text.setPadding(paddingLeft, paddingTop, paddingRight, 0);
            holder.text.setMinimumHeight(resources.getDimensionPixelSize(mMinHeight));
        }else{
            holder.text.setPadding(paddingLeft, paddingTop, paddingRight, (int) Utils.dipToPixels(7));
            holder.text.setMinimumHeight(resources.getDimensionPixelSize(R.dimen.menu_divider_text));
        }
        holder.text.setText(mText);
        // With -1 the button is hidden. Otherwise it is labelled, shown and wired to onClick
        // below.
        if(mButtonResId != -1){
            holder.button.setText(mButtonResId);
            holder.button.setOnClickListener(this);
            holder.button.setVisibility(View.VISIBLE);
        }else{
            holder.button.setVisibility(View.GONE);
        }

        return viewItem;
    }

    @Override
    public void onClick(View view) {
        // Taps that arrive before a listener is set are ignored.
        if(mOnClickListener == null)
            return;
        mOnClickListener.onClick(view);
    }

    public void setOnClickListener(View.OnClickListener onClickListener){
        mOnClickListener = onClickListener;
    }
}
