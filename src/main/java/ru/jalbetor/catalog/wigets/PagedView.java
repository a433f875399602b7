/*
 * Shows the pages of a PagedAdapter in a ViewPager by wrapping it in the inner Pages pager
 * adapter, which asks the PagedAdapter for each page's view and keeps removed views in per-type
 * pools for reuse. A data change in the PagedAdapter reaches the pager through the observer, and
 * because every page reports POSITION_NONE, the pager rebuilds all shown pages. Page selections,
 * from swipes or from scrollToPage, go through notifyPageChanged, which remembers the last
 * reported page so the listener gets both the old and the new one. A nonzero ratio fixes the
 * height from the measured width.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipeable pages from a PagedAdapter. With a ratio set, height = width * ratio (as in
 * AsyncImageView).
 */
public class PagedView extends ViewPager {

    /**
     * Told of page changes: the page shown before and the page shown now.
     */
    public static class OnPagedViewChangeAdapter {
        public void onPageChanged(PagedView view, int oldPage, int newPage) {
        }
    }

    /**
     * 0 means the height follows the normal measure spec.
     */
    private float ratio = 0f;
    private PagedAdapter adapter;
    private OnPagedViewChangeAdapter listener;
    /**
     * The last page passed to the listener, so the next call can report it as oldPage; it starts
     * at 0.
     */
    private int currentPage = 0;
    private final Pages pages = new Pages();

    /**
     * Forwards both kinds of data change to Pages, so the ViewPager reads the count again and
     * rebuilds its pages.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            pages.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            pages.notifyDataSetChanged();
        }
    };

    public PagedView(Context context) {
        this(context, null);
    }

    public PagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                notifyPageChanged(position);
            }
        });
    }

    public void setAdapter(PagedAdapter adapter) {
        // Unregistering from the old adapter keeps its later changes from rebuilding pages that
        // now come from the new one.
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        // This resolves to ViewPager.setAdapter because Pages is a PagerAdapter; setting it again
        // makes the pager drop its pages and build them from the new adapter.
        setAdapter(pages);
    }

    public void setRatio(float ratio) {
        if (this.ratio != ratio) {
            this.ratio = ratio;
            requestLayout();
        }
    }

    public int getActualCurrentPage() {
        return getCurrentItem();
    }

    /**
     * Shows the page and reports it to the listener, also when it is already the current one.
     */
    public void scrollToPage(int page, boolean animate) {
        boolean isSame = page == getCurrentItem();
        setCurrentItem(page, animate);
        // ViewPager fires onPageSelected only when the item changes, so a call for the same page
        // is reported here instead.
        if (isSame) notifyPageChanged(page);
    }

    public void setOnPageChangeListener(OnPagedViewChangeAdapter listener) {
        this.listener = listener;
    }

    private void notifyPageChanged(int page) {
        int oldPage = currentPage;
        currentPage = page;
        if (listener != null) listener.onPageChanged(this, oldPage, page);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio != 0f) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, a width of 1080 and a ratio of 0.5 give an exact height of 540.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * ratio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A shown page and its view type, so a removed view goes back to the right pool.
     */
    private static class Page {
        final View view;
        final int type;

        Page(View view, int type) {
            this.view = view;
            this.type = type;
        }
    }

    private class Pages extends PagerAdapter {
        /**
         * Views of removed pages, keyed by view type; instantiateItem hands the last one back to
         * getView as convertView.
         */
        private final SparseArray<List<View>> recycled = new SparseArray<>();

        @Override
        public int getCount() {
            // With no adapter the count is 0, so instantiateItem, which needs an adapter, is not
            // reached.
            return adapter == null ? 0 : adapter.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int type = adapter.getItemViewType(position);
            List<View> pool = recycled.get(type);
            // Null when this type has no spare view yet, so the adapter makes a new one.
            View convertView = pool == null || pool.isEmpty() ? null : pool.remove(pool.size() - 1);
            View view = adapter.getView(position, convertView, container);
            container.addView(view);
            // The type is stored with the view so destroyItem can return the view to its pool
            // without asking the adapter again.
            return new Page(view, type);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Page page = (Page) object;
            container.removeView(page.view);
            List<View> pool = recycled.get(page.type);
            if (pool == null) {
                pool = new ArrayList<>();
                recycled.put(page.type, pool);
            }
            pool.add(page.view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity match: the pager finds a page's object by the exact view added in
            // instantiateItem.
            return ((Page) object).view == view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is rebuilt when the data changes.
            return POSITION_NONE;
        }
    }
}
