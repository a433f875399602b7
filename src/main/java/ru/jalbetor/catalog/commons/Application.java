/*
 * Application subclass that acts as a static hub for analytics, shared executors, the image cache
 * and low-memory notifications. Static methods reach the single instance through Bus.getContext()
 * cast to Application. sendEvent and sendScreenName log to Firebase and then send the same name to
 * Requester.sendStat on a new thread. Executors and the image cache are created lazily on first
 * use. onLowMemory fans out to weakly held listeners.
 */
package ru.jalbetor.catalog.commons;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.androidbus.core.Bus;
import com.facebook.stetho.Stetho;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import ru.jalbetor.catalog.base.BaseApplication;
import ru.jalbetor.catalog.server.Requester;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.wigets.image.ImageCache;

public class Application extends BaseApplication {

    /**
     * Event and screen name strings; AgreementActivity, for example, passes SCREEN_TERM_CONDITION
     * to sendScreenName.
     */
    public static final String PUSH_DELIVERED = "ga-virt/PushDelivered";

    public static final String EVENT_OPEN_OFFER = "Offers/";
    public static final String EVENT_OPEN_NEWS = "News/";
    public static final String EVENT_TAP_BUTTON_BUY = "gavirt/alert/TapBuy/";
    public static final String EVENT_TAP_PARTNER = "gavirt/alert/TapPartner/";
    public static final String EVENT_TAP_PARAM_QUERY = "//gavirt/param-query/";
    public static final String EVENT_TAP_SF_FAVOURITE = "gavirt/alert/TapSfFavorite/";
    public static final String EVENT_TAP_SF_DELETE_FAVOURITE = "gavirt/alert/TapSfDeleteFavorite/";
    public static final String EVENT_TAP_SF_LIKE = "gavirt/alert/TapSfLike/";
    public static final String EVENT_TAP_SF_TO_PRODUCT = "gavirt/alert/TapSfToProduct/";
    public static final String EVENT_TAP_SF_PROMO_TO_ARTICLE = "gavirt/alert/TapSfPromo/";
    public static final String TAP_PROMO_PRODUCT = "gavirt/alert/TapPromoProduct";
    public static final String TAP_PROMO_CATEGORY = "gavirt/alert/TapPromoCategory";
    public static final String TAP_PROMO_WEB = "gavirt/alert/TapPromoWeb";

    public static final String TAP_FAVOURITE = "gavirt/alert/TapFavorite";
    public static final String TAP_COMPARISON = "gavirt/comparison/";
    public static final String TAP_COMPARE = "gavirt/alert/TapCompare";
    public static final String TAP_DOWNLOAD = "gavirt/alert/TapDownload";
    public static final String TAP_WELCOME_CANCEL = "gavirt/alert/WelcomCancel";
    public static final String TAP_DOWNLOAD_CANCEL = "gavirt/alert/DownloadCancel";
    public static final String TAP_DOWNLOAD_COMPLETE = "gavirt/alert/DownloadComplete";
    public static final String TAP_SAVE_SHOPS = "gavirt/alert/SaveShops";
    public static final String TAP_LAUNCHED_FROM_PUSH = "gavirt/launched-using-push";

    public static final String TAP_SEARCH_QUERY = "gavirt/search-query/";
    public static final String KEY_SEARCH = "search_term";
    public static final String TAP_SEARCH_PRODUCT = "gavirt/alert/SearchProduct";
    public static final String TAP_SEARCH_CATEGORY = "gavirt/alert/SearchCategory";
    public static final String TAP_SEARCH_ARTICLE = "gavirt/alert/SearchArticle";
    public static final String TAP_NO_SEARCH = "gavirt/alert/NoSearch";

    public static final String VALUE_EXPLORE = "Explore";

    public static final String SCREEN_WELCOME = "WelcomeScreen";
    public static final String SCREEN_TERM_CONDITION = "TCScreen";
    public static final String SCREEN_MAIN = "MainScreen";
    public static final String SCREEN_PRODUCT_LIST = "ProductListScreen";
    public static final String SCREEN_PRODUCT_CATEGORY = "ProductCategoryScreen";
    public static final String SCREEN_PRODUCT = "ProductScreen";
    public static final String SCREEN_FAVOURITES = "FavoritesScreen";
    public static final String SCREEN_COMPARE = "CompareScreen";
    public static final String SCREEN_NEWS = "NewsScreen";
    public static final String SCREEN_OFFERS = "OffersScreen";
    public static final String SCREEN_SF_MAIN = "ArticleCategoriesListScreen";
    public static final String SCREEN_SF_CATEGORY = "ArticleCategoryScreen";
    public static final String SCREEN_SF_ARTICLE = "ArticleScreen";
    public static final String SCREEN_SEARCH = "SearchScreen";
    public static final String SCREEN_DOWNLOAD = "DownloadScreen";
    public static final String SCREEN_MENU = "MenuScreen";
    public static final String SCREEN_NOTIFICATIONS = "NotificationsScreen";

    /**
     * Action values sent as the first argument of Requester.sendStat; ACTION_VIEW is what the
     * one-argument sendEvent and sendScreenName use.
     */
    public static final String ACTION_BECOME_ACTIVE = "become_active";
    public static final String ACTION_RESIGN_ACTIVE = "resign_active";
    public static final String ACTION_VIEW = "view";

    /**
     * Weak references mean that registering does not keep a listener alive; cleared entries are
     * pruned in onLowMemory.
     */
    private final ArrayList<WeakReference<OnLowMemoryListener>> mLowMemoryListeners
            = new ArrayList<>();

    public static Stack<String> customFragmentStack = new Stack<>();

    public static Integer fakeFragmentStack;


    /**
     * Set lazily by getTracker and again in onCreate. The sendFireBaseEvent*, and sendSearchTerms,
     * methods read this field directly, so they rely on onCreate having already run.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * Thread count for each of the two fixed pools.
     */
    private static final int CORE_POOL_SIZE = 5;
    private ExecutorService mExecutorServiceServer;
    private ExecutorService mExecutorServiceLocal;
    /**
     * One factory serves both pools, so thread numbers form a single sequence in creation order
     * across the server and local pools.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "Samsung image thread #" + mCount.getAndIncrement());
        }
    };

    private ImageCache mImageCache;

    /**
     * Synchronized so that concurrent first callers get one FirebaseAnalytics instance.
     */
    public static synchronized FirebaseAnalytics getTracker() {
        Application application = (Application) Bus.getContext();
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(application);
        }
        return firebaseAnalytics;
    }

    public static void sendScreenName(String screenName) {
        sendScreenName(ACTION_VIEW, screenName);
    }

    /**
     * Logs the name as a Firebase event with an empty Bundle, then sends the action and name as a
     * stat.
     */
    public static void sendScreenName(String action, String screenName) {
        FirebaseAnalytics tracker = getTracker();
        tracker.logEvent(screenName, new Bundle());
        sendStat(action, screenName);
    }

    public static void sendEvent(String event) {
        sendEvent(ACTION_VIEW, event);
    }

    public static void sendEvent(final String action, String event) {
        FirebaseAnalytics tracker = getTracker();
        tracker.logEvent(event, new Bundle());
        sendStat(action, event);
    }

    /**
     * Each call starts a new thread. Failures are only logged, so a failed stat never reaches the
     * caller.
     */
    private static void sendStat(final String action, final String data) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Requester.sendStat(action, data);
                } catch (Exception e) {
                    L.e(e);
                }
            }
        }.start();
    }

    /**
     * Creates a fixed pool of CORE_POOL_SIZE threads on the first call and keeps it on the
     * application instance for later calls.
     */
    public static ExecutorService getExecutorServer() {
        Application application = (Application) Bus.getContext();
        if (application.mExecutorServiceServer == null) {
            application.mExecutorServiceServer = Executors.newFixedThreadPool(CORE_POOL_SIZE,
                    sThreadFactory);
        }
        return application.mExecutorServiceServer;
    }

    /**
     * A second pool of the same size, so work submitted here does not queue behind tasks in the
     * server pool.
     */
    public static ExecutorService getExecutorLocal() {
        Application application = (Application) Bus.getContext();
        if (application.mExecutorServiceLocal == null) {
            application.mExecutorServiceLocal = Executors.newFixedThreadPool(CORE_POOL_SIZE,
                    sThreadFactory);
        }
        return application.mExecutorServiceLocal;
    }

    /**
     * One ImageCache per application, created on first request.
     */
    public static ImageCache getImageCache() {
        Application application = (Application) Bus.getContext();
        if (application.mImageCache == null) {
            application.mImageCache = new ImageCache();
        }
        return application.mImageCache;
    }

    /**
     * A null listener is ignored. Duplicates are not checked, so registering the same listener
     * twice makes it run twice per low-memory event.
     */
    public static void registerOnLowMemoryListener(OnLowMemoryListener listener) {
        Application application = (Application) Bus.getContext();

        if (listener != null) {
            application.mLowMemoryListeners.add(new WeakReference<>(listener));
        }
    }





    public static void sendFireBaseEventLogin() {
        firebaseAnalytics.logEvent("login", null);
    }

    public static void sendFireBaseEventOpenFromPush() {
        firebaseAnalytics.logEvent("notification_open", null);
    }

    /**
     * Logs select_content with both content and content_type set to Explore.
     */
    public static void sendFireBaseEventOpenExplore() {
        Bundle bundle = new Bundle();
        bundle.putString("content", VALUE_EXPLORE);
        bundle.putString("content_type", VALUE_EXPLORE);
        firebaseAnalytics.logEvent("select_content", bundle);
    }

    public static void sendFireBaseEventOpenCategory(String categoryParentID) {
        Bundle bundle = new Bundle();
        bundle.putString("item_category", categoryParentID);
        firebaseAnalytics.logEvent("view_item_list", bundle);
    }

    public static void sendSearchTerms(String searchData) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SEARCH, searchData);
        firebaseAnalytics.logEvent("search", bundle);
    }

    /**
     * The product ids and model code travel as parameters of view_item; a null argument is stored
     * as a null value under its key.
     */
    public static void sendFireBaseEventOpenProduct(String productId, String productIdLocalization, String modelCode) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", productId);
        bundle.putString("item_location_id", productIdLocalization);
        bundle.putString("model_code", modelCode);
        firebaseAnalytics.logEvent("view_item", bundle);
    }

    public static void sendFireBaseEventAddToCart(String productId, String productIdLocalization) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", productId);
        bundle.putString("item_location_id", productIdLocalization);
        firebaseAnalytics.logEvent("add_to_cart", bundle);
    }

    /**
     * Logs under the event name begin_checkout, with the same two item fields as
     * sendFireBaseEventAddToCart.
     */
    public static void sendFireBaseEventAddToFavorite(String productId, String productIdLocalization) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", productId);
        bundle.putString("item_location_id", productIdLocalization);
        firebaseAnalytics.logEvent("begin_checkout", bundle);
    }

    public static void sendFireBaseEventOpenCompare() {
        firebaseAnalytics.logEvent("ecommerce_purchase", null);
    }

    public static void sendFireBaseEventOpenSpecialOffer() {
        firebaseAnalytics.logEvent("open_special_offer", null);
    }

    public static void sendFireBaseEventOpenPromo() {
        firebaseAnalytics.logEvent("open_promo", null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getTracker fills the static field through Bus.getContext(), and the next line assigns it
        // again from this instance.
        getTracker();

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Stetho.initializeWithDefaults(this);
        // The connectivity receiver is registered on the application context and stays registered
        // for the life of the process.
        registerReceiver(new ReceiverConnectivity(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public List<Bus.BusRequestReceiver> createListInboxLayers() {
        // Returns an empty, fresh list of Bus receivers on each call.
        return new ArrayList<Bus.BusRequestReceiver>();
    }

    public interface OnLowMemoryListener {
        void onLowMemoryReceived();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The index advances only after a live listener runs. For [A, cleared, B]: A is called at
        // index 0, the cleared entry is removed at index 1, then B, now at index 1, is called.
        int i = 0;
        while (i < mLowMemoryListeners.size()) {
            OnLowMemoryListener listener
                    = mLowMemoryListeners.get(i).get();
            if (listener == null) {
                // collected listener: drop it and re-check the same index
                mLowMemoryListeners.remove(i);
            } else {
                listener.onLowMemoryReceived();
                i++;
            }
        }
    }
}
