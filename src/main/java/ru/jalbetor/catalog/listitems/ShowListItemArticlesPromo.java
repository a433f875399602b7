/*
 * Shows a list row holding a horizontally paged carousel of article promos with a dot indicator,
 * where tapping a titled page opens that article. getView inflates the block once, wraps the
 * PagedView, PromoAdapter and PageIndicator in a HolderItem stored as the view's tag, and on reuse
 * rebinds that holder to the current item. HolderItem.fill pushes the promo array into the
 * adapter, resizes the indicator and scrolls to the saved page. onPageChanged writes each new page
 * back into the item's currentPos, so the page is restored when the row view is recycled and bound
 * again.
 */
package ru.jalbetor.catalog.listitems;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.Application;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.fragments.FragmentSfArticleItem;
import ru.jalbetor.catalog.model.sfiles.SfArticle;
import ru.jalbetor.catalog.model.sfiles.SfArticlePromo;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.Doubler;
import ru.jalbetor.catalog.wigets.PageIndicator;
import ru.jalbetor.catalog.wigets.PagedAdapter;
import ru.jalbetor.catalog.wigets.PagedView;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;

public class ShowListItemArticlesPromo implements ShowListItem {

    /**
     * Passed to the adapter on every bind; a null array leaves the adapter showing whatever promos
     * it already had.
     */
    final SfArticlePromo[] promosData;
    final boolean showDivider;

    /**
     * Page last shown for this item, written by HolderItem.onPageChanged and read back in fill;
     * fill falls back to page 0 without changing this field when it is out of range.
     */
    private int currentPos = 0;

    public int getCurrentPos() {
        return currentPos;
    }

    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    public ShowListItemArticlesPromo(SfArticlePromo[] promosData) {
        // The single-argument form always draws the bottom divider.
        this(promosData, true);
    }

    public ShowListItemArticlesPromo(SfArticlePromo[] promosData, boolean showDivider) {
        this.promosData = promosData;
        this.showDivider = showDivider;
    }

    @Override
    public View getView(LayoutInflater inflater, View view, ViewGroup parent) {
        HolderItem holder;

        if (view == null) {
            // The layout root is cast to Doubler to set the divider. Because this only happens on
            // first inflate, a recycled view keeps the divider setting of the item that created
            // it.
            view = inflater.inflate(R.layout.layout_sf_articles_promo_block, parent, false);
            ((Doubler) view).setDrawBottomDivider(showDivider, false);
            PagedView pagedView = view.findViewById(R.id.promo_paged_view);
            PromoAdapter adapter = new PromoAdapter(inflater);
            PageIndicator indicator = view.findViewById(R.id.page_indicator);
            holder = new HolderItem(indicator, pagedView, adapter, this);
            view.setTag(holder);
        } else {
            holder = (HolderItem) view.getTag();
            // Rebinds the holder so later page changes are saved into this item rather than the
            // item that previously owned the reused view.
            holder.parent = this;
        }
        holder.getPagedView().setRatio(0.558F);
        holder.fill(promosData, getCurrentPos());
        return view;
    }

    public long getId() {
        // Every promo row reports the same id.
        return 0;
    }

    @Override
    public int getViewType() {
        return ITEM_ARTICLE_PROMO;
    }

    public static class HolderItem extends PagedView.OnPagedViewChangeAdapter {

        ShowListItemArticlesPromo parent;
        final PageIndicator indicator;
        final PagedView pagedView;
        final PromoAdapter promoAdapter;

        public HolderItem(PageIndicator indicator, PagedView pagedView, PromoAdapter promoAdapter, ShowListItemArticlesPromo parent) {
            this.indicator = indicator;
            this.pagedView = pagedView;
            this.promoAdapter = promoAdapter;
            this.parent = parent;
            pagedView.setAdapter(promoAdapter);
            // The adapter is still empty here (its array starts at length 0), so the indicator has
            // no dots and stays hidden until fill supplies data.
            indicator.setDotCount(promoAdapter.getCount());
            indicator.setVisibility(promoAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        }

        public void fill(SfArticlePromo[] data, int pos) {
            promoAdapter.setData(data);
            indicator.setDotCount(promoAdapter.getCount());
            indicator.setVisibility(promoAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
            pagedView.setOnPageChangeListener(this);

            // Clamps a stale saved page: with pos 4 and only 3 promos, the carousel opens at page
            // 0.
            pos = promoAdapter.getCount() <= pos ? 0 : pos;

            pagedView.scrollToPage(pos, false);
        }

        @Override
        public void onPageChanged(PagedView view, int oldPage, int newPage) {
            // Keeps the dots and the item's saved page in step with the visible page.
            indicator.setActiveDot(newPage);
            parent.setCurrentPos(newPage);
        }

        public PagedView getPagedView() {
            return pagedView;
        }
    }

    private static class PromoAdapter extends PagedAdapter {

        private final LayoutInflater inflater;
        SfArticlePromo[] promos = new SfArticlePromo[0];

        private PromoAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Notifies the pager only when the content actually differs. A null argument is unequal to
         * the current array, but is replaced by it, so the old promos stay and a refresh is still
         * triggered.
         */
        public void setData(SfArticlePromo[] data) {
            if (!equalsArray(data, promos)) {
                if (data == null) {
                    data = promos;
                }
                promos = data;
                notifyDataSetChanged();
            }
        }

        /**
         * Two null arrays are equal, and one null array is unequal to anything else. Otherwise the
         * arrays must match in length and each pair of elements must be equal under equals.
         */
        public boolean equalsArray(SfArticlePromo[] data1, SfArticlePromo[] data2) {
            if ((data1==null) || (data2==null)) return data1==data2;
            if (data1.length!=data2.length) return false;
            for (int i = 0; i < data1.length; i++) {
                if (!data1[i].equals(data2[i])) return false;
            }
            return true;
        }

        @Override
        public int getCount() {
            return promos.length;
        }

        @Override
        public SfArticlePromo getItem(int position) {
            // No bounds check; position must be below getCount.
            return promos[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Holder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.layout_sf_article_promo, parent, false);
                holder = new Holder(view);
                view.setTag(holder);
            } else holder = (Holder) view.getTag();

            // The image is reset on every bind because a reused page view may still show another
            // promo's picture.
            holder.imageView.setUrl(ImageUrlUtils.createArticlePromoUrl(promos[position].image));
            // Stored so the click handler looks up the promo at tap time from the adapter's
            // current array.
            holder.currentPosition = position;
            // A promo without a title has its tint removed. Its text and click listener are
            // cleared.
            if (promos[position].title == null) {
                holder.tint_bg.setBackground(null);
                holder.text_1.setText(null);
                holder.text_2.setText(null);
                view.setOnClickListener(null);
            } else {
                holder.tint_bg.setBackground(holder.tintBackground);
                holder.text_1.setText(promos[position].title);
                holder.text_2.setText(promos[position].getFormattedDate());
                view.setOnClickListener(holder);
            }

            return view;
        }

        @Override
        public int getItemViewType(int i) {
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        private class Holder implements View.OnClickListener {

            AsyncImageView imageView;
            TextView text_1;
            TextView text_2;
            View tint_bg;
            /**
             * Copied from the layout when the holder is created, before any bind can clear it, so
             * the tint can be restored after an untitled promo removed it.
             */
            Drawable tintBackground;

            int currentPosition;

            private Holder(View view) {
                imageView = view.findViewById(R.id.image);
                text_1 = view.findViewById(R.id.text_1);
                text_2 = view.findViewById(R.id.text_2);
                tint_bg = view.findViewById(R.id.tint_bg);
                tintBackground = tint_bg.getBackground();
            }

            @Override
            public void onClick(View view) {
                SfArticlePromo promo = getItem(currentPosition);
                // The page must be hosted by MainActivity, since the context is cast to it to show
                // the fragment.
                MainActivity activity = (MainActivity)view.getContext();
                Utils.showFragment(FragmentSfArticleItem.create(new SfArticle(promo.title, promo.articleId), promo.articleId, false), activity, true);
                // Reports the tap as an event whose path ends with the promo's article id.
                Application.sendEvent("gavirt/alert/TapSfPromo/" + promo.articleId);
            }
        }

    }

}
