/*
 * Builds one list row for a News item. getView inflates the given layout once, keeps a HolderNews
 * in the view's tag and refills it from the news on every call. The holder shows or hides the
 * title, summary, image and validity line according to which fields the news has, so a reused row
 * never keeps another row's content.
 */
package ru.jalbetor.catalog.listitems;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.News;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.TextView;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;

public class ItemNews implements ShowListItem {
    public final int layoutId;
    public final News news;

    /**
     * The layoutId lets a caller swap in another layout, which must contain the title,
     * text_description, text_validity and image ids that HolderNews looks up.
     */
    public ItemNews(News news, int layoutId) {
        this.news = news;
        this.layoutId = layoutId;
    }

    public ItemNews(News news) {
        this(news, R.layout.layout_news);
    }

    @Override
    public int getViewType() {
        return ITEM_NEWS;
    }

    @Override
    public long getId() {
        // Every item reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        HolderNews holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new HolderNews(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view is assumed to come from this class, since its tag is cast to
            // HolderNews.
            holder = (HolderNews) convertView.getTag();
        }
        holder.fill(news);
        return convertView;
    }

    private static class HolderNews {
        public TextView title;
        public TextView summary;
        public TextView validity;
        public AsyncImageView imageView;
        /**
         * These formats are for the start and end of the validity period, and only the end carries
         * the year. Each holder owns its own pair and hands both to Utils.setNewsValidity.
         */
        private SimpleDateFormat sdfValidityStart = new SimpleDateFormat("dd MMMM");
        private SimpleDateFormat sdfValidityEnd = new SimpleDateFormat("dd MMMM yyyy");

        private HolderNews(View convertView) {
            title = convertView.findViewById(R.id.title);
            summary = convertView.findViewById(R.id.text_description);
            validity = convertView.findViewById(R.id.text_validity);
            imageView = convertView.findViewById(R.id.image);
        }

        public void fill(News news) {
            // Each field sets its visibility in both branches because the holder is reused: a null
            // or empty headline, summary or image URL hides its view rather than leaving old text
            // or an old image.
            if (TextUtils.isEmpty(news.headline)) {
                title.setVisibility(View.GONE);
            } else {
                title.setText(news.headline);
                title.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(news.summary)) {
                summary.setVisibility(View.GONE);
            } else {
                summary.setText(news.summary);
                summary.setVisibility(View.VISIBLE);
            }
            String imageUrl = news.getImageUrl();
            if (TextUtils.isEmpty(imageUrl)) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setUrl(ImageUrlUtils.createFeatureUrl(imageUrl));
                imageView.setVisibility(View.VISIBLE);
            }
            if(news.showValidity) {
                Utils.setNewsValidity(news, validity, sdfValidityStart, sdfValidityEnd);
            } else {
                Utils.setVisibility(validity, View.GONE);
            }
        }
    }
}
