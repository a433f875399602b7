/*
 * Shows an array of catalog cards (products, categories, subcategories, related articles or
 * bundled products) as one horizontally scrolling RecyclerView row inside a larger list.
 * IHSAdapter picks a card layout by Type, and IHSHolder fills each card and sets its click.
 * getView inflates the row once; when the row is reused, it swaps in a fresh adapter and restores
 * the scroll spot saved as tags on the RecyclerView. AutoScroller runs a Timer whose task posts a
 * smooth scroll back to position 0; touches and user scrolls stop it, coming to rest restarts it
 * after a second, and leaving the window stops it. Two static flags, shared by every row, record
 * that a category or product row has moved sideways, and from then on those rows are not reset.
 */
package ru.jalbetor.catalog.listitems;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidbus.core.Bus;

import java.util.Timer;
import java.util.TimerTask;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.fragments.FragmentCategory;
import ru.jalbetor.catalog.fragments.FragmentProductInfo;
import ru.jalbetor.catalog.fragments.FragmentSfArticleItem;
import ru.jalbetor.catalog.model.CardItem;
import ru.jalbetor.catalog.model.Category;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.model.sfiles.SfArticle;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.utils.ScrollableLayoutManager;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.LayoutCardTitle;
import ru.jalbetor.catalog.wigets.TextView;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;

public class ItemHorizontalScroll<T extends CardItem> implements ShowListItem {
    public enum Type {
        PRODUCT, RELATED_PRODUCT, CATEGORY, SUBCATEGORY, RELATED_ARTICLE, BUNDLED_PRODUCT
    }

    /**
     * Timer period in milliseconds for most types; PRODUCT rows use twice this, 4000 ms.
     */
    private static final int DEFAULT_SCROLL_PERIOD = 2000;

    /**
     * True from a touch down or move until the following up or cancel; the scroll listener stops
     * the auto-scroller on drag or settle only while this is set.
     */
    private boolean hasTouch = false;

    private AutoScroller autoScroller;

    /**
     * Static, so shared by all instances: once any CATEGORY row scrolls sideways, no CATEGORY
     * row's auto-scroller resets to the first item again, and hasScrollProduct does the same for
     * PRODUCT rows. Nothing here sets them back to false.
     */
    private static boolean hasScrollCategory = false;
    private static boolean hasScrollProduct = false;

    /**
     * The RecyclerView of the current row; null until getView runs.
     */
    private RecyclerView holder;

    private final T[] items;
    private final Type itemsType;

    /**
     * Initial selection handed to each adapter that getView creates; once an adapter exists,
     * getSelectedItem reads the adapter's selection instead.
     */
    private T selectedItem;
    /**
     * Scroll position that getView restores on first inflation, set through setIndex and
     * setOffset.
     */
    private int index;
    private int offset;

    private IHSAdapter<T> adapter;

    private ItemHorizontalScroll(T[] items, T selectedItem, Type itemsType) {
        this.items = items;
        this.itemsType = itemsType;
        this.selectedItem = selectedItem;
    }

    public ItemHorizontalScroll(T[] items, T selectedItem) {
        this(items, selectedItem, Type.SUBCATEGORY);
    }

    public ItemHorizontalScroll(T[] items, Type itemsType) {
        this(items, null, itemsType);
    }

    /**
     * Reads the first visible position that the scroll listener stores as a tag. A null holder, or
     * a missing tag being unboxed to int, raises NullPointerException, and the method then returns
     * 0.
     */
    public int getIndex() {
        try {
            return (int) holder.getTag(R.id.horizontal_scroll_first_visible_item);
        } catch (NullPointerException e) {
            return 0;
        }
    }

    /**
     * Read only by getView when it first inflates the row, which copies the value into the tag
     * that getIndex reads.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Same as getIndex, but for the left edge, in pixels, of the first visible child, which is
     * zero or negative once scrolled.
     */
    public int getOffset() {
        try {
            return (int) holder.getTag(R.id.horizontal_scroll_first_visible_item_offset);
        } catch (NullPointerException e) {
            return 0;
        }
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Subcategory clicks change the adapter's selection, so once a row is shown the adapter's
     * value wins over the field.
     */
    public T getSelectedItem() {
        if (adapter != null) {
            return adapter.getSelectedItem();
        } else {
            return selectedItem;
        }
    }

    /**
     * Updates only the field, which the next adapter created in getView receives; an adapter
     * already in use keeps its own selection.
     */
    public void setSelectedItem(T item) {
        this.selectedItem = item;
    }

    @Override
    public int getViewType() {
        return ITEM_HORIZONTALL_SCROLL;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public View getView(LayoutInflater inflater, View contentView, ViewGroup parent) {
        // A null contentView means a fresh row: inflate it, build the adapter and layout manager,
        // start auto-scrolling and restore any saved position.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.layout_horizontal_scroll, parent, false);
            holder = contentView.findViewById(R.id.recycler_view);
            // Stores the RecyclerView on the row so a reused row can find it again without
            // findViewById.
            contentView.setTag(R.id.horizontal_scroll_view_holder, holder);

            adapter = new IHSAdapter(items, itemsType, selectedItem);

            holder.setAdapter(adapter);

            // Must follow setAdapter, because initRecyclerView reads the adapter's item count.
            initRecyclerView(holder);

            // Example: a PRODUCT row ticks every 4000 ms, and every other type every 2000 ms.
            autoScroller = new AutoScroller(holder, itemsType == Type.PRODUCT ? DEFAULT_SCROLL_PERIOD * 2 : DEFAULT_SCROLL_PERIOD, itemsType);
            // The attach listener below calls start again; hasScheduledTask keeps that second call
            // from scheduling another task.
            autoScroller.start();

            final AutoScroller scroller = autoScroller;
            // Stops the timer while the row is off-screen and schedules it again when the row
            // returns.
            holder.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    scroller.start();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    scroller.stop();
                }
            });

            // Seeds the tags so getIndex and getOffset return this position before any scroll,
            // then jumps there. When both are zero, the row stays where initRecyclerView put it.
            if (index != 0 || offset != 0) {
                holder.setTag(R.id.horizontal_scroll_first_visible_item, index);
                holder.setTag(R.id.horizontal_scroll_first_visible_item_offset, offset);
                ((LinearLayoutManager) holder.getLayoutManager()).scrollToPositionWithOffset(index, offset);
            }

        } else {
            // Reused row: the RecyclerView keeps its layout manager, listeners and auto-scroller,
            // and only the adapter is replaced with this item's data.
            holder = (RecyclerView) contentView.getTag(R.id.horizontal_scroll_view_holder);
            adapter = (IHSAdapter<T>) holder.getAdapter();
            adapter = new IHSAdapter(items, itemsType, selectedItem);
            holder.setAdapter(adapter);
            // The position comes from the tags on the reused RecyclerView, written by its scroll
            // listener or by the seeding above; these locals shadow the fields.
            int index = getIndex();
            int offset = getOffset();
            if (index != 0 || offset != 0) {
                ((LinearLayoutManager) holder.getLayoutManager()).scrollToPositionWithOffset(index, offset);
            }
        }
        return contentView;
    }

    /**
     * Sets up layout, scroll tracking, touch handling and card spacing; called once for each newly
     * inflated row.
     */
    private void initRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager linearLayoutManager = new ScrollableLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false, 1000);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Opens at the last item. While the row's type isn't flagged as scrolled, the
        // auto-scroller's first run, due at once with delay 0, then animates it back to position
        // 0.
        recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = null;

                if (recyclerView.getLayoutManager() != null) {
                    layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                }

                View view = null;

                if (layoutManager != null)
                    view = layoutManager.getChildAt(0);

                // Any horizontal movement counts here, whether dragged by the user or animated by
                // code such as the auto-scroller's own smooth scroll.
                if (dx != 0) {
                    if (itemsType == Type.CATEGORY) {
                        hasScrollCategory = true;
                    } else if (itemsType == Type.PRODUCT) {
                        hasScrollProduct = true;
                    }

                    // Saves the first visible position and the left edge of child 0. For example,
                    // item 3 with left -40 is later restored by scrollToPositionWithOffset(3,
                    // -40).
                    int first = layoutManager != null ?
                            layoutManager.findFirstVisibleItemPosition() : 0;
                    int left = view != null ? view.getLeft() : 0;

                    recyclerView.setTag(R.id.horizontal_scroll_first_visible_item, first);
                    recyclerView.setTag(R.id.horizontal_scroll_first_visible_item_offset, left);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only a drag or fling during a touch stops the timer; scrolls started by code
                // leave it running, because hasTouch is false then.
                if (autoScroller != null) {
                    if (hasTouch && (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING)) {
                        autoScroller.stop();
                    }
                }

                // Whenever scrolling comes to rest, by the user or by code, the timer is scheduled
                // again after 1000 ms; startDelayed skips this while a task is still scheduled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    autoScroller.startDelayed(1000);
                }
            }
        });

        // Stops the timer as soon as a finger goes down, before any scroll state change. Returning
        // false lets the RecyclerView still handle the event.
        holder.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (autoScroller != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                        autoScroller.stop();
                        hasTouch = true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        hasTouch = false;
                    }
                }
                return false;
            }
        });

        // onDraw draws nothing; the decoration only adds spacing.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int padding;

                if (itemsType == Type.RELATED_PRODUCT || itemsType == Type.RELATED_ARTICLE || itemsType == Type.BUNDLED_PRODUCT) {
                    padding = view.getContext().getResources().getDimensionPixelSize(R.dimen.prod_info_left_right_padding);
                } else {
                    padding = view.getContext().getResources().getDimensionPixelSize(R.dimen.padding_menu);
                }

                boolean isFirst = parent.getChildAdapterPosition(view) == 0;
                outRect.set(isFirst ? padding : 0, 0, padding, 0);
            }
        });

    }

    /**
     * Holds the views of one card. Which of them exist depends on the layout inflated for the
     * row's Type; findViewById returns null for an id the layout lacks.
     */
    public static class IHSHolder<T extends CardItem> extends RecyclerView.ViewHolder {
        private final ViewGroup holder;

        private final AsyncImageView image;
        private final TextView text;
        private final TextView text2;
        private final TextView text3;
        private final LayoutCardTitle title;
        private final TextView price;
        private final TextView rub;

        public IHSHolder(ViewGroup holder) {
            super(holder);

            this.holder = holder;

            image = holder.findViewById(R.id.image);
            text = holder.findViewById(R.id.text);
            text2 = holder.findViewById(R.id.text_2);
            text3 = holder.findViewById(R.id.text_3);
            title = holder.findViewById(R.id.title);
            price = holder.findViewById(R.id.price);
            rub = holder.findViewById(R.id.rub);
        }

        /**
         * Picks the case from the Type that onCreateViewHolder put in the card's tag, then casts
         * the item to the matching model class; an item of another class throws
         * ClassCastException. Each case loads a square image sized from a dimension resource, sets
         * texts and, except BUNDLED_PRODUCT, replaces the click listener, so a recycled card
         * doesn't keep the previous item's handler.
         */
        public void fillItem(final T item, final IHSAdapter<T> adapter) {
            switch ((Type) holder.getTag()) {
                case PRODUCT:
                    final Product p = (Product) item;

                    // This keeps all but the last three characters of the price, so "1234567"
                    // gives "1234". An empty price shows nothing.
                    final String priceStr = p.price.isEmpty() ? "" : new StringBuilder(p.getPrice()).substring(0, p.price.length() - 3);

                    final int mSize = Bus.getContext().getResources().getDimensionPixelSize(R.dimen.mainscreen_category_image_size);

                    // Only this case passes a placeholder drawable to setUrl.
                    image.setUrl(ImageUrlUtils.createPic(p.getUrl(), mSize, mSize), R.drawable.image_placeholder, true);

                    text.setText(p.getText());
                    price.setText(priceStr);
                    // The ruble sign depends only on hasProductPrice, not on whether priceStr is
                    // empty.
                    rub.setVisibility(p.hasProductPrice() ? View.VISIBLE : View.GONE);

                    final ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);

                    final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

                    // Opens the product screen through the card's context, which must be a
                    // MainActivity.
                    holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.showFragment(
                                    FragmentProductInfo.create(p.getId(), p.getText(), p.modelCode, false, 0),
                                    (MainActivity) v.getContext(), true
                            );
                        }
                    });

                    break;
                case RELATED_PRODUCT:
                    final Product r = (Product) item;

                    final int rSize = Bus.getContext().getResources().getDimensionPixelSize(R.dimen.mainscreen_category_image_size);

                    image.setUrl(ImageUrlUtils.createPic(r.getUrl(), rSize, rSize), true);

                    text.setText(r.getText());

                    holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.showFragment(
                                    FragmentProductInfo.create(r.getId(), r.getText(), r.modelCode, false, 0),
                                    (MainActivity) v.getContext(), true
                            );
                        }
                    });

                    break;
                case CATEGORY:
                    final Category c = (Category) item;

                    // Category cards use the product image size dimension and set the title widget
                    // rather than text.
                    final int cSize = Bus.getContext().getResources().getDimensionPixelSize(R.dimen.mainscreen_product_image_size);

                    image.setUrl(ImageUrlUtils.createPic(c.getUrl(), cSize, cSize), true);

                    title.setText(c.getText());

                    holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.showFragment(
                                    FragmentCategory.create(c.getId(), c.getText()),
                                    (MainActivity) v.getContext(), true
                            );
                        }
                    });

                    break;
                case SUBCATEGORY:
                    final Category s = (Category) item;

                    final int sSize = Bus.getContext().getResources().getDimensionPixelSize(R.dimen.mainscreen_product_image_size);

                    image.setUrl(ImageUrlUtils.createPic(s.getUrl(), sSize, sSize), true);

                    title.setText(s.getText());

                    // Bolds the title when this subcategory is the adapter's selection; otherwise
                    // it unbolds it, which also clears bold left on a recycled card.
                    adapter.displaySelectedItem(item, title);

                    holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long id = s.getId();
                            String text = s.getText();

                            // Looks up the fragment in the main container; the selection still
                            // moves even when none is found.
                            FragmentCategory fc = (FragmentCategory)
                                    ((MainActivity) v.getContext()).getSupportFragmentManager()
                                            .findFragmentById(R.id.main_container);

                            // The selection is updated before the neighbouring category opens, so
                            // the bold title moves at once.
                            adapter.setSelectedItem(item);
                            adapter.displaySelectedItem(item, title);

                            if (fc != null) {
                                fc.openNeighboringCategory(id, text);
                            }
                        }
                    });

                    break;
                case RELATED_ARTICLE:
                    final SfArticle a = (SfArticle) item;
                    final int aSize = Bus.getContext().getResources().getDimensionPixelSize(R.dimen.prod_related_article_image_size);

                    image.setUrl(ImageUrlUtils.createPic(a.getUrl(), aSize, aSize), true);

                    text.setText(a.title);
                    text2.setText(a.summary);
                    text3.setText(a.getFormattedDate());

                    // The title's line count is only known after layout, so the summary's line
                    // limit is set in a layout listener that removes itself on its first call.
                    text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            boolean isSingleLine = text.getLineCount() == 1;

                            text.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            // A one-line title leaves room for a two-line summary ending in an
                            // ellipsis; a longer title cuts the summary to a single line.
                            if (isSingleLine) {
                                text2.setEllipsize(TextUtils.TruncateAt.END);
                                text2.setSingleLine(false);
                                text2.setMaxLines(2);
                            } else {
                                text2.setEllipsize(null);
                                text2.setSingleLine(true);
                                text2.setMaxLines(1);
                            }
                        }
                    });

                    holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.showFragment(
                                    FragmentSfArticleItem.create(a, a.getId(), false),
                                    (MainActivity) v.getContext(), true
                            );
                        }
                    });

                    break;

                case BUNDLED_PRODUCT:
                    Product product = (Product) item;
                    final int imageWidthHeight = Bus.getContext().getResources().getDimensionPixelSize(R.dimen.bundled_product_image_size);
                    image.setUrl(ImageUrlUtils.createPic(product.getUrl(), imageWidthHeight, imageWidthHeight), true);
                    text.setText(product.getText());
                    // An unparsable price leaves 0, which leads to the branch that shows the plain
                    // bundled price.
                    Float productFullPrice = 0F;
                    try {
                        productFullPrice = Float.parseFloat(product.price);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    text2.setVisibility(View.VISIBLE);
                    // A bundledPrice of 0 shows the free string and no percentage.
                    if (product.bundledPrice == 0) {
                        text2.setText(R.string.free);
                    } else {
                        float productBundledPrice = product.bundledPrice;
                        // The discount is a whole percent, truncated: a full price of 1000 and a
                        // bundled price of 750 give (1000-750)/1000 = 0.25, shown as 25; a bundled
                        // price of 701 gives 0.299, shown as 29. A bundled price above the full
                        // price gives a negative number.
                        if (productFullPrice != 0.0) {
                            float saleValue = (productFullPrice - productBundledPrice) / productFullPrice;
                            int salePercents = (int) (saleValue * 100);
                            String saleStr = String.format(Bus.getContext().getString(R.string.sale), salePercents);
                            text2.setText(saleStr);
                        } else {
                            // Without a usable full price, the bundled price is shown as a plain
                            // float, such as 750.0, and text3 is made visible.
                            text2.setText(String.valueOf(productBundledPrice));
                            text3.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Binds array positions to cards of a single Type and tracks the subcategory selection, along
     * with the title last shown in bold.
     */
    public static class IHSAdapter<T extends CardItem> extends RecyclerView.Adapter<IHSHolder<T>> {
        private final T[] items;
        private final Type itemsType;

        private T selectedItem;
        /**
         * The title last bolded by displaySelectedItem, kept so it can be unbolded when another
         * card becomes the selection.
         */
        private LayoutCardTitle previousSelectedView;

        public IHSAdapter(T[] items, Type itemsType, T selectedItem) {
            this.items = items;
            this.itemsType = itemsType;
            this.selectedItem = selectedItem;
            previousSelectedView = null;
        }

        @Override
        public IHSHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every Type value has a case below, so -1 never reaches inflate.
            int resLayout = -1;

            switch (itemsType) {
                case PRODUCT:
                    resLayout = R.layout.layout_cardv2_product;
                    break;
                case RELATED_PRODUCT:
                    resLayout = R.layout.layout_cardv2_related_product;
                    break;
                case CATEGORY:
                    resLayout = R.layout.layout_cardv2_category;
                    break;
                case SUBCATEGORY:
                    resLayout = R.layout.layout_cardv2_subcategory;
                    break;
                case RELATED_ARTICLE:
                    resLayout = R.layout.layout_cardv2_related_article;
                    break;

                case BUNDLED_PRODUCT:
                    resLayout = R.layout.layout_card_bundled_product;
                    break;
            }

            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(resLayout, parent, false);
            // This Type tag is what IHSHolder.fillItem switches on.
            view.setTag(itemsType);

            return new IHSHolder<>(view);
        }

        @Override
        public void onBindViewHolder(final IHSHolder<T> holder, final int position) {
            holder.fillItem(items[position], this);
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position returns the same value, so the row uses a single view type.
            return itemsType.hashCode();
        }

        public T getSelectedItem() {
            return selectedItem;
        }

        public void setSelectedItem(T item) {
            this.selectedItem = item;
        }

        /**
         * Needs a non-null selectedItem, since it compares ids with it; only SUBCATEGORY cards
         * call it. When the ids match, bold moves from previousSelectedView to the given title;
         * otherwise the title is unbolded.
         */
        public void displaySelectedItem(T item, LayoutCardTitle title) {
            if (item.getId() == selectedItem.getId()) {
                if (previousSelectedView != null) {
                    previousSelectedView.setBold(false);
                }

                title.setBold(true);

                previousSelectedView = title;
            } else {
                title.setBold(false);
            }
        }
    }

    /**
     * Scrolls a RecyclerView back to its first item at a fixed period, using a java.util.Timer
     * whose tasks run on the timer's own thread. A cancelled Timer can't schedule again, so stop
     * drops it and start builds a new one.
     */
    static class AutoScroller {
        private static final String TAG = "AUTOSCROLLER";
        /**
         * Replaced by the constructor's period. DEFAULT_DELAY of 0 makes the first run happen
         * right after scheduling.
         */
        private static final int DEFAULT_PERIOD = 5000;
        private static final int DEFAULT_DELAY = 0;
        private RecyclerView recyclerView;
        private long period = DEFAULT_PERIOD;
        private long delay = DEFAULT_DELAY;
        private final Type itemsType;

        private Timer timer;
        private TimerTask timerTask;

        /**
         * Keeps start from scheduling a second task on the same timer; stop clears it.
         */
        private boolean hasScheduledTask = false;

        public AutoScroller(RecyclerView recyclerView, long period, Type itemsType) {
            this.recyclerView = recyclerView;
            this.timer = new Timer();
            this.period = period;
            this.itemsType = itemsType;
        }

        private void initTimerTask() {
            this.timerTask = getForwardResetScroller();
        }

        /**
         * The task's fields are read once, when start builds the task, so the adapter and layout
         * manager must already be set on the RecyclerView.
         */
        private TimerTask getForwardResetScroller() {
            return new TimerTask() {
                int totalCount = recyclerView.getAdapter().getItemCount();
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int currentItem = layoutManager.findLastVisibleItemPosition();

                @Override
                public void run() {
                    // Reset to the first item unless the user has already scrolled a list of this type
                    if (itemsType != Type.CATEGORY && itemsType != Type.PRODUCT
                            || itemsType == Type.CATEGORY && !hasScrollCategory
                            || itemsType == Type.PRODUCT && !hasScrollProduct) {
                        // currentItem is set to 0 before each post, so every run targets position
                        // 0 whatever value was read when the task was built.
                        currentItem = 0;
                        // smoothScrollToPosition has to run on the UI thread, so it is posted to
                        // the view rather than called from the timer thread.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.smoothScrollToPosition(currentItem);
                            }
                        });
                    }
                }
            };
        }


        public void start() {
            if (timer == null) {
                timer = new Timer();
            }

            // While a task is scheduled, further calls do nothing.
            if (!hasScheduledTask) {
                initTimerTask();
                timer.schedule(timerTask, delay, period);
                hasScheduledTask = true;
            }
        }

        /**
         * hasScheduledTask is checked when posting and again, through start, when the delay ends,
         * so repeated idle states schedule at most one task.
         */
        public void startDelayed(long delayTime) {
            if (!hasScheduledTask) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        start();
                    }
                }, delayTime);
            }
        }

        /**
         * cancel and purge discard the scheduled task; a later start creates a fresh Timer and
         * task.
         */
        public void stop() {
            if (timer == null) {
                return;
            }

            timer.cancel();
            timer.purge();
            timer = null;

            hasScheduledTask = false;
        }

        public void setTimerTask(TimerTask timerTask) {
            this.timerTask = timerTask;
            initTimerTask();
        }
    }
}
