/*
 * Lays out two News entries in one row of the tablet layout. getView inflates layout_news_tablet
 * once, keeps a HolderNews in the tag and passes both entries on each call; fill then runs
 * fillNews for each slot with that slot's views. The holder is also the click listener: it
 * remembers the entries it was last filled with, and a tap on a slot's title, summary or image
 * opens that entry through showNews. Either entry may be null, which hides its slot.
 */
package ru.jalbetor.catalog.listitems;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.fragments.FragmentNewsItem;
import ru.jalbetor.catalog.model.News;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.TextView;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;

public class ItemNewsTablet implements ShowListItem {
    /**
     * This flag is passed to FragmentNewsItem.create when an entry is opened.
     */
    public final boolean isNews;
    public final News news1, news2;

    public ItemNewsTablet(News news1, News news2, boolean isNews) {
        this.news1 = news1;
        this.news2 = news2;
        this.isNews = isNews;
    }

    public int getViewType() {
        return ITEM_NEWS;
    }

    public long getId() {
        return 0;
    }

    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        HolderNews holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_news_tablet, parent, false);
            holder = new HolderNews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HolderNews) convertView.getTag();
        }
        holder.fill(news1, news2, isNews);
        return convertView;
    }

    private static class HolderNews implements View.OnClickListener {

        /**
         * These are updated by every fill, so taps on a reused row open the entries now shown, not
         * those of the row that first created the holder.
         */
        public boolean isNews = true;
        public News news1, news2;

        public TextView title1;
        public TextView summary1;
        public TextView validity1;

        public TextView title2;
        public TextView summary2;
        public TextView validity2;

        public AsyncImageView imageView1;
        public AsyncImageView imageView2;
        private View item1, item2;
        private SimpleDateFormat sdfValidityStart = new SimpleDateFormat("dd MMMM");
        private SimpleDateFormat sdfValidityEnd = new SimpleDateFormat("dd MMMM yyyy");

        private HolderNews(View convertView) {
            item1 = convertView.findViewById(R.id.item1);
            title1 = convertView.findViewById(R.id.title1);
            summary1 = convertView.findViewById(R.id.text_description1);
            validity1 = convertView.findViewById(R.id.text_validity1);
            imageView1 = convertView.findViewById(R.id.image1);

            item2 = convertView.findViewById(R.id.item2);
            title2 = convertView.findViewById(R.id.title2);
            summary2 = convertView.findViewById(R.id.text_description2);
            validity2 = convertView.findViewById(R.id.text_validity2);
            imageView2 = convertView.findViewById(R.id.image2);
        }

        /**
         * Opens the entry in a FragmentNewsItem, and a null entry is ignored. The context must be
         * a MainActivity, since it is cast to one.
         */
        public static void showNews(News news, Context context, boolean isNews) {
            if (news != null)
                Utils.showFragment(FragmentNewsItem.create(news, isNews, news.id), (MainActivity) context, true);
        }

        public void fill(News news1, News news2, boolean isNews) {
            this.isNews = isNews;

            this.news1 = news1;
            this.news2 = news2;
            // set visibility according to images
            String imgUrl1 = news1 == null ? null : news1.getImageUrl();
            String imgUrl2 = news2 == null ? null : news2.getImageUrl();
            boolean visible1 = !TextUtils.isEmpty(imgUrl1);
            boolean visible2 = !TextUtils.isEmpty(imgUrl2);
            int visibility = visible1 ? View.VISIBLE : View.GONE;
            summary1.setVisibility(visibility);
            // fill top news
            fillNews(news1, item1, title1, summary1, validity1, imageView1);
            // fill second news
            visibility = visible2 ? View.VISIBLE : View.GONE;
            summary2.setVisibility(visibility);
            fillNews(news2, item2, title2, summary2, validity2, imageView2);
        }

        /**
         * Fills one slot. A null news hides the whole item view, and each part is shown only when
         * its field is non-empty. Visibility is set in both branches so a reused row drops old
         * content. Setting the listeners on each call installs the same holder again.
         */
        public void fillNews(News news, View item, TextView title, TextView summary, TextView validity, AsyncImageView imageView) {
            title.setOnClickListener(this);
            summary.setOnClickListener(this);
            imageView.setOnClickListener(this);

            item.setVisibility(news == null ? View.GONE : View.VISIBLE);
            //***** TITLE *****//
            boolean shouldShow = news != null && !TextUtils.isEmpty(news.headline);
            if (shouldShow) {
                title.setText(news.headline);
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
            }
            //***** TEXT DESCRIPTION *****/
            shouldShow = news != null && !TextUtils.isEmpty(news.summary);
            if (shouldShow) {
                summary.setText(news.summary);
                summary.setVisibility(View.VISIBLE);
            } else {
                summary.setVisibility(View.GONE);
            }
            //***** IMAGE *****/
            String imgUrl = news == null ? null : news.getImageUrl();
            shouldShow = news != null && !TextUtils.isEmpty(imgUrl);
            if (shouldShow) {
                imageView.setUrl(ImageUrlUtils.createFeatureUrl(imgUrl));
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
            // validity
            if(news != null && news.showValidity) {
                Utils.setNewsValidity(news, validity, sdfValidityStart, sdfValidityEnd);
            } else {
                Utils.setVisibility(validity, View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Any view outside the first slot is treated as belonging to the second slot, so only
            // the six views registered in fillNews should use this listener.
            if (v == title1 || v == summary1 || v == imageView1) {
                showNews(news1, v.getContext(), isNews);
            } else {
                showNews(news2, v.getContext(), isNews);
            }
        }
    }
}
