/*
 * Shows a trimmed block of HTML text in a list row, using the gift layout and view type when
 * isGift is set and the plain description ones otherwise.
 */
package ru.jalbetor.catalog.listitems;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.jalbetor.catalog.R;

public class ItemDescription implements ShowListItem {

    private final String description;
    private final boolean isGift;

    public ItemDescription(String text){
        this(text, false);
    }

    public ItemDescription(String text, boolean isGift){
        this.isGift = isGift;
        // Trimmed once at construction; null stays null.
        this.description = text != null ? text.trim() : null;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getViewType() {
        return isGift ? ITEM_GIFT_DESCRIPTION : ITEM_DESCRIPTION;
    }

    @Override
    public View getView(LayoutInflater inflater, View view, ViewGroup parent) {
        TextView textView;
        if(view == null){
            view = inflater.inflate(isGift ? R.layout.layout_gift_description : R.layout.layout_description, parent, false);
            textView = view.findViewById(R.id.text_description);
            // The TextView is cached as the tag, so both layouts must contain text_description.
            view.setTag(textView);
        }else{
            textView = (TextView) view.getTag();
        }

        // A null description clears any text left on a recycled view.
        textView.setText(description != null ? Html.fromHtml(description) : null);
        return view;
    }
}
