/*
 * Renders a single button whose title resource, tag string and click listener come from the
 * caller, so one listener shared by several such rows can tell them apart by the tag. A recycled
 * view is reused only if it contains the expected button; otherwise a new one is inflated.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ru.jalbetor.catalog.R;

public class ItemCommentButton implements ShowListItem {
    private final View.OnClickListener onClickListener;
    private final int titleResId;
    private final String btnTag;

    public ItemCommentButton(View.OnClickListener onClickListener, int titleResId, String btnTag) {
        this.onClickListener = onClickListener;
        this.titleResId = titleResId;
        this.btnTag = btnTag;
    }

    @Override
    public View getView(LayoutInflater inflater, View oldView, ViewGroup parent) {
        View view;
        // A recycled view without comment_button, such as one from another layout, is replaced
        // rather than letting the lookup below return null.
        if (oldView == null || oldView.findViewById(R.id.comment_button) == null) {
            view = inflater.inflate(R.layout.layout_button_comment, parent, false);
        } else {
            view = oldView;
        }
        Button button = view.findViewById(R.id.comment_button);
        button.setText(titleResId);
        // The tag is set on the button, not on the row, so the listener reads it from the view it
        // receives.
        button.setTag(btnTag);
        button.setOnClickListener(onClickListener);

        return view;
    }

    @Override
    public int getViewType() {
        return ITEM_ARTICLE_LITE_BUTTON;
    }

    @Override
    public long getId() {
        return 0;
    }
}
