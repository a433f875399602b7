/*
 * List row that shows a single button with a fixed label and background color and forwards its
 * clicks to a listener set by the caller; the button itself, not the whole row, is what takes the
 * click.
 */
package ru.jalbetor.catalog.listitems.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ru.jalbetor.catalog.R;

public class ItemButton implements SupportListItem, View.OnClickListener {
    private View.OnClickListener mOnClickListener;

    @SuppressWarnings("ResourceType")
    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        final Button button;
        // A row is inflated only when none is offered for reuse; the button is cached in the row's
        // tag so later binds skip the view lookup.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_support_button, parent, false);
            button = convertView.findViewById(R.id.button);
            convertView.setTag(button);
        } else {
            button = (Button) convertView.getTag();
        }
        button.setText(R.string.support_button_find_answer);
        //noinspection ConstantConditions
        button.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.compared));
        // Set again on every bind because a recycled row may still point at another ItemButton
        // instance.
        button.setOnClickListener(this);
        return convertView;
    }

    @Override
    public long getId() {
        return ITEM_BUTTON;
    }

    @Override
    public int getViewType() {
        return ITEM_BUTTON;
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
}
