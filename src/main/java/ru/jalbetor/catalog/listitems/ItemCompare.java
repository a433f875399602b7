/*
 * Shows a compare toggle for one product in one category, with the button colour and text
 * following inCompare. A click removes the pair from the database's compare set when inCompare is
 * true and adds it otherwise, then calls the caller's listener. The click does not flip inCompare,
 * so the button changes only after the caller calls setInCompare and the row is bound again.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.database.Database;

public class ItemCompare implements ShowListItem, View.OnClickListener {

    private final long categoryId;
    private final long productId;
    private final View.OnClickListener onClickListener;

    private boolean inCompare;

    public ItemCompare(long productId, long categoryId, boolean inCompare, View.OnClickListener onClickListener) {
        this.inCompare = inCompare;
        this.productId = productId;
        this.categoryId = categoryId;
        this.onClickListener = onClickListener;
    }

    public void setInCompare(boolean inCompare) {
        this.inCompare = inCompare;
    }

    @Override
    public View getView(LayoutInflater inflater, View oldView, ViewGroup parent) {
        View view;
        Button button;

        if (oldView == null) {
            view = inflater.inflate(R.layout.layout_button_compare, parent, false);
            button = view.findViewById(R.id.blue_button);
            // The button is kept in the view tag so a rebind skips the lookup.
            view.setTag(button);
        } else {
            view = oldView;
            button = (Button) view.getTag();
        }

        button.setBackgroundResource(inCompare ? R.color.button_in_compare : R.color.button_compare);
        button.setText(inCompare ? R.string.in_compare : R.string.compare);
        button.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The choice follows the flag as last set, not a fresh read of the database.
        if (inCompare) {
            Database.getInst().removeCompare(categoryId, productId);
        } else {
            Database.getInst().setCompare(categoryId, productId);
        }
        // Runs after the database write, so the listener sees the stored state already changed; a
        // null listener is skipped.
        if (onClickListener != null) onClickListener.onClick(v);
    }

    @Override
    public int getViewType() {
        return ITEM_COMPARE;
    }

    @Override
    public long getId() {
        return 0;
    }
}
