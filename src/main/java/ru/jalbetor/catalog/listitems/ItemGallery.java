/*
 * A product-info list item that shows one color's media as a swipeable ViewPager with page dots
 * and a badge row, and opens a full gallery when a page is tapped. getView inflates or reuses a
 * HolderItem, whose GalleryAdapter makes one image page per Media. The selected page lives in the
 * shared FragmentProductInfo.currentPage field, which the item and the holder both read and write,
 * so it survives view recycling. setColor pushes a new gallery into the adapter, and
 * updatePictures opens a one-second window in which the next getView rebuilds the pages.
 */
package ru.jalbetor.catalog.listitems;

import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.GalleryActivity;
import ru.jalbetor.catalog.fragments.FragmentProductInfo;
import ru.jalbetor.catalog.model.Badge;
import ru.jalbetor.catalog.model.Color;
import ru.jalbetor.catalog.model.Media;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.wigets.BadgesView;
import ru.jalbetor.catalog.wigets.GalleryDots;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;

public class ItemGallery implements ShowListItem {

    /**
     * Page 0 has two roles: the fallback page, and in fill the value meaning that no explicit page
     * was passed.
     */
    private static final int DEFAULT_CURRENT_PAGE = 0;
    private final Badge[] badges;
    private final String productName;
    private OnColorSelectListener colorSelectListener;
    /**
     * Set only when getView inflates a fresh view, so it points at the most recently created
     * adapter; while null, setColor only stores the color.
     */
    private GalleryAdapter galleryAdapter;
    private Color color;
    /**
     * Stays 0 until updatePictures runs, so the one-second check in getView fails until then.
     */
    private long updateTime;
    private final FragmentProductInfo fragmentProductInfo;
    /**
     * Holder bound by the latest getView; it lets callers move the pager or read its page from
     * outside the list.
     */
    private HolderItem lastHolder;

    public ItemGallery(String productName, Color color, Badge[] badges, FragmentProductInfo fragmentProductInfo) {
        this.badges = badges;
        this.productName = productName;
        this.color = color;
        this.fragmentProductInfo = fragmentProductInfo;
    }

    /**
     * Refreshes nothing directly: a getView within 1000 ms afterwards calls notifyDataSetChanged
     * on the pager adapter.
     */
    public void updatePictures() {
        updateTime = System.currentTimeMillis();
    }

    /**
     * The page is stored first so that a later getView applies it; if a holder exists, the pager
     * jumps without animation and the dots follow.
     */
    public void setGalleryCurrentPage(int currentPage) {
        fragmentProductInfo.currentPage = currentPage;
        if (lastHolder != null) {
            lastHolder.viewPager.setCurrentItem(currentPage, false);
            lastHolder.pageDots.setActiveDot(currentPage);
        }
    }

    public void setColorSelectListener(OnColorSelectListener colorSelectListener) {
        this.colorSelectListener = colorSelectListener;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
        if (null != galleryAdapter) {
            // A null gallery leaves the adapter's previous media in place, because setData ignores
            // null.
            galleryAdapter.setData(color.gallery);
            galleryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        HolderItem holder;
        // Each fresh view gets its own adapter, and the holder is kept as the view tag so a
        // recycled view reuses both.
        if (convertView == null) {
            galleryAdapter = new GalleryAdapter(inflater, productName);
            convertView = inflater.inflate(R.layout.layout_gallery, parent, false);
            holder = new HolderItem(galleryAdapter, convertView, fragmentProductInfo);
            convertView.setTag(holder);
        } else {
            holder = (HolderItem) convertView.getTag();
        }
        holder.setOnColorSelectListener(colorSelectListener);
        holder.fill(color, badges, fragmentProductInfo.currentPage);
        // Applied here as well because fill skips setCurrentItem when the page is 0.
        holder.viewPager.setCurrentItem(fragmentProductInfo.currentPage, false);
        // Pictures were updated within the last second: rebuild the pages
        if (System.currentTimeMillis() - updateTime < 1000) {
            holder.viewPager.getAdapter().notifyDataSetChanged();
        }
        lastHolder = holder;
        return convertView;
    }

    public int getCurrentPage() {
        // Returns page 0 until a view has been bound.
        return lastHolder == null ? DEFAULT_CURRENT_PAGE : lastHolder.getCurrentPage();
    }

    @Override
    public long getId() {
        return 0L;
    }

    @Override
    public int getViewType() {
        return ITEM_GALLERY;
    }

    /**
     * Ties one inflated gallery layout to its adapter and dots, and mirrors pager scrolling into
     * the shared page field.
     */
    public static class HolderItem implements ViewPager.OnPageChangeListener {

        final ViewPager viewPager;
        final GalleryAdapter galleryAdapter;
        final GalleryDots pageDots;
        private final View baseView;
        Media[] medias;
        private OnColorSelectListener onColorSelectListener;
        private BadgesView badgesView;
        FragmentProductInfo fragmentProductInfo;

        public HolderItem(GalleryAdapter galleryAdapter, View baseView, final FragmentProductInfo fragmentProductInfo) {
            this.baseView = baseView;
            this.fragmentProductInfo = fragmentProductInfo;
            this.galleryAdapter = galleryAdapter;
            this.viewPager = baseView.findViewById(R.id.promo_paged_view);
            this.badgesView = baseView.findViewById(R.id.badges_view);
            // The badge text size is read as a pixel dimension, so it is set with COMPLEX_UNIT_PX
            // to avoid scaling it a second time.
            this.badgesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseView.getContext().getResources().getDimensionPixelSize(R.dimen.badge_text_size));
            this.viewPager.setAdapter(galleryAdapter);
            this.pageDots = baseView.findViewById(R.id.page_dots);
        }

        public void fill(Color data, Badge[] badges, int currentPage) {
            final Badge[] badgeList = badges;

            // A null or empty array hides the row; otherwise old badges are cleared before
            // re-adding, and null entries are skipped.
            if (badges == null || badges.length == 0) {
                badgesView.setVisibility(View.GONE);
            } else {
                badgesView.setVisibility(View.VISIBLE);
                badgesView.deleteBadges();
                for (Badge element : badgeList) {
                    if (element != null) {
                        badgesView.addBadge(element.name, element.getBackgroundColor());
                    }
                }
            }

            medias = data.gallery;
            galleryAdapter.setData(medias);
            // A page of 0 counts as "not given", so the dots fall back to the stored page; for
            // example fill(color, badges, 0) with a stored page of 3 puts the active dot on 3.
            pageDots.putData(medias, currentPage == DEFAULT_CURRENT_PAGE ? fragmentProductInfo.currentPage : currentPage);

            viewPager.setOnPageChangeListener(this);
            if (currentPage != DEFAULT_CURRENT_PAGE) {
                viewPager.setCurrentItem(currentPage, false);
            }
            viewPager.setOnPageChangeListener(this);
            // A manual call that syncs the shared page and dots to currentPage when it is in
            // range; it changes nothing if the stored page already matches.
            this.onPageScrolled(currentPage, 0, 0);
        }

        public void setOnColorSelectListener(OnColorSelectListener onColorSelectListener) {
            this.onColorSelectListener = onColorSelectListener;
        }

        public int getCurrentPage() {
            return viewPager.getCurrentItem();
        }

        @Override
        public void onPageScrolled(final int currentPage, float positionOffset, int positionOffsetPixels) {
            // The bounds check ignores out-of-range positions: with 5 medias, page 5 or -1 is
            // dropped. The dots are rebuilt only when the page actually changes.
            if (medias != null && currentPage < medias.length && currentPage >= 0) {
                if (fragmentProductInfo.currentPage != currentPage) {
                    fragmentProductInfo.currentPage = currentPage;
                    pageDots.putData(medias, fragmentProductInfo.currentPage);
                    pageDots.setActiveDot(fragmentProductInfo.currentPage);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Moves only the dot; the shared page field is updated in onPageScrolled.
            pageDots.setActiveDot(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {}

        public View getBaseView() {
            return baseView;
        }
    }

    static class GalleryAdapter extends PagerAdapter {

        final LayoutInflater inflater;
        Media[] medias = new Media[0];
        String productName;

        GalleryAdapter(LayoutInflater inflater, String productName) {
            this.inflater = inflater;
            this.productName = productName;
        }


        void setData(Media[] medias) {
            // Starts as an empty array, so getCount is 0 until real data arrives; a null argument
            // keeps the current array.
            this.medias = medias == null ? this.medias : medias;
            notifyDataSetChanged();
        }

        /**
         * Compares element by element with each Media's equals, not by array identity.
         */
        boolean isEquals(Media[] medias) {
            return Arrays.equals(this.medias, medias);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View root = inflater.inflate(R.layout.layout_gallery_item, container, false);

            // Each page's click holder captures the array current at creation, which stays
            // consistent because getItemPosition forces pages to be recreated on every data
            // change.
            Holder holder = new Holder(root, productName, medias);

            holder.imageView.setUrl(ImageUrlUtils.createGalleryUrl(getItem(position).url));
            holder.currentPosition = position;
            root.setOnClickListener(holder);

            // The view is inserted at child index 0; the pager positions pages by itself, not by
            // child order.
            container.addView(root, 0);

            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return medias.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the root view itself.
            return view.equals(object);
        }

        public Media getItem(int position) {
            return medias[position];
        }

        // Always recreate pages when the data set changes
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        static class Holder implements View.OnClickListener {
            AsyncImageView imageView;
            int currentPosition;
            String productName;
            Media[] medias;

            Holder(View root, String productName, Media[] medias) {
                this.imageView = root.findViewById(R.id.image);
                this.productName = productName;
                this.medias = medias;
            }

            @Override
            public void onClick(View v) {
                // The position is checked against the captured array. The start index comes from
                // indexOf, which returns the first equal element, so with medias [a, b, a] a tap
                // on position 2 opens at index 0.
                if (medias.length > currentPosition && currentPosition >= 0) {
                    ArrayList<Media> mediaList = new ArrayList<>(Arrays.asList(medias));
                    Intent intent = GalleryActivity.createIntent(
                            v.getContext(),
                            mediaList,
                            productName,
                            mediaList.indexOf(medias[currentPosition]));
                    v.getContext().startActivity(intent);
                }
            }
        }
    }
}
