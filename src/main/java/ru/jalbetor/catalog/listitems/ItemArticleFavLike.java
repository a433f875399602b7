/*
 * Renders a row with a favourite button and a like button; their text (favourite only), colour and
 * icon follow two flags held by the item. The setters only change the flags, so the row shows the
 * new state only when getView runs again. Both buttons get the same click listener, which receives
 * the clicked button and has to tell the two apart itself.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.jalbetor.catalog.R;

public class ItemArticleFavLike implements ShowListItem {
    private boolean inFavourite;
    private boolean isLiked;
    private final View.OnClickListener onClickListener;

    public ItemArticleFavLike(boolean inFavourite, boolean isLiked, View.OnClickListener onClickListener) {
        this.inFavourite = inFavourite;
        this.isLiked = isLiked;
        this.onClickListener = onClickListener;
    }

    public void setInFavourite(boolean inFavourite) {
        this.inFavourite = inFavourite;
    }

    public void setIsLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    @Override
    public View getView(LayoutInflater inflater, View oldView, ViewGroup parent) {
        View view;
        // A recycled view is used without checking which layout it came from, unlike
        // ItemCommentButton, which first checks for its own button id.
        if (oldView == null) {
            view = inflater.inflate(R.layout.layout_fav_like_button, parent, false);
        } else {
            view = oldView;
        }

        TextView favBtn = view.findViewById(R.id.btn_favorite);
        TextView likeBtn = view.findViewById(R.id.btn_like);


        // Each bind sets every property in both states so a recycled row never keeps the look of
        // an earlier bind.
        favBtn.setText(inFavourite ? R.string.in_fav_sf : R.string.to_fav);
        favBtn.setTextColor(favBtn.getContext().getResources().getColor(
                inFavourite ? R.color.fav_color : R.color.compare_gray_text));
        favBtn.setCompoundDrawablesWithIntrinsicBounds(
                inFavourite ? R.drawable.ic_fav_on : R.drawable.ic_fav_off, 0, 0, 0);
        favBtn.setOnClickListener(onClickListener);

        // The like button's text is left as the layout sets it; its colour uses the same mapping
        // as the favourite button (liked gives fav_color), written with a negated test.
        likeBtn.setTextColor(favBtn.getContext().getResources().getColor(
                !isLiked ? R.color.compare_gray_text : R.color.fav_color));
        likeBtn.setCompoundDrawablesWithIntrinsicBounds(
                isLiked ? R.drawable.ic_like_on : R.drawable.ic_like_off, 0, 0, 0);

        likeBtn.setOnClickListener(onClickListener);

        return view;
    }

    @Override
    public long getId() {
        // Every instance returns 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public int getViewType() {
        return ITEM_FAV;
    }
}
