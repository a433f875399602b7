/*
 * Shows one catalog product's details in a list fragment, with tabs, a pinned price bar that
 * slides in and out, color switching, and favourite and compare actions. create builds the
 * arguments bundle. onCreate and onCreateView set up one or two adapters and the footer, and on
 * the single-list layout they also add the scroll listener that moves the pinned price bar.
 * onViewCreated builds a ProductInfoViewModel, starts a load and observes its state; each result
 * goes through onResult, which copies the container's items into fields and calls uiUpdate to fill
 * the adapters for the selected tab. The arguments bundle also serves as lasting state: onPause
 * writes scroll positions, the bar's translation and connectivity into it, and uiUpdate, onResume
 * and onCreateView read them back.
 */
package ru.jalbetor.catalog.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidbus.core.Bus;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.coroutines.Continuation;

import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.Application;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.commons.ReceiverConnectivity;
import ru.jalbetor.catalog.container.DeletedProductContainer;
import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.fragments.product.ProductInfoViewModel;
import ru.jalbetor.catalog.interactors.GetCompareProductsIdsInteractor;
import ru.jalbetor.catalog.interactors.GetCompareProductsIdsInteractorImpl;
import ru.jalbetor.catalog.interactors.GetProductAnswerInteractor;
import ru.jalbetor.catalog.interactors.GetProductNewsInteractor;
import ru.jalbetor.catalog.interactors.GetProductNewsInteractorImpl;
import ru.jalbetor.catalog.interactors.GetProductReviewsInteractor;
import ru.jalbetor.catalog.interactors.GetProductReviewsInteractorImpl;
import ru.jalbetor.catalog.listitems.FeatureObserver;
import ru.jalbetor.catalog.listitems.ItemColorSelector;
import ru.jalbetor.catalog.listitems.ItemGallery;
import ru.jalbetor.catalog.listitems.ItemHorizontalScroll;
import ru.jalbetor.catalog.listitems.ItemMenu;
import ru.jalbetor.catalog.listitems.ItemName;
import ru.jalbetor.catalog.listitems.ItemNews;
import ru.jalbetor.catalog.listitems.ItemSwitch;
import ru.jalbetor.catalog.listitems.OnColorSelectListener;
import ru.jalbetor.catalog.listitems.OnColorSwitchListener;
import ru.jalbetor.catalog.listitems.ShowListAdapter;
import ru.jalbetor.catalog.listitems.ShowListItem;
import ru.jalbetor.catalog.model.Color;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.model.UserManager;
import ru.jalbetor.catalog.model.VersionInfo;
import ru.jalbetor.catalog.model.sfiles.SfArticle;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.utils.ProductInfoContainer;
import ru.jalbetor.catalog.utils.Semaphore;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.utils.VersionInfoManager;

/**
 * Acts as the click, tab-switch, color-select, color-switch, version-info and list-item listener
 * for the items it builds, so all of those callbacks arrive in this one class.
 */
public class FragmentProductInfo extends BaseListFragment<ProductInfoContainer> implements View.OnClickListener,
    ItemSwitch.UiUpdate, OnColorSelectListener, OnColorSwitchListener, VersionInfoManager.VersionInfoListener, AdapterView.OnItemClickListener {

    public static final String COMMONS = "\u041e\u0431\u0449\u0438\u0435";
    /**
     * Keys into the arguments bundle or the saved instance state; most of them are written by
     * onPause, uiUpdate or onSaveInstanceState and read back when the fragment returns.
     */
    private static final String KEY_PRODUCT_ID = "key_product_info";
    private static final String KEY_PRODUCT_NAME = "key_product_name";
    private static final String KEY_IS_LAST_IN_FAVOURITE = "key_is_last_in_favourite";
    private static final String KEY_PINNED_PRICE_TRANSLATION = "key_pinned_price_translation";
    private static final String KEY_INDEX_RELATED_ARTICLES = "key_index_related_articles";
    private static final String KEY_OFFSET_RELATED_ARTICLES = "key_offset_related_articles";
    private static final String KEY_INDEX_RELATED_PRODUCTS = "key_index_related_products";
    private static final String KEY_OFFSET_RELATED_PRODUCTS = "key_offset_related_products";
    private static final String KEY_TAB = "key_tab";
    private static final String KEY_CATEGORY_ID = "key_category_id";
    private static final String KEY_CATEGORY_NAME = "key_category_name";
    private static final String KEY_MODEL_CODE = "model_code";
    private static final String KEY_IS_TABLET_IN_LANDSCAPE = "key_is_tablet_in_landscape";
    private static final String KEY_ACTIVE_COLOR = "key_active_color";
    private static final String KEY_WAS_INTERNET_AVAILABLE = "key_was_internet_available";
    private static final String KEY_CURRENT_PAGE = "key_current_page";
    /**
     * Keeps price-bar animations in order: animatePriceContainer does its work inside acquire, and
     * every path through that work calls release, either at once or when the animator ends.
     */
    private final Semaphore semaphore = new Semaphore();
    /**
     * When the fragment pauses, each observer is told onPause and the list is then cleared.
     */
    private final List<FeatureObserver> featureObservers = new ArrayList<>();
    private final List<Product.Review.Content> productReviewsArray = new ArrayList<>();
    private LinearLayout footerView;
    private ItemSwitch itemSwitch;
    private ItemMenu itemMenu;
    private ItemName itemPrice;
    private ItemHorizontalScroll<SfArticle> itemRelatedArticles;
    private ItemHorizontalScroll<Product> itemBundledProducts;
    private FrameLayout loaderView;
    /**
     * Second adapter, created only on a tablet in landscape. When it is present, uiUpdate splits
     * the items between the two lists and onCreateView puts the footer under the second list.
     */
    private ShowListAdapter showListAdapterR;
    private ItemGallery itemGallery;
    /**
     * Stays -1 until a gallery page is read or restored; getCurrentPageOfGallery refreshes it from
     * the gallery whenever a gallery exists.
     */
    public int currentPage = -1;

    /**
     * Built in onCreateView and used by onViewCreated, reload and onColorSwitched, so those calls
     * need the view to have been created first.
     */
    ProductInfoViewModel testViewModel;

    private Product product = null;
    /**
     * Latest result from the view model. It starts as an empty container so that uiUpdate has
     * something to read before the first load.
     */
    private ProductInfoContainer container = new ProductInfoContainer();

    private Color activeColor = null;

    private List<ItemColorSelector> colorSelectorArray = new ArrayList<>();

    /**
     * Resolved through Koin on the first getValue call, which happens in onCreateView.
     */
    Lazy<GetProductAnswerInteractor> getProductAnswerInteractor =
            KoinJavaComponent.inject(GetProductAnswerInteractor.class);

    GetCompareProductsIdsInteractor getCompareProductsIdsInteractor = new GetCompareProductsIdsInteractorImpl();

    GetProductReviewsInteractor getProductReviewsInteractor = new GetProductReviewsInteractorImpl();

    GetProductNewsInteractor getProductNewsInteractor = new GetProductNewsInteractorImpl();

    /**
     * Short form without a category: it passes -1 and null, which the full create treats as no
     * category and leaves out of the bundle.
     */
    public static BaseFragment<ProductInfoContainer> create(long id, String productName, String modelCode, boolean lastInFavourite, int fragmentBack) {
        Application.fakeFragmentStack = fragmentBack;
        return create(id, productName, modelCode, lastInFavourite, fragmentBack, -1, null);
    }

    /**
     * The fragment-back value is stored only when it is non-zero. Category id and name are stored
     * together whenever either one is given: categoryId 5 with a null name stores both, while -1
     * with null stores neither.
     */
    public static BaseFragment<ProductInfoContainer> create(long id, String productName, String modelCode, boolean lastInFavourite, int fragmentBack, long categoryId, String categoryName) {
        Application.fakeFragmentStack = fragmentBack;
        Bundle b = new Bundle();
        b.putLong(KEY_PRODUCT_ID, id);
        b.putString(KEY_PRODUCT_NAME, productName);
        b.putString(KEY_MODEL_CODE, modelCode);
        b.putBoolean(KEY_IS_LAST_IN_FAVOURITE, lastInFavourite);
        if (fragmentBack != 0) {
            b.putInt("key_fragment_back", fragmentBack);
        }
        if (categoryId != -1 || categoryName != null) {
            b.putLong(KEY_CATEGORY_ID, categoryId);
            b.putString(KEY_CATEGORY_NAME, categoryName);
        }

        BaseFragment<ProductInfoContainer> result = new FragmentProductInfo();
        result.setArguments(b);

        return result;
    }

    /**
     * Bus handler for result 101. It acts only when the event concerns this product and is a
     * favourite or compare change. It rereads both flags from Database, then refreshes the price
     * button, the menu and the adapters. Before the first load, product is still null and it
     * returns early.
     */
    @Bus.EventTakerResult(101)
    public final void updatePublic(Bus.BusEvent e) {
        if(Utils.isThisProduct(getProductId(), e) && Utils.isFavCompareChange(e)) {
            if (product == null) return;

            product.isInFavourite = Database.getInst().getFavouriteCache().contains(product.getId());
            product.isCompare = Database.getInst().getCompareProducts(product.mainCategoryId).contains(product.id);

            if (itemPrice != null) {
                updatePriceContainerButtonState();
                updateItemsInList();
            }

            if (itemMenu != null) {
                itemMenu.setInCompare(product.isCompare);
                itemMenu.setInFavourite(product.isInFavourite);
                updateItemsInList();
            }
        }
    }

    /**
     * Rebuilds the visible state from product, the arguments and the container. It refreshes the
     * favourite flag and the title, restores the horizontal scroll positions saved by onPause, and
     * then picks the item list for the selected tab.
     */
    @Override
    public void uiUpdate() {
        ProductInfoContainer container = this.container;
        Bundle b = getArguments();

        if (product != null) {
            product.isInFavourite = Database.getInst().getFavouriteCache().contains(product.getId());

            if (itemMenu != null) {
                itemMenu.setInFavourite(product.isInFavourite);
            }

            // Writing the loaded product here makes getProductId, getProductName and getModelCode
            // follow it. After a color switch it can be a different product from the one passed to
            // create.
            b.putLong(KEY_PRODUCT_ID, product.id);
            b.putString(KEY_PRODUCT_NAME, product.getText());
            b.putString(KEY_MODEL_CODE, product.modelCode);
            Activity activity = getActivity();
            if (activity != null) {
                activity.invalidateOptionsMenu();
                // The title changes only while the fragment is resumed, so an update that arrives
                // in the background does not retitle the activity.
                if (isResumed()) {
                    activity.setTitle(product.getText());
                }
            }
        }

        // Index and offset default to 0, so before the first onPause both scrolls start at their
        // beginning.
        if (itemRelatedArticles != null) {
            itemRelatedArticles.setIndex(b.getInt(KEY_INDEX_RELATED_ARTICLES, 0));
            itemRelatedArticles.setOffset(b.getInt(KEY_OFFSET_RELATED_ARTICLES, 0));
        }
        if (itemBundledProducts != null) {
            itemBundledProducts.setIndex(b.getInt(KEY_INDEX_RELATED_PRODUCTS, 0));
            itemBundledProducts.setOffset(b.getInt(KEY_OFFSET_RELATED_PRODUCTS, 0));
        }
        if (showListAdapter != null && container != null) {
            List<ShowListItem> items = null;
            switch (itemSwitch.getSelectedTab()) {
                case Description:
                    items = container.itemsFeatures;
                    clearFooterView();
                    break;
                case Characters:
                    items = container.itemsSpec;
                    clearFooterView();
                    break;
                case Reviews:
                    items = container.itemsReviews;
                    if (container.productAnswer != null && container.productAnswer.reviews != null) {
                        // The footer gets top padding when there are no reviews or none left to
                        // load; otherwise it gets only bottom padding.
                        fillFooterView(container.productAnswer.reviews.getContent().length == 0 || container.productAnswer.reviews.getRestReviewsNumber() == 0);
                    } else {
                        clearFooterView();
                    }
                    break;
                case Offers:
                    items = container.itemsOffers;
                    clearFooterView();
                    break;
            }
            if (items != null) {
                if (showListAdapterR != null) {
                    // The split falls just after the last ItemMenu. For example, [gallery, name,
                    // menu, spec1, spec2] gives divider 3, so the first list shows three items and
                    // the second shows two. The list must contain an ItemMenu: with none, divider
                    // stays -1 and subList(0, -1) throws IndexOutOfBoundsException.
                    int divider = -1;
                    for (ShowListItem i : items) {
                        if (i instanceof ItemMenu) {
                            divider = items.indexOf(i) + 1;
                        }
                    }
                    // The sublists are copied, so the adapters never hold views backed by the
                    // container's own lists.
                    showListAdapter.setData(new ArrayList<>(items.subList(0, divider)), true);
                    showListAdapterR.setData(new ArrayList<>(items.subList(divider, items.size())), true);
                }
                else {
                    showListAdapter.setData(new ArrayList<>(items), true);
                }
            }
        }
    }

    /**
     * A true argument adds top padding equal to activity_vertical_margin; bottom padding of the
     * same size is always set.
     */
    private void fillFooterView(boolean b) {
        int padding = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        footerView.setPadding(0, b ? padding : 0, 0, padding);
    }

    /**
     * Removing the children also makes the scroll listener's footer check see zero children, so
     * the price bar may show.
     */
    private void clearFooterView() {
        footerView.setPadding(0, 0, 0, 0);
        footerView.removeAllViews();
    }

    /**
     * Registered only between onResume and onPause, so only version loads during that time cause a
     * redraw.
     */
    @Override
    public void onVersionsLoad(VersionInfo info) {
        uiUpdate();
    }

    private void updateItemsInList() {
        showListAdapter.notifyDataSetChanged();
        if (showListAdapterR != null)
            showListAdapterR.notifyDataSetChanged();
    }

    /**
     * Needs arguments set through create; returns 0 when the key is absent.
     */
    private long getProductId() {
        return getArguments().getLong(KEY_PRODUCT_ID, 0L);
    }

    private String getProductName() {
        return getArguments().getString(KEY_PRODUCT_NAME);
    }

    private boolean isLastInFavourite() {
        return getArguments().getBoolean(KEY_IS_LAST_IN_FAVOURITE);
    }

    /**
     * True exactly when the fragment was created with lastInFavourite set.
     */
    public boolean isNeedShowCategoryScreen() {
        return isLastInFavourite();
    }

    public long getProductMainCategoryId() {
        if (product == null) return 0;
        else return product.mainCategoryId;
    }

    /**
     * A stored 0 counts as missing and falls back to the product's main category. A -1 stored by
     * create, alongside a category name, is returned as it is.
     */
    public long getCategoryId() {
        Bundle args = getArguments();
        if (null == args) {
            return product != null ? product.mainCategoryId : 0;
        } else {
            long result = getArguments().getLong(KEY_CATEGORY_ID, 0L);
            if (result == 0) {
                result = product != null ? product.mainCategoryId : 0;
            }
            return result;
        }
    }

    /**
     * Same fallback as getCategoryId: the argument's value first, then the loaded product's main
     * category name, then null.
     */
    public String getCategoryName() {
        Bundle args = getArguments();
        if (null == args) {
            return product != null ? product.mainCategoryName : null;
        } else {
            String result = getArguments().getString(KEY_CATEGORY_NAME, null);
            if (result == null) {
                result = product != null ? product.mainCategoryName : null;
            }
            return result;
        }
    }

    /**
     * The argument's model code first, then the loaded product's; uiUpdate overwrites the argument
     * after each result.
     */
    public String getModelCode() {
        Bundle args = getArguments();
        if (args == null) {
            return product != null ? product.modelCode : null;
        } else {
            String result = getArguments().getString(KEY_MODEL_CODE, null);
            if (result == null) {
                result = product != null ? product.modelCode : null;
            }
            return result;
        }
    }

    @Override
    protected String getTitle() {
        return getProductName();
    }

    /**
     * On tablets this compares the current orientation with the one recorded in the arguments. A
     * change flips the activity's back-stack flag, and the new orientation is then recorded. On
     * the first call the default equals the current orientation, so nothing flips.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainActivity mainActivity = (MainActivity) getActivity();

        Bundle args = getArguments();
        if (Utils.isTablet()) {
            boolean currIsLand = Utils.isLand();
            boolean lastIsLand = args.getBoolean(KEY_IS_TABLET_IN_LANDSCAPE, currIsLand);
            if (currIsLand ^ lastIsLand) {
                mainActivity.setBackStackInWrongState(!mainActivity.isBackStackInWrongState());
            }
            args.putBoolean(KEY_IS_TABLET_IN_LANDSCAPE, currIsLand);
        }


        itemSwitch = new ItemSwitch(this, savedInstanceState != null ? (ItemSwitch.Tab) savedInstanceState.getSerializable(KEY_TAB) : ItemSwitch.Tab.Description);
        itemSwitch.setSelectedTab(ItemSwitch.Tab.Characters);

        // Without saved state, currentPage keeps its initial -1.
        currentPage = savedInstanceState != null ? savedInstanceState.getInt(KEY_CURRENT_PAGE,0) : currentPage;
        activeColor = savedInstanceState != null ? (Color)savedInstanceState.getSerializable(KEY_ACTIVE_COLOR) : null;

        // Whether a second list exists is decided here, from the device state at creation time;
        // onCreateView and uiUpdate both branch on it.
        showListAdapterR = (Utils.isTablet() && Utils.isLand()) ? new ShowListAdapter(LayoutInflater.from(mainActivity), new ArrayList<>()) : null;
    }

    /**
     * Clears the activity's selected menu, registers for version updates and refreshes the
     * adapters if they exist.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity)getActivity()).setSelectedMenu(-1);

        VersionInfoManager.getInstance().registerVersionInfoUpdateListener(this);
        if (showListAdapter != null) {
            updateItemsInList();
        }

        // onPause stored whether the internet was up. When it was down then and is up now, the
        // gallery reloads its pictures. The default of true means the first resume never triggers
        // a reload.
        boolean wasInternetAvailable = getArguments().getBoolean(KEY_WAS_INTERNET_AVAILABLE, true);
        if (ReceiverConnectivity.getInternetAvailable() && !wasInternetAvailable) {
            if (itemGallery != null) {
                itemGallery.updatePictures();
            }
        }
    }

    /**
     * Saves into the arguments what uiUpdate and onCreateView read back: connectivity, the pinned
     * price bar's translation, and the index and offset of both horizontal scrolls.
     */
    @Override
    public void onPause() {
        super.onPause();

        Bundle args = getArguments();
        View root = getView();


        VersionInfoManager.getInstance().unregisterVersionInfoUpdateListener(this);
        for (int i = 0; i < featureObservers.size(); i++) {
            featureObservers.get(i).onPause();
        }

        featureObservers.clear();

        args.putBoolean(KEY_WAS_INTERNET_AVAILABLE, ReceiverConnectivity.getInternetAvailable());

        if (root != null) {
            LinearLayout outerTranslationContainer = root.findViewById(R.id.price_outer_container);
            if (outerTranslationContainer != null) {
                float translation = outerTranslationContainer.getTranslationY();
                if (Utils.isTablet()) {
                    boolean currIsLand = Utils.isLand();
                    boolean lastIsLand = args.getBoolean(KEY_IS_TABLET_IN_LANDSCAPE, currIsLand);
                    // When the orientation differs from the one onCreate recorded, the bar is
                    // stored fully hidden, at minus its height; a 120 px bar gives -120.
                    if (currIsLand ^ lastIsLand) {
                        translation = -1 * outerTranslationContainer.getHeight();
                    }
                }
                args.putFloat(KEY_PINNED_PRICE_TRANSLATION, translation);
            }
        }

        if (itemRelatedArticles != null) {
            args.putInt(KEY_INDEX_RELATED_ARTICLES, itemRelatedArticles.getIndex());
            args.putInt(KEY_OFFSET_RELATED_ARTICLES, itemRelatedArticles.getOffset());
        }

        if (itemBundledProducts != null) {
            args.putInt(KEY_INDEX_RELATED_PRODUCTS, itemBundledProducts.getIndex());
            args.putInt(KEY_OFFSET_RELATED_PRODUCTS, itemBundledProducts.getOffset());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fr_product, container, false);
        ListView lv1 = root.findViewById(R.id.list1);
        ListView lv2 = root.findViewById(R.id.list2);

        // The footer goes under the second list when there is one, otherwise under the first. lv1
        // is expected in every layout.
        ListView lvAddFooter = showListAdapterR == null ? lv1 : lv2;

        if (lv1 != null) {
            lv1.setOnItemClickListener(this);
        }

        if(lv2 != null) {
            lv2.setOnItemClickListener(this);
        }

        this.footerView = new LinearLayout(getActivity());
        footerView.setOrientation(LinearLayout.VERTICAL);
        footerView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        lvAddFooter.addFooterView(footerView);

        lv1.setAdapter(showListAdapter);
        // The pinned price bar and its scroll behaviour are set up only when the layout has no
        // second list.
        if (lv2 != null) lv2.setAdapter(showListAdapterR);
        else {
            final Bundle args = getArguments();

            LinearLayout outerTranslationContainer = root.findViewById(R.id.price_outer_container);
            // A translation saved by onPause takes priority. Otherwise the bar starts hidden by a
            // dimension: the larger one when a logged-out user sees a product that has a price.
            // Before the first load product is null, so the smaller one applies.
            if (args.containsKey(KEY_PINNED_PRICE_TRANSLATION)) {
                outerTranslationContainer.setTranslationY(args.getFloat(KEY_PINNED_PRICE_TRANSLATION));
            } else {
                Resources resources = getResources();
                int id = R.dimen.prod_pinned_price_translation_vertical;
                if (!UserManager.getInst().isUserLoggedIn() && product != null && product.hasProductPrice()) {
                    id = R.dimen.prod_pinned_price_translation_vertical_big;
                }

                outerTranslationContainer.setTranslationY(-1 * resources.getDimension(id));
            }

            // Shows the pinned price bar once the list has scrolled past the price row and the
            // footer has no visible content; otherwise it hides the bar.
            lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
                // Integer.MIN_VALUE means the anchor row has not been found yet. The search
                // repeats on every scroll until an item of view type ITEM_PRICE appears; without one,
                // nothing is animated.
                int index = Integer.MIN_VALUE;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (index == Integer.MIN_VALUE) {
                        int count = showListAdapter.getCount();
                        for (int i = 0; i < count; i++) {
                            if (showListAdapter.getItem(i).getViewType() == ShowListItem.ITEM_PRICE) {
                                index = i;
                                break;
                            }
                        }
                    }

                    // Example: with the price row at index 2, first visible item 3 and an empty
                    // footer, the bar slides in; scrolling back to item 2 slides it out. Every
                    // scroll event calls animatePriceContainer, which does nothing when the bar is
                    // already in place.
                    if (isResumed() && index >= 0) {
                        if (firstVisibleItem > index && (footerView.getChildCount() <= 0 || !footerView.isShown())) {
                            animatePriceContainer(true);
                        } else {
                            animatePriceContainer(false);
                        }
                    }
                }
            });
        }

        loaderView = root.findViewById(R.id.loader);

        // A new view model is made each time the view is created, so any earlier observation ends
        // with the old view.
        testViewModel =
                new ProductInfoViewModel(getProductAnswerInteractor.getValue(),
                        getCompareProductsIdsInteractor);

        return root;
    }

    /**
     * Hands the view model this fragment and a fresh Description switch. It loads the restored
     * color's product if there is one, otherwise the argument id, and observes the state for the
     * view's lifetime. Exceptions raised during this setup are only printed.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            testViewModel.setProductInfo(this);
            itemSwitch = new ItemSwitch(this, ItemSwitch.Tab.Description);
            testViewModel.setItemSwitch(itemSwitch);
            testViewModel
                    .load(activeColor != null ? activeColor.productId : getProductId());

            testViewModel.getProductAnswer().observe(getViewLifecycleOwner(), state -> {
                final ProductInfoContainer data = state.getContent();
                final Throwable error = state.getError();
                if (data != null) {
                    onResult(data);

                    // Uses the container that onResult has just stored and rebuilds the pinned bar
                    // with every flag false.
                    if (container.productAnswer != null) {
                        Product product = container.productAnswer.product;
                        initializePriceContainer(product, false, false, false);
                    }
                }

                // Loader visibility follows every emission, including ones that carry only an
                // error.
                setLoaderVisibility(state.getLoading());

                if (error != null) {
                    onFailure(error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the open-product analytics event, then takes a color that onSaveInstanceState put into
     * the arguments and removes it, so it is applied only once.
     */
    @Override
    public void onStart() {
        super.onStart();

        Application.sendFireBaseEventOpenProduct(getProductName(),
                getCategoryName(), getModelCode());

        Bundle b = getArguments();

        if(b != null) {
            activeColor = b.getParcelable(KEY_ACTIVE_COLOR);
            b.remove(KEY_ACTIVE_COLOR);
        }
    }

    /**
     * The color is saved only when its color value is non-empty. It also goes into the arguments
     * so that onStart can pick it up.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_TAB, itemSwitch.getSelectedTab());
        outState.putInt(KEY_CURRENT_PAGE,getCurrentPageOfGallery());

        if (activeColor != null && !TextUtils.isEmpty(activeColor.color)) {
            outState.putParcelable(KEY_ACTIVE_COLOR, activeColor);
            if (getArguments() != null) {
                getArguments().putParcelable(KEY_ACTIVE_COLOR, activeColor);
            }
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Reloads the same target that onViewCreated chose: the active color's product if one is set,
     * otherwise the argument id.
     */
    @Override
    public void reload() {
        testViewModel
                .load(activeColor != null ? activeColor.productId : getProductId());
    }

    @Override
    public Object doInBackground(Continuation continuation) {
        return null;
    }

    @Override
    public void load() {

    }

    /**
     * Returns false; data comes through testViewModel instead.
     */
    @Override
    public boolean shouldCreateLoader() {
        return false;
    }

    /**
     * The compare container is hidden while loading and shown once loading is done.
     */
    private void setLoaderVisibility(boolean loading) {
        showCompareContainer(!loading);
        loaderView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
    /**
     * Caches the gallery page in currentPage, so the last known page is still returned when no
     * gallery exists.
     */
    private int getCurrentPageOfGallery(){
        if (itemGallery!=null) {
            currentPage = itemGallery.getCurrentPage();
        }
        return currentPage;
    }
    private Color getActiveColor(){
        Color res = null;
        for(int i = 0; i <colorSelectorArray.size(); i++)
            res = colorSelectorArray.get(i).getActiveColor();
        return res;
    }
    /**
     * Ignored unless the fragment is resumed; onResume covers the paused case by comparing with
     * the connectivity that onPause stored.
     */
    @Override
    public void onInternetUp() {
        super.onInternetUp();
        if (!isResumed()) {
            return;
        }

        if (itemGallery != null) {
            itemGallery.updatePictures();
        }
    }

    @Override
    public void onClickPanelErrorReload() {
        updateItemsInList();
    }

    /**
     * Runs on the UI thread and does nothing once the view or the bar container is gone. It builds
     * a fresh price-type ItemName for the product, with changeProduct setting the buy button and
     * changeButtonsVisibility the find-market button. It then replaces the inner container's
     * content with it.
     */
    private void initializePriceContainer(Product product, boolean changeColor,
                                          boolean changeProduct, boolean changeButtonsVisibility) {
        Utils.runOnUi(() -> {
            View root = getView();
            if (root == null) {
                return;
            }

            LinearLayout outerContainer = root.findViewById(R.id.price_outer_container);

            if (outerContainer == null) {
                return;
            }

            ItemName itemName = new ItemName(product, ItemName.Type.price, changeColor);
            itemName.setBuyButtonVisible(changeProduct);
            itemName.setFindMarketVisible(changeButtonsVisibility);
            itemName.setOnClickListener(this);

            FrameLayout container = outerContainer.findViewById(R.id.price_inner_container);

            View priceRoot = itemName.getView(LayoutInflater.from(getActivity()), null, container);

            int paddingSize = getResources().getDimensionPixelSize(R.dimen.prod_info_left_right_padding);
            int bottomPadding = getResources().getDimensionPixelSize(R.dimen.prod_pinned_price_vertical_margin);
            priceRoot.setPadding(paddingSize, bottomPadding, paddingSize, bottomPadding);

            Resources resources = getResources();
            int id = R.dimen.prod_pinned_price_translation_vertical;
            // The taller hidden offset is used when the buy-on-click button is visible, because it
            // makes the bar higher.
            if (itemName.isBuyOnClickButtonVisible()) {
                id = R.dimen.prod_pinned_price_translation_vertical_big;
            }
            // The translation is reset on each call, so after every result the bar is hidden again
            // until the scroll listener shows it.
            outerContainer.setTranslationY(-1 * resources.getDimension(id));

            container.removeAllViews();
            container.addView(priceRoot);
        });
    }

    /**
     * Puts the blue button back to its buy label and background; it is called when the favourite
     * or compare flags change.
     */
    private void updatePriceContainerButtonState() {
        View root = getView();
        if (root == null) {
            return;
        }

        LinearLayout outerContainer = root.findViewById(R.id.price_outer_container);

        if (outerContainer == null) {
            return;
        }

        TextView blueButton = outerContainer.findViewById(R.id.blue_button);

        blueButton.setText(R.string.buy);
        blueButton.setBackgroundResource(R.drawable.blue_round_button);
    }

    /**
     * The bar counts as shown only when its translation is exactly 0. When that already matches
     * the request, the semaphore is released without animating. Otherwise the bar slides between 0
     * and minus its height over the platform's short animation time; a 120 px bar goes from -120
     * to 0 to show.
     */
    private void animatePriceContainer(boolean show) {
        semaphore.acquire(() -> {
            Log.d("FPI", "Animating price container with state = [" + show + "];");
            View root = getView();
            if (root == null) {
                semaphore.release();
                return;
            }

            LinearLayout outerContainer = root.findViewById(R.id.price_outer_container);

            if (outerContainer == null) {
                semaphore.release();
                return;
            }

            if (show != (outerContainer.getTranslationY() == 0)) {
                int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);

                float maxTranslation = -1 * outerContainer.getHeight();

                float from = show ? maxTranslation : 0;
                float to = show ? 0 : maxTranslation;

                AnimatorSet set = new AnimatorSet();

                Animator objectAnimator = ObjectAnimator.ofFloat(outerContainer,
                        "translationY", from, to);

                // Releasing only when the animation ends keeps the next request waiting until the
                // slide has finished.
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        semaphore.release();
                    }
                });

                set.setDuration(duration);
                set.play(objectAnimator);
                set.start();
            } else {
                semaphore.release();
            }
        });
    }

    /**
     * Handles clicks from the items that got this fragment as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.blue_button:
                if (product != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // A full URL is opened as it is; anything else is treated as a path on the
                    // shop host.
                    if (URLUtil.isValidUrl(product.url)) {
                        intent.setData(Uri.parse(product.url));
                    } else {
                        // relative product link: prefix the shop host
                        intent.setData(Uri.parse(String.format("https://www.shop.example%s", product.url)));
                    }
                    startActivity(intent);

                    Application.sendFireBaseEventAddToCart(product.displayName,
                            getCategoryName());
                }
                break;
            // Sends two analytics events and one Firebase event, then opens the compare container.
            case R.id.compare_button:
                Application.sendEvent("gavirt/alert/TapCompare");
                Application.sendEvent("gavirt/comparison/" + getProductId());
                Application.sendFireBaseEventOpenCompare();
                showCompareContainer();
                break;
            case R.id.favorite_button:
                Application.sendEvent("gavirt/alert/TapFavorite");
                // Toggles the product in Database using its id and main category, then sends the
                // favourites to the server. Only an add sends the favourite analytics event.
                if (product != null) {
                    if (product.isFavourite()) {
                        Database.getInst().removeFromFavourite(product.id, product.mainCategoryId);
                    } else {
                        Database.getInst().addToFavourite(product.id, product.mainCategoryId);
                        Application.sendFireBaseEventAddToFavorite(product.displayName,
                                getCategoryName());
                    }
                    Utils.sendFavouritesToServer(getActivity(), true);
                }

                animateMenuView();

                break;
            // Opens the support page in FragmentBrowser, taking its address and title from string
            // resources.
            case R.id.support_button: {
                Utils.showFragment(FragmentBrowser.create(getString(R.string.support_url), getString(R.string.menu_support)),
                        (MainActivity)getActivity(), true);
                break;
            }
        }
    }

    /**
     * Animates the menu button only when the host is a MainActivity and the fragment is still
     * attached.
     */
    private void animateMenuView() {
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;

            mainActivity.animateMenuButton();
        }
    }

    /**
     * Passes the chosen color to every color selector so that they all show the same color.
     */
    @Override
    public void onColorSelect(Color color) {
        for(ItemColorSelector cs : colorSelectorArray) {
            cs.setActiveColor(color);
        }
    }

    /**
     * Acts only when a gallery exists, a color is active and the new color differs from it; a null
     * color is ignored. The gallery jumps to page 0 of the new color, the selectors are synced,
     * and the view model loads that color's product. activeColor and the selected id change only
     * when a product is already loaded.
     */
    @Override
    public void onColorSwitched(Color color) {
        if (itemGallery != null && activeColor != null && !(activeColor.equals(color)))
        {
            if (color == null)
                return;

            itemGallery.setColor(color);
            itemGallery.setGalleryCurrentPage(0);
            for(ItemColorSelector cs : colorSelectorArray) {
                cs.setActiveColor(color);
            }

            if (product != null) {
                testViewModel.setSelectedProductId(color.productId);
                activeColor = color;
            }

            testViewModel.load(color.productId);
        }
    }

    /**
     * Moves to the UI thread; any exception from showDialog is logged.
     */
    private void showDialogOnUi(ArrayList<DeletedProductContainer> arrayList, boolean finish) {
        Utils.runOnUi(() -> {
            try {
                showDialog(arrayList, finish);
            } catch (Exception e) {
                L.e(e);
            }
        });
    }

    /**
     * Skipped when the view is gone. Closing the dialog presses back on the activity, whatever the
     * finish flag is.
     */
    private void showDialog(ArrayList<DeletedProductContainer> arrayList, boolean finish) {
        if (getView() == null) {
            return;
        }

        FragmentProductDialog fragmentProductDialog =
                FragmentProductDialog.getInstance(arrayList, finish);
        fragmentProductDialog.setOnProductDialogListener(new FragmentProductDialog.OnProductDialogListener() {
            @Override
            public void onClose(boolean finish) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.onBackPressed();
            }
        });
        fragmentProductDialog.show(getFragmentManager(), null);
    }

    /**
     * Only news rows react: they open FragmentNewsItem for that news entry.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getItemAtPosition(position) instanceof ItemNews) {
            ItemNews itemNews = (ItemNews)parent.getItemAtPosition(position);
            Utils.showFragment(FragmentNewsItem.create(itemNews.news, false, itemNews.news.id),(MainActivity)getActivity(),true);
        }
    }

    /**
     * The container is replaced even when productAnswer is null, so a later uiUpdate reads the new
     * one; in that case nothing else changes. Otherwise items move into fields, this fragment is
     * hooked as the click and color-switch listener, pictures reload if resumed, and the screen is
     * redrawn.
     */
    @Override
    public void onResult(ProductInfoContainer container) {
        this.container = container;

        if (container.productAnswer == null) {
            return;
        }

        this.product = container.productAnswer.product;
        this.itemGallery = container.itemGallery;
        this.itemPrice = container.itemPrice;

        if (itemPrice != null) {
            itemPrice.setOnClickListener(this);
        }

        this.itemMenu = container.itemMenu;
        this.itemRelatedArticles = container.itemRelatedArticles;
        this.itemBundledProducts = container.itemRelatedProducts;

        container.itemName.setOnClickListener(this);
        container.colorSelector.setOnColorSwitchListener(this);
        // The container's active color replaces any color restored from saved state.
        this.activeColor = container.activeColor;

        onInternetUp();
        uiUpdate();
    }

    /**
     * With the internet up, it builds a minimal product from only the argument id and name and
     * shows the product dialog with finish set to true. Without the internet it goes to
     * internetFail. Errors while building the product are logged.
     */
    @Override
    public void onFailure(Throwable t) {
        super.onFailure(t);

        if (ReceiverConnectivity.getInternetAvailable()) {
            try {
                JSONObject errorProduct = new JSONObject();
                errorProduct.put("id", getProductId());
                errorProduct.put("display_name", getProductName());

                Product product = new Product(errorProduct, 0);

                ArrayList<DeletedProductContainer> arr = new ArrayList<>();
                arr.add(new DeletedProductContainer(product));

                showDialogOnUi(arr, true);
            } catch (Exception ex) {
                L.e(ex);
            }
        } else {
            internetFail();
        }
    }
}
