/*
 * Shows a horizontally paged promo banner with a dot indicator, and turns a tap on a banner into
 * navigation to a product, category, news item, offer or external link. getView inflates the block
 * once and keeps a HolderItem in the view's tag. On every bind it sets the pager ratio and calls
 * fill, which hands the Promo array to PromoAdapter and resyncs the indicator. The adapter
 * refreshes the pager only when the array's contents differ or a reload is forced. Each page's
 * Holder records its position so its click handler can look up the matching Promo.
 */
package ru.jalbetor.catalog.listitems;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.Application;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.fragments.BaseFragment;
import ru.jalbetor.catalog.fragments.FragmentCategory;
import ru.jalbetor.catalog.fragments.FragmentNewsItem;
import ru.jalbetor.catalog.fragments.FragmentProductInfo;
import ru.jalbetor.catalog.model.Promo;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.PageIndicator;
import ru.jalbetor.catalog.wigets.PagedAdapter;
import ru.jalbetor.catalog.wigets.PagedView;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;
import ru.jalbetor.catalog.wigets.image.ImageFileCache;

public class ShowListItemPromo implements ShowListItem {
    final Promo[] promosData;


    public ShowListItemPromo(Promo[] promosData) {
        this.promosData = promosData;
    }

    /**
     * @param convertView Старый вью, если не надо создавать новый
     * @param parent      Родительский вью
     */
    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // The pager, adapter and indicator are created only on first inflation, and recycled rows
        // reuse them through the tag.
        HolderItem holderItem;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_promo_block, parent, false);
            PagedView pagedView = convertView.findViewById(R.id.promo_paged_view);
            PromoAdapter adapter = new PromoAdapter(inflater);

            PageIndicator indicator = convertView.findViewById(R.id.page_indicator);
            holderItem = new HolderItem(indicator, pagedView, adapter);

            convertView.setTag(holderItem);
        } else {
            holderItem = (HolderItem) convertView.getTag();
        }
        // The ratio is set on every bind, so both fresh and recycled rows get it.
        holderItem.getPagedView().setRatio(0.558F);
        holderItem.fill(promosData);

        return convertView;
    }

    /**
     * @return Должен возвращать уникальный для класса id данного элемента
     */
    @Override
    public long getId() {
        // Always 0, like the other list items.
        return 0;
    }

    /**
     * @return 0 Возвращает тип элемента. Для отрисовки разных вью
     */
    @Override
    public int getViewType() {
        return ITEM_PROMO;
    }

    private static class PromoAdapter extends PagedAdapter {

        /**
         * Starts empty, so getCount is 0 until setData has run.
         */
        Promo[] promos = new Promo[0];
        private final LayoutInflater inflater;

        private PromoAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Notifies only when the contents change or isForce is true. A null argument never matches
         * a non-null current array, so it keeps the current data but still triggers a refresh. For
         * example, setData(null, false) with an empty current array replaces null with that empty
         * array and calls notifyDataSetChanged.
         */
        public void setData(Promo[] promos, boolean isForce) {
            if (!equalsArray(promos, this.promos) || isForce) {
                if (promos == null) promos = this.promos;
                this.promos = promos;
                notifyDataSetChanged();
            }
        }

        /**
         * Two nulls count as equal, and a single null does not. Otherwise the arrays are compared
         * element by element with Promo.equals.
         */
        public boolean equalsArray(Promo[] one, Promo[] two) {
            if (one == null || two == null) return one == two;
            if (one.length != two.length) return false;
            for (int i = 0; i < one.length; i++)
                if (!one[i].equals(two[i])) return false;
            return true;
        }

        @Override
        public int getCount() {
            return promos.length;
        }

        @Override
        public Promo getItem(int position) {
            return promos[position];
        }

        @Override
        public long getItemId(int position) {
            // The promo's own id serves as the page id.
            return promos[position].id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_promo, parent, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else holder = (Holder) convertView.getTag();

            holder.imageView.setUrl(ImageUrlUtils.createPromoUrl(promos[position].image));
            // A recycled page can now show another position, so the position is rewritten and the
            // listener reattached on every bind.
            holder.currentPosition = position;
            convertView.setOnClickListener(holder);

            return convertView;
        }

        @Override
        public int getItemViewType(int pos) {
            // All pages share the single layout_promo layout, so one view type is reported.
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        private class Holder implements View.OnClickListener {

            AsyncImageView imageView;
            int currentPosition;

            private Holder(View convertView) {
                imageView = convertView.findViewById(R.id.image);
            }

            /**
             * The checks run in a fixed order: product id, category id, news, offer, then a raw
             * link. A promo with both a product id and a category id opens the product.
             */
            @Override
            public void onClick(View v) {
                Promo promo = getItem(currentPosition);
                MainActivity activity = (MainActivity) v.getContext();

                if (promo.getProductId() != 0) {
                    Utils.showFragment(FragmentProductInfo.create(promo.getProductId(), promo.getTitle(),
                            promo.product.modelCode, true, 3), activity, true);
                    Application.sendEvent("gavirt/alert/TapPromoProduct");
                } else if (promo.getCategoryId() != 0) {
                    long categoryId = promo.getCategoryId();
                    String text = promo.getTitle();

                    // Reads the fragment currently shown in the main container to decide whether
                    // the category can open in place.
                    BaseFragment instance = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);

                    BaseFragment fragment = FragmentCategory.create(categoryId, text);
                    // If the current fragment is a FragmentCategory that handles the navigation
                    // itself, no new fragment is shown and no category event is sent.
                    if (!(instance instanceof FragmentCategory) || !((FragmentCategory) instance).tryToMakeInnerNavigation(categoryId, text)) {
                        if (instance instanceof FragmentCategory) {
                            FragmentCategory current = (FragmentCategory) instance;
                            // The new category fragment is built from the current fragment's
                            // entries at index 1 of its category id and name, followed by the
                            // target category.
                            fragment = FragmentCategory.create(
                                    (Long) current.getCategoryId().getItemAt(1),
                                    (String) current.getCategoryName().getItemAt(1),
                                    categoryId, text,
                                    false, 0
                            );
                        }
                        Utils.showFragment(fragment, activity, true);
                        Application.sendEvent("gavirt/alert/TapPromoCategory");
                    }
                } else if (promo.isNews()) {
                    int newsId = promo.parseLink();
                    // parseLink returns -1 when no id is found, and then nothing opens. The news
                    // and offer branches send no tap event.
                    if (newsId != -1)
                        Utils.showFragment(FragmentNewsItem.create(null, true, newsId), activity, true);
                } else if (promo.isOffer()) {
                    int actionId = promo.parseLink();
                    if (actionId != -1)
                        Utils.showFragment(FragmentNewsItem.create(null, false, actionId), activity, true);

                } else {
                    // A link that cannot be parsed or has no handling app throws here. The
                    // exception is logged and the web tap event is still sent.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(promo.link));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        L.e(e);
                    }
                    Application.sendEvent("gavirt/alert/TapPromoWeb");
                }

                // Sent after every branch, even when nothing was opened.
                Application.sendFireBaseEventOpenPromo();
            }

        }

    }

    /**
     * Joins the pager and its indicator and listens for page changes to move the active dot.
     */
    public static class HolderItem extends PagedView.OnPagedViewChangeAdapter {
        final PageIndicator indicator;
        final PagedView pagedView;
        final PromoAdapter promoAdapter;

        public HolderItem(PageIndicator indicator, PagedView pagedView, PromoAdapter promoAdapter) {
            this.indicator = indicator;
            this.pagedView = pagedView;
            this.promoAdapter = promoAdapter;
            // The adapter is still empty at this point, so the indicator starts with 0 dots and
            // hidden until fill runs.
            pagedView.setAdapter(promoAdapter);
            indicator.setDotCount(promoAdapter.getCount());
            indicator.setVisibility(promoAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        }

        public void fill(Promo[] promoData) {
            int currentPage = pagedView.getActualCurrentPage();

            // A reload is forced only when the current page is beyond the first page, exists in
            // the new array, and has no cached image. For example, on page 2 of three promos with
            // promoData[2]'s image missing from the file cache, isForce is true even if the promos
            // are unchanged.
            boolean isForce = currentPage > 0 && currentPage < promoData.length && ImageFileCache.instance.getFromCache(ImageUrlUtils.createPromoUrl(promoData[currentPage].image).getCacheKeyMain()) == null;
            promoAdapter.setData(promoData, isForce);

            indicator.setDotCount(promoAdapter.getCount());
            // The dots show only when there is more than one page.
            indicator.setVisibility(promoAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
            pagedView.setOnPageChangeListener(this);
        }

        @Override
        public void onPageChanged(PagedView view, int pageFirst, int pageLast) {
            // The last visible page is used as the active dot.
            indicator.setActiveDot(pageLast);
        }

        public PagedView getPagedView() {
            return pagedView;
        }
    }
}
