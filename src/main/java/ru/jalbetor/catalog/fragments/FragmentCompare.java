/*
 * Builds a product comparison screen: a table whose first row shows each product's image, name and
 * price, followed by blocks of specification rows with one column per product. doInBackground
 * loads the compared products, either through the interactors (which also split off unavailable
 * products for a dialog) or from the category data. It then gathers their specifications under
 * block title, spec title and column index and turns them into Row objects wrapped in a
 * CompareDataContainer, which onResult hands to the TableView through a TableAdapter. The table
 * sits in a vertical ScrollView inside a HorizontalScrollView, and both forward their offsets and
 * sizes to it. Deleting a product from the header calls update, which either leaves the screen or
 * reloads.
 */
package ru.jalbetor.catalog.fragments;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;

import androidx.fragment.app.FragmentActivity;

import com.androidbus.core.Bus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.coroutines.Continuation;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.Application;
import ru.jalbetor.catalog.commons.CompareActivity;
import ru.jalbetor.catalog.commons.DataFacade;
import ru.jalbetor.catalog.commons.LoaderDrawable;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.container.DeletedProductContainer;
import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.interactors.GetCompareProductsIdsInteractor;
import ru.jalbetor.catalog.interactors.GetCompareProductsIdsInteractorImpl;
import ru.jalbetor.catalog.interactors.GetProductAnswerInteractor;
import ru.jalbetor.catalog.interactors.GetProductAnswerInteractorImpl;
import ru.jalbetor.catalog.model.Category;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.model.ProductAnswer;
import ru.jalbetor.catalog.model.Specification;
import ru.jalbetor.catalog.utils.CompareDataContainer;
import ru.jalbetor.catalog.utils.Const;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.utils.JavaCoroutineUtils;
import ru.jalbetor.catalog.utils.TextUtils;
import ru.jalbetor.catalog.utils.TreeKeysCollection;
import ru.jalbetor.catalog.utils.TypefaceCache;
import ru.jalbetor.catalog.utils.UIUtils;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.TextView;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;
import ru.jalbetor.catalog.wigets.table.Row;
import ru.jalbetor.catalog.wigets.table.TableAdapter;
import ru.jalbetor.catalog.wigets.table.TableView;

/**
 * The type parameter matches what doInBackground builds and what onResult receives; every row
 * height is measured while the rows are built, before the table lays anything out.
 */
public class FragmentCompare extends BaseFragment<CompareDataContainer> {

    /**
     * Each Row subclass below returns one of these from getViewType; SpecificationRow returns
     * TITLE for its first cell and VALUE for every product cell, so one row mixes two kinds.
     */
    public final static int ROW_TYPE_DIVIDER = 0;
    public final static int ROW_TYPE_TITLE_BLOCK = 1;
    public final static int ROW_TYPE_TITLE = 2;
    public final static int ROW_TYPE_VALUE = 3;
    public final static int ROW_TYPE_HEADER = 4;
    /**
     * Platform medium animation duration, read through Bus.getContext(); used both as the delay
     * before the first-scroll bounce-back and as that animation's length.
     */
    private final int ANIMATION_TIME = Bus.getContext().getResources().getInteger(
            android.R.integer.config_mediumAnimTime);
    /**
     * Argument keys written by create and read back by getCategoryId and getCategoryName.
     */
    public final static String KEY_CATEGORY_ID = "key_category_id";
    public final static String KEY_CATEGORY_NAME = "key_category_name";

    /**
     * Full-size overlay drawing a LoaderDrawable; update makes it visible and onResult hides it
     * again, whatever the result.
     */
    private View mProgressView;
    /**
     * Set to null in onDestroyView; both scroll views' callbacks check it, so scroll or layout
     * events arriving after that do nothing.
     */
    TableView tableLayout;
    List<View> titles;


    /**
     * Both interactors are used only on the Const.GLOBAL_COMPARE path of doInBackground.
     */
    GetCompareProductsIdsInteractor getCompareProductsIdsInteractor = new GetCompareProductsIdsInteractorImpl();
    GetProductAnswerInteractor getProductAnswerInteractor = new GetProductAnswerInteractorImpl();

    /**
     * Stores the category id and name in the argument Bundle, which the fragment framework keeps
     * when it recreates the fragment.
     */
    public static FragmentCompare create(long categoryId, String categoryName) {
        Bundle args = new Bundle();
        args.putLong(KEY_CATEGORY_ID, categoryId);
        args.putString(KEY_CATEGORY_NAME, categoryName);

        FragmentCompare fragmentCompare = new FragmentCompare();
        fragmentCompare.setArguments(args);
        return fragmentCompare;
    }

    /**
     * Bundle.getLong yields 0 when the key is missing.
     */
    public long getCategoryId() {
        return getArguments().getLong(KEY_CATEGORY_ID);
    }

    public String getCategoryName() {
        return getArguments().getString(KEY_CATEGORY_NAME);
    }

    /**
     * The whole hierarchy is built in code: root FrameLayout, then HorizontalScrollView,
     * ScrollView and TableView nested inside it, with the progress overlay and spinner added later
     * so the FrameLayout draws them above the table.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        // КОНТЕЙНЕР С ЭЛЕМЕНТАМИ
        tableLayout = new TableView(getActivity());
        tableLayout.setLayoutParams(
                new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tableLayout.setScrollableHeight(
                getResources().getDimensionPixelSize(R.dimen.compare_scrollable_height));

        // ИНИЦИАЛИЗАЦИЯ ПЕРЕМЕННЫХ
        titles = new ArrayList<>();

        // ОБЕРТКА ДЛЯ ПРОКРУТКИ ЭЛЕМЕТНОВ ПО ВЕРТИКАЛИ
        ScrollView scrollView = new ScrollView(getActivity()) {
            // Passes the vertical offset t to the table, which receives vertical and horizontal
            // offsets separately from the two wrappers.
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                if (tableLayout != null) {
                    tableLayout.onScrollYChange(t);
                }
            }
        };
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The vertical ScrollView holds the table and is itself placed in the horizontal one, so
        // each wrapper handles one scroll direction over the same content.
        scrollView.addView(tableLayout);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // ОБЕРТКА ДЛЯ ПРОКРУТКИ ЭЛЕМЕТНОВ ПО ГОРИЗОНТАЛИ
        final HorizontalScrollView hScrollView = new HorizontalScrollView(getActivity()) {
            // True until the bounce-back runnable has run; while true, scrollTo ignores its target
            // and jumps to the far right.
            boolean isFirstScroll = true;
            // A Handler built with no arguments is bound to the looper of the thread that creates
            // the view.
            Handler handler = new Handler();
            // Needed because inside the anonymous Runnable below "this" means the Runnable, not
            // the scroll view.
            HorizontalScrollView view = this;
            // Clears isFirstScroll before starting the animator, so the animator's scrollTo calls
            // take the plain super branch; otherwise every frame would snap back to the right
            // edge. The animation runs from the current scrollX to 0 through ScrollEvaluator.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    isFirstScroll = false;
                    ValueAnimator vaAnimator = ValueAnimator.ofObject(new ScrollEvaluator(view), view.getScrollX(), 0);
                    vaAnimator.setDuration(ANIMATION_TIME).start();
                }
            };

            // Passes the horizontal offset l so the table can follow sideways scrolling.
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                if (tableLayout != null) {
                    tableLayout.onScrollXChange(l);
                }
            }

            // Gives the table this view's own width and height (r - l, b - t), the viewport the
            // table is seen through.
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                if (tableLayout != null) {
                    tableLayout.onDimensionChange(r - l, b - t);
                }
            }

            // При первом заходе "доигрываем" до конца скоролл, что бы возникла анимация скоролла и юзер понял что можно скоролить сбоку
            @Override
            public void scrollTo(int x, int y) {
                // Runs only while isFirstScroll is set and the content is wider than the viewport.
                // Example: content 1200 px wide, viewport 720 px, so the view jumps to x = 480,
                // then after ANIMATION_TIME animates back to 0, showing that the table scrolls
                // sideways.
                if (isFirstScroll && getChildAt(0).getMeasuredWidth() > getMeasuredWidth()) {
                    super.scrollTo(getChildAt(0).getMeasuredWidth() - getMeasuredWidth(), y);
                    // Repeated scrollTo calls during the first layout passes cancel the pending
                    // runnable and restart the delay, so only one bounce-back is ever queued.
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, ANIMATION_TIME);
                } else {
                    super.scrollTo(x, y);
                }
            }
        };
        hScrollView.setHorizontalScrollBarEnabled(false);
        hScrollView.setVerticalScrollBarEnabled(false);
        hScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        hScrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The vertical wrapper is the only child, which is what getChildAt(0) in scrollTo
        // measures.
        hScrollView.addView(scrollView);
        root.addView(hScrollView);
        // ПРОГРЕСС
        mProgressView = new View(getActivity());
        UIUtils.setBackground(mProgressView, new LoaderDrawable());
        root.addView(mProgressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // SPINNER
        root.addView(inflater.inflate(R.layout.layout_spinner, root, false));

        return root;
    }

    @Override
    protected int getTitleRes() {
        return R.string.compare_title;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen name on every onStart, so returning to the screen reports it again.
        Application.sendScreenName("CompareScreen");
    }

    /**
     * Called from the header's delete button after a product was removed. The overlay is shown
     * first; if the category has no compared products left, the screen is left through back
     * navigation instead of being reloaded.
     */
    public void update() {
        mProgressView.setVisibility(View.VISIBLE);
        // An empty list means the last product was just deleted; when the activity is already gone
        // nothing happens and the overlay stays visible.
        if (Database.getInst().getCompareProducts(getCategoryId()).size() <= 0) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        } else {
            reload();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tableLayout = null;
        titles = null;
    }

    @Override
    public Object doInBackground(Continuation continuation) throws Exception {
        int columnCount = 0;
        final ArrayList<DeletedProductContainer> deletedProducts = new ArrayList<>();
        final List<Product> products = new ArrayList<>();
        List<Long> ids;
        Product[] productArray = null;

        //недоступные товары перемещаем в отдельный список, их потом покажем в диалоге
        if (Const.GLOBAL_COMPARE) {
            // Compared product ids come from the interactor here, and the products with their
            // sub-info are then loaded from the database in one call.
            ids = JavaCoroutineUtils.getFromInteractorOrThrow(
                    getCompareProductsIdsInteractor,
                    new GetCompareProductsIdsInteractor.Params(getCategoryId()),
                    continuation);
            productArray = Database.getInst().getProductsWithSubInfoById(ids);
            // Sorts each product by its answer. Example: four ids, one answer null and one with an
            // error, gives two columns, one entry in deletedProducts, and a dialog told 1 of 3
            // products.
            for (int i = 0; i < productArray.length; i++) {
                Product product = productArray[i];
                ProductAnswer productAnswer = JavaCoroutineUtils.getFromInteractorOrNull(
                        getProductAnswerInteractor, new GetProductAnswerInteractor.Params(
                                product.getId()), continuation);
                // A product whose answer is null goes into neither list: it is not shown and not
                // offered for deletion.
                if (productAnswer == null) {
                    continue;
                }
                if (productAnswer.hasError()) {
                    deletedProducts.add(new DeletedProductContainer(product));
                } else {
                    products.add(product);
                }
            }
            // From here the array holds only the available products, in the order their ids were
            // returned.
            productArray = products.toArray(new Product[products.size()]);
        } else {
            // Non-global path: no availability check, so deletedProducts stays empty and no dialog
            // follows.
            Category category = DataFacade.getProductsCompareInCategory(getCategoryId());
            if (category != null) {
                productArray = category.products;
            }
            columnCount = productArray != null ? productArray.length : 0;
            for (int i = 0; i < columnCount; i++) {
                // Each entry is replaced with the full product fetched by its id, written back
                // into the array the category holds.
                productArray[i] = DataFacade.getProductById(productArray[i].id);
            }
        }


        // Only the global path can fill deletedProducts. Showing the dialog is handed to
        // Utils.runOnUi rather than done here; the total passed counts both available and
        // unavailable products.
        if (deletedProducts.size() > 0) {
            Utils.runOnUi(new Runnable() {
                @Override
                public void run() {
                    showDialog(deletedProducts, products.size() + deletedProducts.size());
                }
            });
        }

        // ВСЯКИЕ ПРОВЕРКИ
        columnCount = productArray != null ? productArray.length : 0;

        // СБОРКА СПЕЦИФИКАЦИЙ В КОЛЛЕКЦИЮ
        if (productArray != null) {
            // Specifications are keyed by block title, spec title and column index i, so later
            // lookups with (block, title, j) return product j's value, or null when that product
            // lacks the spec.
            TreeKeysCollection<Specification> values = new TreeKeysCollection<>();
            for (int i = 0; i < columnCount; i++) {
                Product product = productArray[i];
                if (product.getSpecifications() != null) {
                    for (Specification spec : product.getSpecifications()) {
                        values.put(spec.blockTitle, spec.title, i, spec);
                    }
                }
            }
            // Screen width taken from the default display's rect; it stays 0 if the fragment is
            // already detached.
            int width = 0;
            Activity activity = getActivity();
            if (activity != null) {
                Display display = activity.getWindowManager().getDefaultDisplay();
                Rect outSize = new Rect();
                display.getRectSize(outSize);
                width = outSize.right - outSize.left;
            }
            // columnCount equals the number of available products; the header and specification
            // rows add one extra column for titles.
            return new CompareDataContainer(createTableRowsSpec(productArray, values, columnCount, width), columnCount, productArray);
        }
        return null;
    }

    @Override
    protected void onResult(CompareDataContainer result) {
        mProgressView.setVisibility(View.GONE);
        if (result != null
                && result.rows != null
                && result.rows.size() > 0
                && result.columns > 0) {
            tableLayout.setAdapter(new TableAdapter(result.rows.toArray(new Row[result.rows.size()]), result.columns + 1));
        }
    }

    /**
     * СОЗДАНИЕ СПИСКА ВСЕХ ЭЛЕМЕНТОВ ТАБЛИЦЫ
     */
    private List<Row> createTableRowsSpec(final Product[] products, TreeKeysCollection<Specification> specifications, int columns, int outSizeWidth) {
        // 1 dp converted to pixels and truncated; for example density 2.0 gives 2 px and density
        // 1.5 gives 1 px.
        final int dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                Bus.getContext().getResources().getDisplayMetrics());
        List<Row> rows = new ArrayList<>();
        FragmentActivity activity = getActivity();
        // When detached, an empty list comes back, which onResult treats as nothing to show.
        if (activity == null) {
            return new ArrayList<>();
        }

        // создаем и добавляем в спицок строку с изображениями
        HeaderRow headerRow = new HeaderRow(products, outSizeWidth, this);
        // Header cells call this only after HeaderRowHolder has put its product into the clicked
        // view's tag. It always opens the product screen; only inside CompareActivity does it also
        // set an OK result with the product intent and finish that activity.
        headerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set just before the call in HeaderRowHolder.onClick, and the empty
                // cell at position 0 never reaches here because its lastProduct is null.
                Product product = (Product) v.getTag();
                // запускаем показ продукта
                MainActivity.startActivityForShowProduct(v.getContext(), product.id, product.getDisplayName());
                // готовим результат для возврата из активити сравнения
                Intent intent = MainActivity.createIntentForShowProductFromCompare(v.getContext(), product.id, product.getDisplayName());
                // сам результат устанавливается только если активити - CompareActivity
                if (getActivity() instanceof CompareActivity) {
                    CompareActivity compareActivity = (CompareActivity) getActivity();
                    compareActivity.setResult(Activity.RESULT_OK, intent);
                    compareActivity.finish();
                }
            }
        });
        // The header height is measured now, at column width, so the table knows it before laying
        // out.
        headerRow.checkHeight(activity);
        rows.add(headerRow);


        // вью для быстрых измерений
        TextView titleView = SpecificationRow.createTitleView(activity);
        // These scratch views are created once and reused to measure every row, instead of
        // building views per row; their text and images are overwritten on each measurement.
        PlusMinusTextView valueView = SpecificationRow.createValueTextView(activity);
        TextView fKeyTitle = TitleRow.createTitleView(activity);
        ImageView yesNoView = SpecificationRow.createValueImageView(activity);

        // если присутствует категория "Общие", добавляем сверху
        if (specifications.hasFirstKey("Общие")) {
            // The "Общие" block, when present, is always placed first and never marked last, so
            // its final row always keeps a divider.
            addSpecFKey("Общие",
                    specifications, fKeyTitle, rows, columns, titleView, valueView, yesNoView, dividerHeight, outSizeWidth, false);
        }

        // добавляем все остальные
        Set<String> firstKeys = specifications.firstKeyKeySet();
        // The keys are copied into an array so the index of the final block is known. Only the
        // block at the last array index gets isLast, so the trailing divider is dropped only when
        // that block is not "Общие".
        String[] firstKeysArray = new String[firstKeys.size()];
        firstKeys.toArray(firstKeysArray);
        for (int i = 0; i < firstKeysArray.length; i++) {
            if (!"Общие".equals(firstKeysArray[i])) {
                addSpecFKey(firstKeysArray[i],
                        specifications, fKeyTitle, rows, columns, titleView, valueView, yesNoView, dividerHeight, outSizeWidth, i == firstKeysArray.length - 1);
            }
        }
        return rows;
    }

    /**
     * Appends one block: a TitleRow, then one SpecificationRow per spec title with one cell per
     * column (null where a product lacks the spec), each followed by a divider. Nothing is added
     * when the block key has no second keys.
     */
    private void addSpecFKey(String key,
                             TreeKeysCollection<Specification> specifications,
                             TextView fKeyTitle,
                             List<Row> rows,
                             int columns,
                             TextView titleView,
                             PlusMinusTextView valueView,
                             ImageView yesNoView,
                             int dividerHeight,
                             int outSizeWidth,
                             boolean isLast) {
        Set<String> secondKeys = specifications.secondKeyKeySet(key);
        if (secondKeys != null) {
            TitleRow titleRow = new TitleRow(key);
            titleRow.checkHeight(fKeyTitle);
            rows.add(titleRow);

            int size = secondKeys.size();
            int i = 0;
            for (String title : secondKeys) {
                SpecificationRow specificationRow
                        = new SpecificationRow(outSizeWidth, columns);
                specificationRow.setTitle(title);
                // Stays true only while every value seen is null or yes/no text. Example: values
                // [yes/no text, null, yes/no text] keeps it true; any other text makes it false. A
                // row where all values are null also counts as yes/no.
                boolean hasYesNo = true;
                for (int j = 0; j < columns; j++) {
                    Specification specification = specifications.get(key, title, j);
                    String value = null;
                    if (specification != null) {
                        value = specification.value;
                    }
                    // Cells are added in column order even when null, so position - 1 in getView
                    // maps to the right product.
                    hasYesNo = hasYesNo && (value == null || TextUtils.isYesNoText(value));
                    specificationRow.addSpecification(specification);
                }
                // The row is measured with the image view when every cell shows a yes/no icon, and
                // with the text view otherwise.
                if (hasYesNo) {
                    specificationRow.checkHeight(getActivity(), titleView, yesNoView);
                } else {
                    specificationRow.checkHeight(getActivity(), titleView, valueView);
                }
                rows.add(specificationRow);
                // разделитель
                if (!isLast || i < size - 1) {
                    DividerRow dividerRow = new DividerRow();
                    dividerRow.setHeight(dividerHeight);
                    rows.add(dividerRow);
                }
                i++;
            }
        }
    }

    /**
     * Lets the user review unavailable products. On close, each one is removed from local data,
     * and the screen is left only when nothing available remains.
     */
    private void showDialog(final ArrayList<DeletedProductContainer> products,
                            final int totalProducts) {
        // The dialog is posted from background work, so the fragment's view may already be gone;
        // then nothing is shown.
        if (getView() == null) {
            return;
        }
        FragmentProductDialog dialog = FragmentProductDialog.getInstance(products, totalProducts);
        dialog.setOnProductDialogListener(new FragmentProductDialog.OnProductDialogListener() {
            @Override
            public void onClose(boolean action) {
                // удаление недоступных продуктов
                DeletedProductContainer container;
                // Favourites are sent to the server once per removed product, inside the loop.
                for (int i = 0; i < products.size(); i++) {
                    container = products.get(i);
                    if (container.isProduct()) {
                        DataFacade.removeProduct(
                                container.getProduct().id,
                                container.getProduct().mainCategoryId);
                        Utils.sendFavouritesToServer(getActivity(), true);
                    }
                }

                // Example: 3 products in total with 1 unavailable stays on the screen; 2 in total
                // with 2 unavailable goes back.
                if (totalProducts > products.size()) {
                    return;
                }
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.onBackPressed();
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Shows plus and minus values as an icon drawn in the top-left padding corner instead of text;
     * any other value is shown as ordinary text.
     */
    private static class PlusMinusTextView extends TextView {

        private Drawable drawable = null;
        /**
         * Icon side in pixels, from spec_plus_minus_size, used for both width and height.
         */
        private final int drSize;

        private PlusMinusTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
            drSize = context.getResources().getDimensionPixelSize(R.dimen.spec_plus_minus_size);
        }

        /**
         * The text is cleared when an icon is chosen, and drawable reset to null for ordinary
         * text, so a view reused for another value never shows both.
         */
        public void setTextValue(CharSequence value) {
            if (Utils.textIsPlus(value)) {
                setText(null);
                drawable = getResources().getDrawable(R.drawable.spec_plus);
            } else if (Utils.textIsMinus(value)) {
                setText(null);
                drawable = getResources().getDrawable(R.drawable.spec_minus);
            } else {
                setText(value);
                drawable = null;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (drawable != null) {
                drawable.setBounds(getPaddingLeft(),
                        getPaddingTop(),
                        getPaddingLeft() + drSize,
                        getPaddingTop() + drSize);
                drawable.draw(canvas);
            }
        }
    }

    /**
     * Used only for its side effect: each animation frame scrolls the view to the interpolated x
     * and returns the actual scroll position.
     */
    private static class ScrollEvaluator implements TypeEvaluator<Integer> {

        private final View view;

        private ScrollEvaluator(View view) {
            this.view = view;
        }

        @Override
        public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
            // Linear interpolation; example: start 480, end 0, fraction 0.25 gives (0 - 480) *
            // 0.25 + 480 = 360.
            view.scrollTo((int) ((endValue - startValue)
                    * fraction + startValue), 0);
            return view.getScrollX();
        }
    }

    /**
     * Single-cell row showing a block title; its view type is TITLE_BLOCK.
     */
    public static class TitleRow extends Row {

        private final String title;

        public TitleRow(String title) {
            this.title = title;
        }

        @Override
        public View getView(int position, LayoutInflater inflater, View convertView, ViewGroup parent) {
            TextView titleView = (TextView) (convertView == null
                    ? createTitleView(inflater.getContext()) : convertView);
            titleView.setText(title);
            return titleView;
        }

        /**
         * Builds the block title view. Minimum and maximum height are both compare_title_height,
         * so the strip keeps that height whatever the text.
         */
        public static TextView createTitleView(Context context) {
            TextView titleView = new TextView(context);
            int horizontalPadding = context.getResources().getDimensionPixelSize(
                    R.dimen.activity_horizontal_margin);
            int textSize = context.getResources().getDimensionPixelSize(R.dimen.compare_main_text_size);
            int height = context.getResources().getDimensionPixelSize(R.dimen.compare_title_height);
            titleView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height));
            titleView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setMinHeight(height);
            titleView.setMaxHeight(height);
            titleView.setTypeface(TypefaceCache.getTypeface(context, "Roboto-Regular.ttf"));
            titleView.setTextColor(context.getResources().getColor(R.color.compare_gray_text));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            return titleView;
        }

        /**
         * Measures the shared title view at the Row screen width with unbounded height and stores
         * the result as the row height; because of the equal min and max height, the result is the
         * fixed title height.
         */
        public void checkHeight(TextView titleView) {
            int widthMS = View.MeasureSpec.makeMeasureSpec(getScreenWidth(), View.MeasureSpec.EXACTLY);
            int heightMS = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            titleView.setText(title);
            titleView.measure(widthMS, heightMS);
            setHeight(titleView.getMeasuredHeight());
        }

        @Override
        public int getSize() {
            return 1;
        }

        @Override
        public int getViewType(int position) {
            return ROW_TYPE_TITLE_BLOCK;
        }
    }

    /**
     * Plain view filled with menu_divider_color; its thickness comes from the setHeight call in
     * addSpecFKey.
     */
    public static class DividerRow extends Row {

        @Override
        public View getView(int position, LayoutInflater inflater, View convertView, ViewGroup parent) {
            View result = convertView;
            if (result == null) {
                result = new View(inflater.getContext());
                result.setBackgroundResource(R.color.menu_divider_color);
            }
            return result;
        }

        @Override
        public int getSize() {
            return 1;
        }

        @Override
        public int getViewType(int position) {
            return ROW_TYPE_DIVIDER;
        }
    }

    /**
     * First table row: cell 0 is an empty cell with the recommended-price label, and cell i shows
     * products[i - 1].
     */
    public static class HeaderRow extends Row {

        private final Product[] products;
        private View.OnClickListener onClickListener;
        final FragmentCompare fragmentCompare;

        public HeaderRow(Product[] products, int outSizeWidth,  FragmentCompare fragmentCompare) {
            this.products = products;
            this.fragmentCompare = fragmentCompare;
            setScreenWidth(outSizeWidth);
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        @Override
        public int getSize() {
            // One cell per product plus the leading empty cell.
            return products.length + 1;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, LayoutInflater inflater, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = createHeaderView(inflater.getContext(),  parent, fragmentCompare);
            }
            HeaderRowHolder holder = (HeaderRowHolder) convertView.getTag();
            // Position 0 maps to a null product, which fill turns into the label-only cell.
            Product product = position == 0 ? null : products[position - 1];
            holder.fill(product, onClickListener);
            return convertView;
        }

        @Override
        public int getViewType(int position) {
            return ROW_TYPE_HEADER;
        }

        /**
         * The holder is stored in the view's tag so getView can reuse it with a recycled
         * convertView.
         */
        public static View createHeaderView(Context context, ViewGroup parent, FragmentCompare fragmentCompare) {
            ViewGroup result = (ViewGroup) LayoutInflater.from(context)
                    .inflate(R.layout.layout_compare_image_title, parent, false);
            result.setTag(new HeaderRowHolder(result, fragmentCompare));
            return result;
        }

        /**
         * Measures a throwaway header view at one column's width. Example: screen 1080 px with 3
         * visible columns gives 360 px. AT_MOST with a huge size lets the height wrap its content.
         */
        public void checkHeight(Context context) {
            int widthMS = View.MeasureSpec.makeMeasureSpec(getScreenWidth()
                    / TableView.getVisibleColumns(products.length), View.MeasureSpec.EXACTLY);
            int heightMS = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, View.MeasureSpec.AT_MOST);
            // Inflated with a null parent, which leaves no layout params, so wrap-content params
            // are set before measuring.
            View view = createHeaderView(context, null,  fragmentCompare);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(widthMS, heightMS);
            setHeight(view.getMeasuredHeight());
        }

        /**
         * Binds one header cell's views and handles both delete-button and whole-cell clicks,
         * acting on the product passed to the latest fill.
         */
        public static class HeaderRowHolder implements View.OnClickListener {

            ViewGroup vg;
            AsyncImageView imageView;
            TextView textView;
            private TextView recommendPriceLabel;
            private TextView recommendPrice;
            private TextView rub;
            private View.OnClickListener onClickListener;
            /**
             * Null for the empty first cell, which makes every click on it a no-op.
             */
            Product lastProduct = null;
            View deleteButton;
            FragmentCompare fragmentCompare;

            public HeaderRowHolder(ViewGroup vg, FragmentCompare fragmentCompare) {
                this.vg = vg;
                imageView = vg.findViewById(R.id.title_image);
                textView = vg.findViewById(R.id.title_text);
                deleteButton = vg.findViewById(R.id.delete_button);
                this.fragmentCompare = fragmentCompare;
                recommendPriceLabel = vg.findViewById(R.id.recommended_price_label);
                recommendPrice = vg.findViewById(R.id.recommended_price);
                rub = vg.findViewById(R.id.rub);
            }

            /**
             * For the empty cell, image, name and delete button become invisible and only the
             * recommended-price label shows. For product cells the label is gone, and price and
             * currency show only when hasProductPrice is true. Listeners are set again on every
             * fill.
             */
            public void fill(Product product,
                             View.OnClickListener onClickListener) {
                lastProduct = product;
                this.onClickListener = onClickListener;

                imageView.setVisibility(
                        product == null ? View.INVISIBLE : View.VISIBLE);
                textView.setVisibility(
                        product == null ? View.INVISIBLE : View.VISIBLE);
                deleteButton.setVisibility(product == null ? View.INVISIBLE : View.VISIBLE);

                deleteButton.setOnClickListener(this);
                vg.setOnClickListener(this);
                if (product != null) {
                    imageView.setUrl(ImageUrlUtils.createProductCompareUrl(product.getUrl()));
                    textView.setText(product.getText());
                }
                recommendPriceLabel.setVisibility(product == null ? View.VISIBLE : View.GONE);
                recommendPrice.setText(product == null ? null : product.price);
                recommendPrice.setVisibility(product == null || !product.hasProductPrice() ? View.INVISIBLE : View.VISIBLE);
                rub.setVisibility(product == null || !product.hasProductPrice() ? View.INVISIBLE : View.VISIBLE);
            }

            /**
             * The delete button removes the product from the compare set by category and id, then
             * asks the fragment to reload or leave. Any other click on a product cell puts the
             * product into the view's tag and forwards it to the listener from
             * createTableRowsSpec.
             */
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.delete_button
                        && lastProduct != null
                        && fragmentCompare != null) {
                    Database.getInst().removeCompare(lastProduct.mainCategoryId, lastProduct.id);
                    fragmentCompare.update();
                } else if (lastProduct != null) {
                    if (onClickListener == null) {
                        return;
                    }
                    // The fragment's listener reads the product back from this tag.
                    v.setTag(lastProduct);
                    onClickListener.onClick(v);
                }
            }
        }
    }

    /**
     * One row per spec title: cell 0 holds the title and cells 1..n hold each product's value, in
     * column order, with null allowed. Its height is the largest measured cell.
     */
    @SuppressWarnings("deprecation")
    public static class SpecificationRow extends Row {

        private final int productsCount;
        private final List<Specification> specifications;
        private String title;

        public SpecificationRow(int outSizeWidth, int productCount) {
            this.specifications = new ArrayList<>();
            productsCount = productCount;
            setScreenWidth(outSizeWidth);
        }

        public void addSpecification(Specification specification) {
            specifications.add(specification);
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public int getSize() {
            // Value cells plus the title cell.
            return specifications.size() + 1;
        }

        @Override
        public View getView(int position, LayoutInflater inflater, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                // Each cell is a FrameLayout whose tag holds a ViewHolder owning one title, one
                // text and one image view; exactly one of these is kept as the frame's child.
                convertView = new FrameLayout(inflater.getContext());
                vh = new ViewHolder(inflater.getContext());
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            FrameLayout v = (FrameLayout) convertView;
            // Reset on every bind so a recycled cell always has a white background.
            v.setBackgroundColor(Color.WHITE);
            if (position == 0) {
                if (v.getChildCount() == 0) {
                    vh.textView.setText(title);
                    v.addView(vh.textView);
                } else {
                    ((TextView) v.getChildAt(0)).setText(title);
                }
            } else {
                Specification specification = specifications.get(position - 1);
                String value = null;
                if (specification != null) {
                    value = specification.value;
                }
                // Decides per cell whether the value shows as a yes/no icon or as text; the
                // row-level measurement uses all cells together instead.
                boolean hasYesNo = TextUtils.isYesNoText(value);
                if (v.getChildCount() == 0) {
                    v.addView(vh.createChildView(value, hasYesNo));
                } else {
                    View child = v.getChildAt(0);
                    // Four cases: an image already showing a yes/no value only changes its icon;
                    // an image turns into text by swapping the child; text turns into an image by
                    // swapping the child; otherwise the existing text view is updated in place.
                    if (child instanceof ImageView && hasYesNo) {
                        ((ImageView) child).setImageResource(
                                TextUtils.isYesValue(value)
                                        ? R.drawable.ic_yes
                                        : R.drawable.ic_no);
                    } else if (child instanceof ImageView && !hasYesNo) {
                        // The holder reuses the same view objects, and a view can have only one
                        // parent, so the frame is emptied before a holder view is added again.
                        v.removeAllViews();
                        v.addView(vh.createChildView(value, hasYesNo));
                    } else if (child instanceof TextView && hasYesNo) {
                        v.removeAllViews();
                        v.addView(vh.createChildView(value, hasYesNo));
                    } else {
                        ((PlusMinusTextView) v.getChildAt(0)).setTextValue(value);
                    }
                }
            }
            return convertView;
        }

        @Override
        public int getViewType(int position) {
            return position == 0 ? ROW_TYPE_TITLE : ROW_TYPE_VALUE;
        }

        /**
         * Text variant used when at least one value is not yes/no. Width is one column minus both
         * margins; example: 1080 / 3 - 2 * 16 = 328 px. The height only grows (max with the
         * current height) and null cells are skipped.
         */
        public void checkHeight(Context context,
                                TextView titleView,
                                PlusMinusTextView valueView) {
            int horizontalPadding = context.getResources().getDimensionPixelSize(
                    R.dimen.activity_horizontal_margin);
            int widthMS = View.MeasureSpec.makeMeasureSpec(getScreenWidth()
                    / TableView.getVisibleColumns(productsCount) - horizontalPadding * 2, View.MeasureSpec.EXACTLY);
            int heightMS = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            titleView.setText(title);
            titleView.measure(widthMS, heightMS);
            setHeight(Math.max(getHeight(), titleView.getMeasuredHeight()));
            for (Specification specification : specifications) {
                if (specification == null) { continue; }
               valueView.setTextValue(specification.value);
               valueView.measure(widthMS, heightMS);
               setHeight(Math.max(getHeight(),
                       valueView.getMeasuredHeight()));
            }
        }

        /**
         * Image variant for rows whose values are all yes/no or null: same width rule, measuring
         * the yes or no icon for each non-null value.
         */
        public void checkHeight(Context context,
                                TextView titleView,
                                ImageView valueView) {
            int horizontalPadding = context.getResources().getDimensionPixelSize(
                    R.dimen.activity_horizontal_margin);
            int widthMS = View.MeasureSpec.makeMeasureSpec(getScreenWidth()
                    / TableView.getVisibleColumns(productsCount) - horizontalPadding * 2, View.MeasureSpec.EXACTLY);
            int heightMS = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            titleView.setText(title);
            titleView.measure(widthMS, heightMS);
            setHeight(Math.max(getHeight(), titleView.getMeasuredHeight()));
            for (Specification specification : specifications) {
                if (specification == null) { continue; }
                valueView.setImageResource(
                        TextUtils.isYesValue(specification.value)
                                ? R.drawable.ic_yes
                                : R.drawable.ic_no);
                valueView.measure(widthMS, heightMS);
                setHeight(Math.max(getHeight(), valueView.getMeasuredHeight()));
            }
        }

        /**
         * Title cell text: horizontal margins on both sides, vertical padding, and dark compare
         * text.
         */
        public static TextView createTitleView(Context context) {
            TextView result = new TextView(context);
            int horizontalPadding = context.getResources().getDimensionPixelSize(
                    R.dimen.activity_horizontal_margin);
            int verticalPadding = context.getResources().getDimensionPixelSize(
                    R.dimen.activity_vertical_margin);
            int textSize = context.getResources().getDimensionPixelSize(R.dimen.compare_main_text_size);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(horizontalPadding, 0, horizontalPadding, 0);
            result.setLayoutParams(layoutParams);
            result.setPadding(0, verticalPadding, 0, verticalPadding);
            result.setTypeface(TypefaceCache.getTypeface(context, "Roboto-Regular.ttf"));
            result.setTextColor(context.getResources().getColor(R.color.compare_black_text));
            result.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Leaves out the extra font spacing above and below, so the measured height is just
            // the padding plus the text lines.
            result.setIncludeFontPadding(false);
            return result;
        }

        /**
         * Same sizing as the title view, but with text centred horizontally and the view centred
         * vertically in its frame.
         */
        public static PlusMinusTextView createValueTextView(Context context) {
            PlusMinusTextView result = new PlusMinusTextView(context, null);
            int horizontalPadding = context.getResources().getDimensionPixelSize(
                    R.dimen.activity_horizontal_margin);
            int verticalPadding = context.getResources().getDimensionPixelSize(
                    R.dimen.activity_vertical_margin);
            int textSize = context.getResources().getDimensionPixelSize(R.dimen.compare_main_text_size);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
            layoutParams.setMargins(horizontalPadding, 0, horizontalPadding, 0);
            result.setLayoutParams(layoutParams);
            result.setPadding(0, verticalPadding, 0, verticalPadding);
            result.setGravity(Gravity.CENTER_HORIZONTAL);
            result.setTypeface(TypefaceCache.getTypeface(context, "Roboto-Regular.ttf"));
            result.setTextColor(context.getResources().getColor(R.color.compare_black_text));
            result.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            result.setIncludeFontPadding(false);
            return result;
        }

        /**
         * Yes/no icon view centred in its frame, with its own vertical padding from
         * compare_yes_no_vertical_margin.
         */
        public static ImageView createValueImageView(Context context) {
            ImageView result = new ImageView(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            result.setLayoutParams(layoutParams);
            int verticalPadding = context.getResources().getDimensionPixelSize(
                    R.dimen.compare_yes_no_vertical_margin);
            result.setPadding(0, verticalPadding, 0, verticalPadding);
            return result;
        }

        /**
         * Created once per cell frame; its three views are reused across rebinds rather than
         * rebuilt.
         */
        private static class ViewHolder {

            TextView textView;
            PlusMinusTextView plusMinusTextView;
            ImageView imageView;

            public ViewHolder(Context context) {
                textView = SpecificationRow.createTitleView(context);
                plusMinusTextView = SpecificationRow.createValueTextView(context);
                imageView = createValueImageView(context);
            }

            /**
             * Sets the yes or no icon, or the text value, on the holder's own view and returns
             * that view for the frame to add.
             */
            public View createChildView(String value, boolean hasYesNo) {
                if (hasYesNo) {
                    imageView.setImageResource(
                            TextUtils.isYesValue(value)
                                    ? R.drawable.ic_yes
                                    : R.drawable.ic_no);
                    return imageView;
                } else {
                    plusMinusTextView.setTextValue(value);
                    return plusMinusTextView;
                }
            }
        }
    }
}
