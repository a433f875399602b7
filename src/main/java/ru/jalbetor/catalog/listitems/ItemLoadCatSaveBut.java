/*
 * A list row with a single button whose click listener is fixed at construction and whose text
 * resource can be set before or after the view exists. getView inflates a new row on every call
 * and applies the stored text.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.jalbetor.catalog.R;

public class ItemLoadCatSaveBut implements ShowListItem {
    private TextView button;
    /**
     * A value of -1 means no text was set, so the layout's own text stays.
     */
    private int text;

    private final View.OnClickListener onClickListener;

    public ItemLoadCatSaveBut(View.OnClickListener onClickListener) {
        this.button = null;
        this.text = -1;

        this.onClickListener = onClickListener;
    }

    public void setText(int resId) {
        this.text = resId;

        if (button != null && text != -1) {
            button.setText(text);
        }
    }

    @Override
    public int getViewType() {
        return ITEM_LOAD_CAT_SAVE_BUT;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public View getView(LayoutInflater inflater, View contentView, ViewGroup parent) {
        // contentView is ignored, so each call inflates a new row and button points at the newest
        // view.
        contentView = inflater.inflate(R.layout.layout_load_cat_save_but, parent, false);
        button = contentView.findViewById(R.id.button_save);
        button.setOnClickListener(onClickListener);

        setText(text);

        return contentView;
    }
}
