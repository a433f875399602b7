/*
 * Renders one button that calls the caller's listener; as in ItemCommentButton, a recycled view is
 * kept only if it contains the expected button, here comment_button2.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ru.jalbetor.catalog.R;

public class ItemCommentProductButton implements ShowListItem {
    private final View.OnClickListener onClickListener;

    public ItemCommentProductButton(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public View getView(LayoutInflater inflater, View oldView, ViewGroup parent) {
        View view;
        if (oldView == null || oldView.findViewById(R.id.comment_button2) == null) {
            view = inflater.inflate(R.layout.layout_button_product_comment, parent, false);
        } else {
            view = oldView;
        }
        Button button = view.findViewById(R.id.comment_button2);
        button.setOnClickListener(onClickListener);

        return view;
    }

    @Override
    public int getViewType() {
        // A bare number rather than a ShowListItem constant; the findViewById check above still
        // inflates a fresh view if a view of another layout arrives under this type.
        return 75;
    }

    @Override
    public long getId() {
        return 0;
    }
}
