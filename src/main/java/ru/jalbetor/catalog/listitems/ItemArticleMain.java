/*
 * Binds an article card on the main screen: a square image sized from a dimension resource, the
 * title and a second line of text; tapping anywhere on the card opens that article's screen. The
 * click listener is created on each bind, so a recycled card opens the article of the item bound
 * last, not the one it was inflated for.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidbus.core.Bus;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.fragments.FragmentSfArticleItem;
import ru.jalbetor.catalog.model.sfiles.SfArticle;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.TextView;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;

public class ItemArticleMain implements ShowListItem {
    private final SfArticle article;
    private final View.OnClickListener onClickListener;

    public ItemArticleMain(SfArticle article, View.OnClickListener onClickListener) {
        this.article = article;
        this.onClickListener = onClickListener;
    }

    @Override
    public View getView(LayoutInflater inflater, View oldView, ViewGroup parent) {
        View view;
        if (oldView == null) {

            view = inflater.inflate(R.layout.layout_cardv2_article, parent, false);
        } else {
            view = oldView;
        }

        // Used for both width and height; if the dimension resolves to 120 px, createPic asks for
        // a 120 x 120 image.
        int res = Bus.getContext().getResources().getDimensionPixelSize(R.dimen.mainscreen_article_image_size);

        ((AsyncImageView) view.findViewById(R.id.image)).setUrl(ImageUrlUtils.createPic(article.getUrl(), res, res));
        ((TextView) view.findViewById(R.id.title)).setText(article.getText());
        ((TextView) view.findViewById(R.id.text)).setText(article.getSecondText());


        // The cast needs the list to be hosted in a MainActivity context; any other context throws
        // ClassCastException on tap.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showFragment(FragmentSfArticleItem.create(article, article.getId(), false),
                        (MainActivity) v.getContext(), true);
            }
        });
        return view;
    }

    @Override
    public int getViewType() {
        return ITEM_ARTICLE_MAIN;
    }

    @Override
    public long getId() {
        // Always 0, like the other list items here.
        return 0;
    }
}
