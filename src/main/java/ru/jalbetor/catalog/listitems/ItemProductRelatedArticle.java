/*
 * Builds a row for an article related to a product, with a square thumbnail, title, summary, date
 * and an optional divider. A tap opens the article in FragmentSfArticleItem. After the title is
 * laid out, a one-shot layout listener sets how many lines the summary may use.
 */
package ru.jalbetor.catalog.listitems;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.fragments.FragmentSfArticleItem;
import ru.jalbetor.catalog.model.sfiles.SfArticle;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.TextView;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;

public class ItemProductRelatedArticle implements ShowListItem {
    private final SfArticle article;
    private final boolean useDivider;

    public ItemProductRelatedArticle(SfArticle article, boolean useDivider) {
        this.article = article;
        this.useDivider = useDivider;
    }

    @Override
    public int getViewType() {
        return ITEM_PRODUCT_RELATED_ARTICLE;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_cardv2_related_article, parent, false);
        }
        // Views are looked up on every call, because no holder is kept in the tag.
        AsyncImageView image = convertView.findViewById(R.id.image);
        final TextView text = convertView.findViewById(R.id.text);
        final TextView summary = convertView.findViewById(R.id.text_2);
        TextView date = convertView.findViewById(R.id.text_3);
        View divider = convertView.findViewById(R.id.divider);
        // The thumbnail is requested square, using the prod_related_article_image_size dimension
        // in pixels for both sides.
        int imageSize = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.prod_related_article_image_size);
        image.setUrl(ImageUrlUtils.createPic(article.getUrl(), imageSize, imageSize));
        text.setText(article.title);
        summary.setText(article.summary);
        date.setText(article.getFormattedDate());
        // The title's line count is known only after layout. Each getView adds a new listener, and
        // each listener removes itself on its first callback. A one-line title lets the summary
        // wrap to two lines with an ellipsis, while a longer title limits the summary to one line.
        text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean isSingleLine = false;
                if (text.getLineCount() == 1) {
                    isSingleLine = true;
                }
                text.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (isSingleLine) {
                    summary.setEllipsize(TextUtils.TruncateAt.END);
                    summary.setSingleLine(false);
                    summary.setMaxLines(2);
                } else {
                    summary.setEllipsize(null);
                    summary.setSingleLine(true);
                    summary.setMaxLines(1);
                }
            }
        });
        // Set in both branches because a recycled view may carry the other state.
        if (useDivider) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context is cast to MainActivity, so the row must be shown inside one.
                Utils.showFragment(FragmentSfArticleItem.create(article, article.getId(), false), (MainActivity)v.getContext(), true);
            }
        });
        return convertView;
    }
}
