/*
 * Main catalog screen. It hosts content fragments in main_container and picks the first one from
 * intent extras written by its static factory methods (product, category, news or the default main
 * fragment). It drives the navigation menu, which is a drawer on phones and a sliding pane on
 * tablets, plus a search bar and a search fragment that are animated in and out. The flags
 * isSearchBarOpened and isSearchFragmentOpened, along with searchQuery and backStackInWrongState,
 * are shared across these flows. A search runs in this order: an editor action in the bar stores
 * searchQuery, showSearchFragment fades the fragment in, the alpha animator fills and submits the
 * query, and the bar is then closed. onBackPressed unwinds overlays first, then fragments, and
 * redirects to the main or catalog screen when the back stack cannot go further.
 */
package ru.jalbetor.catalog.commons;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.androidbus.core.Bus;

import java.util.Arrays;
import java.util.List;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.agreement.InputAgreementActivity;
import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.fragments.BaseFragment;
import ru.jalbetor.catalog.fragments.FragmentCategory;
import ru.jalbetor.catalog.fragments.FragmentErrorDialog;
import ru.jalbetor.catalog.fragments.FragmentLoadCatalog;
import ru.jalbetor.catalog.fragments.FragmentMain;
import ru.jalbetor.catalog.fragments.FragmentMenu;
import ru.jalbetor.catalog.fragments.FragmentNewsItem;
import ru.jalbetor.catalog.fragments.FragmentProductInfo;
import ru.jalbetor.catalog.fragments.FragmentSearch;
import ru.jalbetor.catalog.fragments.FragmentSfArticleItem;
import ru.jalbetor.catalog.location.LocationController;
import ru.jalbetor.catalog.menu.MenuAdapter;
import ru.jalbetor.catalog.model.VersionInfo;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.utils.ReviewInfo;
import ru.jalbetor.catalog.utils.Settings;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.utils.VersionInfoManager;
import ru.jalbetor.catalog.wigets.CrossFadeSlidingPaneLayout;
import ru.jalbetor.catalog.wigets.TextView;

/**
 * Registered as a version listener in onResume and removed in onPause, so onVersionsLoad is wired
 * up only between those two callbacks.
 */
public class MainActivity extends SlidingPanelActivity implements VersionInfoManager.VersionInfoListener {

    /**
     * Intent extra keys. The static factories below write them into one Bundle attached to the
     * intent, and the private getters read them back from getIntent().getExtras().
     */
    private static final String KEY_CATEGORY_ID = "category_id";
    private static final String KEY_CATEGORY_NAME = "category_name";
    private static final String KEY_NEWS_IS_NEWS = "news_is_news";
    private static final String KEY_NEWS_ID = "news_id";
    private static final String KEY_PRODUCT_ID = "productId";
    private static final String KEY_PRODUCT_NAME = "product_name";
    /**
     * No factory in this class writes this key, so for intents built here getProductModelCode
     * returns null.
     */
    private static final String KEY_MODEL_CODE = "model_code";
    private static final String KEY_ACTIVITY_TYPE = "activity_type";
    /**
     * Read from the agreement screen's result in onActivityResult; a true value there makes this
     * activity finish.
     */
    public static final String KEY_ACTIVITY_RESULT = "key_activity_result";
    private static final String KEY_IS_PUSH = "is_push";
    private static final String KEY_PUSH_ID = "push_id";
    private static final String KEY_CLOSE_ACTIVITY = "close_activity";

    /**
     * Chosen in onCreate to decide the first fragment. When the type key or the extras are
     * missing, getActivityType falls back to ACTIVITY_TYPE_DEFAULT.
     */
    private static final int ACTIVITY_TYPE_DEFAULT = 0;
    private static final int ACTIVITY_TYPE_PRODUCT = 1;
    private static final int ACTIVITY_TYPE_CATEGORY = 2;
    private static final int ACTIVITY_TYPE_NEWS = 3;
    /**
     * Filled in the constructor from the platform's short animation duration. It is the duration
     * of both search-fragment animators and the delay of the delayed keyboard opening.
     */
    protected int SHORT_ANIM_TIME;

    /**
     * Request codes matched by the switch in onActivityResult.
     */
    public static final int REQUEST_CODE_COMPARE = 2;
    public static final int REQUEST_CODE_MAP_FILTER_DETAIL = 4;
    private static final int REQUEST_CODE_SPLASH = 1;
    public static final int REQUEST_CODE_VOICE_RECOGNIZER = 8;

    /**
     * Uses the same flags as createIntentForShowProductFromCompare: not a push, KEY_CLOSE_ACTIVITY
     * true, and push id 1. Back from the product then falls through to the default back handling
     * instead of opening the catalog root.
     */
    public static void startActivityForShowProduct(final Context context, final long productId, final String name) {
        context.startActivity(createIntentForShowProduct(context, productId, name, false, true, 1));
    }

    public static Intent createIntent(final Context context) {
        return createIntent(context, false);
    }

    /**
     * Writes only KEY_IS_PUSH and no activity type, so onCreate opens FragmentMain. Push analytics
     * then depend only on the isPush flag.
     */
    public static Intent createIntent(final Context context, final boolean isPush) {
        Intent actionIntent = createNewIntent(context);
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_IS_PUSH, isPush);
        actionIntent.putExtras(bundle);
        return actionIntent;
    }

    private static Intent createNewIntent(final Context context) {
        return new Intent(context, MainActivity.class);
    }

    /**
     * Carries ACTIVITY_TYPE_NEWS; onCreate passes isNews and the id to FragmentNewsItem.create.
     * The id is stored as a long and getNewsId casts it to int when reading it back.
     */
    public static Intent createIntentForShowNews(final Context context,
                                                 final long id,
                                                 final boolean isNews,
                                                 final boolean isPush,
                                                 final int pushId) {
        Intent actionIntent = createNewIntent(context);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ACTIVITY_TYPE, ACTIVITY_TYPE_NEWS);
        bundle.putBoolean(KEY_NEWS_IS_NEWS, isNews);
        bundle.putLong(KEY_NEWS_ID, id);
        bundle.putBoolean(KEY_IS_PUSH, isPush);
        bundle.putInt(KEY_PUSH_ID, pushId);
        actionIntent.putExtras(bundle);
        return actionIntent;
    }

    /**
     * Marks the launch as a push, so onCreate reports the push id, and leaves KEY_CLOSE_ACTIVITY
     * false, so back navigation may redirect to the catalog.
     */
    public static Intent createIntentForShowProductFromPush(final Context context,
                                                            final long id,
                                                            final String name,
                                                            final int pushId) {
        return createIntentForShowProduct(context, id, name, true, false, pushId);
    }

    public static Intent createIntentForShowProductFromCompare(final Context context,
                                                               final long id,
                                                               final String name) {
        return createIntentForShowProduct(context, id, name, false, true, 1);
    }

    /**
     * Shared builder for the product intents. closeApplication is stored under KEY_CLOSE_ACTIVITY;
     * onBackPressed reads it through closeActivityOnBackPressed, and when it is true the generic
     * branch skips openMainCatOnBackPressed and lets the default back handling run.
     */
    public static Intent createIntentForShowProduct(final Context context,
                                                    final long id,
                                                    final String name,
                                                    final boolean isPush,
                                                    final boolean closeApplication,
                                                    final int pushId) {
        Intent actionIntent = createNewIntent(context);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ACTIVITY_TYPE, ACTIVITY_TYPE_PRODUCT);
        bundle.putString(KEY_PRODUCT_NAME, name);
        bundle.putLong(KEY_PRODUCT_ID, id);
        bundle.putBoolean(KEY_IS_PUSH, isPush);
        bundle.putInt(KEY_PUSH_ID, pushId);
        bundle.putBoolean(KEY_CLOSE_ACTIVITY, closeApplication);
        actionIntent.putExtras(bundle);
        return actionIntent;
    }

    /**
     * Carries ACTIVITY_TYPE_CATEGORY; onCreate turns the id and name into FragmentCategory.create.
     */
    public static Intent createIntentForShowCategory(final Context context,
                                                     final long id,
                                                     final String name,
                                                     final boolean isPush,
                                                     final int pushId) {
        Intent actionIntent = createNewIntent(context);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ACTIVITY_TYPE, ACTIVITY_TYPE_CATEGORY);
        bundle.putString(KEY_CATEGORY_NAME, name);
        bundle.putLong(KEY_CATEGORY_ID, id);
        bundle.putBoolean(KEY_IS_PUSH, isPush);
        bundle.putInt(KEY_PUSH_ID, pushId);
        actionIntent.putExtras(bundle);
        return actionIntent;
    }

    /**
     * onCreate assigns only one of these two, chosen by Utils.isTablet(). The menu methods branch
     * on the same check and tolerate the other being null.
     */
    private CrossFadeSlidingPaneLayout mSlidingPaneLayout;
    private DrawerLayout mDrawerLayout;
    private ViewGroup mainContainer;
    private View titleLogo;
    private TextView titleView;
    private TextView buttonParam;
    private View buttonBack;

    /**
     * Keys for the search and cart flags and the typed search text, saved in onSaveInstanceState
     * and read in onRestoreInstanceState.
     */
    private static String KEY_IS_SEARCH_FRAGMENT_OPENED = "is_search_fragment_opened";
    private static String KEY_IS_SEARCH_BAR_OPENED = "is_search_bar_opened";
    private static String KEY_IS_CART_FRAGMENT_OPENED = "is_cart_fragment_opened";
    private static String KEY_SEARCH_WORD = "search_word";

    /**
     * isSearchBarOpened is set by showSearchBar and cleared at the start of closeSearchBar, so it
     * flips before the close animation ends. isCartFragmentOpened is only saved and restored in
     * this class.
     */
    private boolean isSearchBarOpened = false;
    private boolean isSearchFragmentOpened = false;
    private boolean isCartFragmentOpened = false;
    /**
     * Text submitted from the search bar's editor action. The alpha animator uses it to pre-fill
     * the search fragment and then to close the bar. hideSearchBar resets it to an empty string.
     */
    private String searchQuery = null;
    /**
     * Built once and then reused. Because showSearchBar can run many times, this keeps the same
     * EditText from collecting duplicate watchers.
     */
    private TextWatcher searchWatcher = null;

    /**
     * Real display size in pixels, captured once in onCreate from the default display.
     */
    protected int screenWidth;
    protected int screenHeight;
    /**
     * Time of the last accepted setBackStackInWrongState call. It starts at 0, so the first call
     * always passes the 750 ms check.
     */
    private long savedTime = 0L;

    /**
     * Also mirrored into the activity's own intent as an extra; isBackStackInWrongState ORs that
     * extra with the field.
     */
    private static final String KEY_IS_BACKSTACK_IN_WRONG_STATE = "key_is_backstack_in_wrong_state";
    private boolean backStackInWrongState = false;

    /**
     * Reads the duration through Bus.getContext() rather than this activity, because an activity's
     * base context is not attached yet while its constructor runs.
     */
    public MainActivity() {
        SHORT_ANIM_TIME = Bus.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * Saves the open flags and, if a search UI is open, its current text. The search fragment
     * takes priority over the bar; when neither is open, no search word is saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_IS_SEARCH_FRAGMENT_OPENED, isSearchFragmentOpened);
        outState.putBoolean(KEY_IS_SEARCH_BAR_OPENED, isSearchBarOpened);
        outState.putBoolean(KEY_IS_CART_FRAGMENT_OPENED, isCartFragmentOpened);

        if (isSearchFragmentOpened) {
            View view = findViewById(R.id.search_fragment_view);
            if (view != null) {
                EditText inputSearch = view.findViewById(R.id.search_input);
                outState.putString(KEY_SEARCH_WORD, inputSearch.getText().toString());
            }
        } else if (isSearchBarOpened) {
            EditText inputSearch = findViewById(R.id.search_input);
            outState.putString(KEY_SEARCH_WORD, inputSearch.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs after onCreate has inflated the layout. In the fragment case the text is set before
     * showSearchFragment so the animation starts with it. In the bar case showSearchBar runs
     * first, so the watcher is already attached and setText swaps the voice button for the clear
     * button.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isSearchFragmentOpened = savedInstanceState.getBoolean(KEY_IS_SEARCH_FRAGMENT_OPENED);
        isSearchBarOpened = savedInstanceState.getBoolean(KEY_IS_SEARCH_BAR_OPENED);
        isCartFragmentOpened = savedInstanceState.getBoolean(KEY_IS_CART_FRAGMENT_OPENED);

        if (isSearchFragmentOpened) {
            View view = findViewById(R.id.search_fragment_view);
            if (view != null) {
                String searchWord = savedInstanceState.getString(KEY_SEARCH_WORD);
                if (!TextUtils.isEmpty(searchWord)) {
                    EditText inputSearch = view.findViewById(R.id.search_input);
                    inputSearch.setText(searchWord);
                    inputSearch.setSelection(searchWord.length());
                }
            }
            showSearchFragment();
        } else if (isSearchBarOpened) {
            String searchWord = savedInstanceState.getString(KEY_SEARCH_WORD);
            showSearchBar();
            if (!TextUtils.isEmpty(searchWord)) {
                EditText inputSearch = findViewById(R.id.search_input);
                inputSearch.setText(searchWord);
                inputSearch.setSelection(searchWord.length());
            }
        }
    }

    /**
     * Pairs with the registration in onResume so the manager holds this activity only while it is
     * in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        VersionInfoManager.getInstance().unregisterVersionInfoUpdateListener(this);
    }

    /**
     * The flag is stored before super.onStop(); the review tracker is stopped after it.
     */
    @Override
    protected void onStop() {
        Settings.inst.storeBoolValue("key_14", true);
        super.onStop();
        ReviewInfo.getInstance().stop();
    }

    /**
     * Swaps the back arrow and the burger button. INVISIBLE rather than GONE keeps both slots in
     * the layout, so the title does not shift.
     */
    @Override
    public void setDisplayHomeAsUpEnabled(boolean back) {
        View burger = findViewById(R.id.button_menu);
        Utils.setVisibility(buttonBack, back ? View.VISIBLE : View.INVISIBLE);
        Utils.setVisibility(burger, back ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Setup order matters. Preferences are cleared and the orientation locked before
     * super.onCreate. The layout is then inflated so the menu, the action bar views and the first
     * fragment can be looked up. The agreement screen is launched when "key_3" is not set, and the
     * fragment choice is skipped on recreation because the fragment manager restores the previous
     * fragments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Utils.isOperatingSystemUpdated()) {
            Utils.clearPreference();
        }
        // Phones are locked to portrait, while tablets may rotate; that is why Utils.isLand()
        // matters only in the tablet branches of onBackPressed.
        if (!Utils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Runs only on a fresh launch of the default type. Recreations and deep links to a
        // product, category or news item leave the flag untouched.
        if (savedInstanceState == null && getActivityType() == ACTIVITY_TYPE_DEFAULT) {
            Settings.inst.storeBoolValue("key_14", true);
        }
        super.onCreate(savedInstanceState);
        ImageUrlUtils.initScreenSize();
        final Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        setTitle(R.string.app_name);
        setContentView(R.layout.ac_main);

        // Tablets use the sliding pane and phones use the drawer. If the drawer is missing from
        // the layout, no listener is attached and the menu methods become no-ops.
        if (Utils.isTablet()) {
            mSlidingPaneLayout = findViewById(R.id.sliding_pane_layout);
        } else {
            mDrawerLayout = findViewById(R.id.drawer_layout);

            if (mDrawerLayout != null) {
                mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
                // Each slide event hides the keyboard, so it is gone before the menu covers the
                // input. Opening sends Bus result 113 and then tells FragmentMenu; closing only
                // tells FragmentMenu.
                mDrawerLayout.addDrawerListener(new ActionBarDrawerToggle(this, mDrawerLayout,
                        R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                        Bus.sendResult(113, null, new Bundle());
                        openedMenu();
                    }

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                        super.onDrawerSlide(drawerView, slideOffset);
                        Utils.hideKeyboard(MainActivity.this);
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                        closedMenu();
                    }
                });
            }
        }

        mainContainer = findViewById(R.id.main_container);
        initDefaultActionViews();

        // Launched for REQUEST_CODE_SPLASH. onActivityResult finishes this activity when that
        // screen returns any code other than RESULT_OK, or returns OK with KEY_ACTIVITY_RESULT set
        // to true.
        if (!Settings.inst.getBoolValue("key_3", false)) {
            startActivityForResult(InputAgreementActivity.Companion.createIntent(this), REQUEST_CODE_SPLASH);
        }

        // Only on a fresh start: after recreation the fragment manager restores main_container,
        // and adding a fragment again would stack a duplicate.
        if (savedInstanceState == null) {
            switch (getActivityType()) {
                case ACTIVITY_TYPE_DEFAULT: {
                    Utils.showFragment(FragmentMain.create(), this, false);
                } break;
                case ACTIVITY_TYPE_PRODUCT: {
                    Utils.showFragment(FragmentProductInfo.create(
                            getProductId(),
                            getProductName(),
                            getProductModelCode(),
                            false,
                            4
                    ), this, false, true);
                } break;
                case ACTIVITY_TYPE_CATEGORY: {
                    Utils.showFragment(FragmentCategory.create(getCategoryId(), getCategoryName()), this, false, true);
                } break;
                case ACTIVITY_TYPE_NEWS: {
                    Utils.showFragment(FragmentNewsItem.create(null, isNews(), getNewsId()), this, false, true);
                } break;
            }
        }

        // The push id is appended to the event label; for example, push id 7 gives
        // "gavirt/launched-using-push-7". Intents without the key report 1, the default in
        // getPushId.
        if (isPush()) {
            Application.sendEvent("become_active", "gavirt/launched-using-push-" + getPushId());
            Application.sendFireBaseEventOpenFromPush();
        } else {
            Application.sendEvent("become_active", null);
        }

        // When "key_10" is set and the loader service is not running, this sends request 102 with
        // the category string from "key_11" (empty if unset) and shows FragmentLoadCatalog. While
        // that fragment is current, back opens the menu instead of leaving the screen.
        if (Settings.inst.getBoolValue("key_10", false) && !LoadCatalogService.isIsWork()) {
            Bundle params = new Bundle();
            params.putString("key_category_for_load", Settings.inst.getStrValue("key_11", ""));
            Bus.sendRequest(102, params, null);
            Utils.showFragment(FragmentLoadCatalog.create(), this, true);
        }
        // Gives initial focus to the menu button rather than to any text input.
        findViewById(R.id.button_menu).requestFocus();
        LocationController.getInstance().getLocationAsync();
    }

    /**
     * Pairs the "become_active" event sent in onCreate with a "resign_active" event when the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        Application.sendEvent("resign_active", null);
        super.onDestroy();
    }

    /**
     * Pending favourites are sent on each start while "need_update_favourites" is true.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (Settings.inst.getBoolValue("need_update_favourites", false)){
            Utils.sendFavouritesToServer(this, false);
        }
    }

    /**
     * Registers first and then requests fresh version info, so a result delivered through the
     * listener reaches this activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        VersionInfoManager versionInfoManager = VersionInfoManager.getInstance();
        versionInfoManager.registerVersionInfoUpdateListener(this);
        versionInfoManager.updateVersionsInfo();
        ImageUrlUtils.onSizeChanged();
    }

    /**
     * A null result is ignored. The forbidden list is stored as text and, if the running version
     * is in it, the update screen replaces this activity.
     */
    @Override
    public void onVersionsLoad(VersionInfo versionInfo) {
        if (versionInfo == null) {
            return;
        }
        if (!Utils.isEmpty(versionInfo.forbiddenVersions)) {
            // Arrays.toString renders the list in brackets; for example, elements a and b give
            // "[a, b]", which the next steps turn into "a, b".
            final String value = Arrays.toString(versionInfo.forbiddenVersions);
            int length = TextUtils.isEmpty(value) ? 0 : value.length();
            // A length of 2 or less means only the brackets "[]", so nothing is stored in that
            // case.
            if (length > 2) {
                // strip the surrounding brackets
                final String without1 = value.substring(1);
                final String without2 = without1.substring(0, without1.length() - 1);
                Settings.inst.storeStrValue("key_20", without2);
            }
            // startActivity comes before finish() so the update screen is already queued when this
            // activity closes.
            if (Utils.isCurrentVersionIsForbidden(versionInfo.forbiddenVersions)) {
                startActivity(UpdateActivity.createIntent(this));
                finish();
            }
        }
    }

    /**
     * Missing extras and a missing type key both give ACTIVITY_TYPE_DEFAULT.
     */
    private int getActivityType() {
        if (getIntent().getExtras() != null) {
            return getIntent().getExtras().getInt(KEY_ACTIVITY_TYPE, ACTIVITY_TYPE_DEFAULT);
        } else {
            return ACTIVITY_TYPE_DEFAULT;
        }
    }

    /**
     * False when there are no extras or no KEY_IS_PUSH.
     */
    private boolean isPush() {
        return getIntent().getExtras() != null && (getIntent().getExtras().getBoolean(KEY_IS_PUSH, false));
    }

    /**
     * Defaults to 1, the same value the non-push product factories write.
     */
    private int getPushId() {
        if (getIntent().getExtras() != null) {
            return getIntent().getExtras().getInt(KEY_PUSH_ID, 1);
        } else {
            return 1;
        }
    }

    /**
     * True only for intents built with closeApplication set, such as startActivityForShowProduct
     * and createIntentForShowProductFromCompare.
     */
    private boolean closeActivityOnBackPressed() {
        return getIntent().getExtras() != null && (getIntent().getExtras().getBoolean(KEY_CLOSE_ACTIVITY, false));
    }

    /**
     * These getters do not check for null extras. In onCreate they are reached only when an
     * activity type was read from the extras. Bundle.getLong returns 0 when the key is absent.
     */
    private long getProductId() {
        return getIntent().getExtras().getLong(KEY_PRODUCT_ID);
    }

    private String getProductName() {
        return getIntent().getExtras().getString(KEY_PRODUCT_NAME);
    }

    private String getProductModelCode() {
        return getIntent().getExtras().getString(KEY_MODEL_CODE);
    }

    private long getCategoryId() {
        return getIntent().getExtras().getLong(KEY_CATEGORY_ID);
    }

    /**
     * Reads the long written by createIntentForShowNews and casts it to int for
     * FragmentNewsItem.create.
     */
    private int getNewsId() {
        return (int)getIntent().getExtras().getLong(KEY_NEWS_ID);
    }

    private boolean isNews() {
        return getIntent().getExtras().getBoolean(KEY_NEWS_IS_NEWS);
    }

    private String getCategoryName() {
        return getIntent().getExtras().getString(KEY_CATEGORY_NAME);
    }

    /**
     * Bus handler for result 106; it shows the catalog error dialog over this activity.
     */
    @Bus.EventTakerResult(106)
    public final void onLoadCatalogError() {
        FragmentErrorDialog.showErrorDialog(this, FragmentErrorDialog.ERROR_TYPE_CATALOG);
    }

    /**
     * Click handler for the menu and search buttons. The screen name is sent only when the menu is
     * being opened, not when it is closed.
     */
    public void onClickMenu(View view) {
        switch (view.getId()) {
            case R.id.button_menu: {
                if (!isMenuOpened()) {
                    Application.sendScreenName("MenuScreen");
                    openMenu();
                } else {
                    closeMenu();
                }
            } break;

            case R.id.button_search: {
                showSearchFragment();
            } break;

        }
    }

    /**
     * Exposes the action bar's params button. The reference is rebound whenever setCustomActionBar
     * inflates a new bar.
     */
    public TextView getParamButton() {
        return buttonParam;
    }

    /**
     * Layout click entry point for the back button; it reuses the full system back logic.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }

    /**
     * Handles back in layers: a visible load progress view swallows it, then overlays close
     * (search fragment, search bar, menu, and in tablet landscape the filter panel), then
     * fragment-specific redirects run. Only when the result stays true does it pop or leave.
     */
    @Override
    public void onBackPressed() {
        if (loadProgressIsVisible()) {
            return;
        }
        // If the first attached fragment is FragmentSearch, its input is cleared before the
        // fragment fades out, so reopening starts empty.
        if (searchFragmentIsVisible()) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getFragments().size() > 0) {
                if (fm.getFragments().get(0) instanceof FragmentSearch) {
                    ((FragmentSearch)fm.getFragments().get(0)).clearSearchInput();
                }
            }
            closeSearchFragment();
            return;
        }
        // The order differs by device: on tablets the search bar closes before the menu, on phones
        // the menu closes first.
        if (Utils.isTablet()) {
            if (searchBarIsVisible()) {
                closeSearchBar();
                return;
            } else if (isMenuOpened()) {
                closeMenu();
                return;
            }
            if (Utils.isLand() && isFilterPanelOpen()) {
                closeFilterPanel();
                return;
            }
        } else {
            if (isMenuOpened()) {
                closeMenu();
                return;
            } else if (searchBarIsVisible()) {
                closeSearchBar();
                return;
            }
        }
        // A BaseFragment can name a screen to return to. Code 1 reopens the search fragment and
        // then pops; code 3 just pops. Other codes fall through to the checks below.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (fragment instanceof BaseFragment) {
            BaseFragment backFragment = (BaseFragment) fragment;
            if (backFragment.hasBackFragment()) {
                int activeFragment = backFragment.getBackFragment();
                switch (activeFragment) {
                    case 1: {
                        showSearchFragment();
                        super.onBackPressed();
                        return;
                    }

                    case 3: {
                        super.onBackPressed();
                        return;
                    }
                }
            }
        }
        // result true means the default back should run below; false means a replacement screen
        // has already been shown and back ends here.
        boolean result = true;
        // Product and article screens flagged to show a category take the user to the main screen
        // when both favourite caches are empty (sizes 0 and 0 give result false). Otherwise back
        // proceeds normally.
        if (fragment instanceof FragmentProductInfo && ((FragmentProductInfo) fragment).isNeedShowCategoryScreen()) {
            result = (Database.getInst().getFavouriteCache().size() != 0 || Database.getInst().getSfArticlesFavouriteCache().size() != 0);
            if (!result) {
                openMainScreenOnBackPressed();
            }
        } else if (fragment instanceof FragmentSfArticleItem && ((FragmentSfArticleItem) fragment).isNeedShowCategoryScreen()) {
            result = (Database.getInst().getFavouriteCache().size() != 0 || Database.getInst().getSfArticlesFavouriteCache().size() != 0);
            if (!result) {
                openMainScreenOnBackPressed();
            }
        } else if (fragment instanceof FragmentLoadCatalog) {
            result = isMenuOpened();
            if (!result) {
                openMenu();
            }
        } else {
            // The current fragment decides first: if it asks for the main screen, it gets it and
            // result stays false. Otherwise, unless the intent asked for a plain close,
            // openMainCatOnBackPressed works out the result.
            BaseFragment baseFragment = (BaseFragment) fragment;
            result = false;
            if (!baseFragment.openMainCatOnBackPressed()) {
                if (!closeActivityOnBackPressed()) {
                    result = openMainCatOnBackPressed(baseFragment, true);
                } else {
                    result = true;
                }
            } else {
                openMainScreenOnBackPressed();
            }
        }

        // With an empty back stack, a current fragment not tagged "main_screen" is replaced by the
        // main screen, and only the main screen itself lets the default back finish the activity.
        if (result) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_container);
                if (current != null && (current.getTag() == null || !current.getTag().equals("main_screen"))) {
                    openMainScreenOnBackPressed();
                } else {
                    super.onBackPressed();
                }
            } else if (backStackInWrongState && fragment instanceof FragmentCategory) {
                FragmentCategory current = (FragmentCategory)fragment;
                if (!Utils.isLand() && !current.previousFragmentIsCategory()) {
                    current.openParentCategory();
                    backStackInWrongState = false;
                } else if (Utils.isLand() && !current.previousFragmentIsCategory()) {
                    backStackInWrongState = false;
                    result = getSupportFragmentManager().getBackStackEntryCount() != 0;
                    if (!result) {
                        super.onBackPressed();

                        Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
                        if (mainFragment instanceof FragmentCategory) {
                            FragmentCategory mainCurrent = (FragmentCategory)mainFragment;
                            final Long[] ids = (Long[])mainCurrent.getCategoryId().getArray();
                            if (ids[0] > 0 && ids[1] == 0) {
                                mainCurrent.requestRightAligned();
                            }
                        }
                    } else {
                        openMainScreenOnBackPressed();
                    }
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * -19 is written to the shared MenuAdapter.selectedId and updateMenu refreshes both lists, so
     * the highlighted menu item matches the main screen. The wrong-state flag is reset because the
     * stack is rebuilt.
     */
    public void openMainScreenOnBackPressed() {
        final BaseFragment fragment = FragmentMain.create();
        MenuAdapter.selectedId = -19;
        Utils.showFragmentBack(fragment, this, true);
        backStackInWrongState = false;
        updateMenu();
    }

    /**
     * Opens the catalog root: category id -1 titled with the catalog menu string. It also clears
     * the wrong-state flag.
     */
    private void openMainCatOnBackPressed() {
        final BaseFragment fragment = FragmentCategory.create(-1, getResources().getString(R.string.menu_catalog));
        Utils.showFragmentBack(fragment, this, true);
        backStackInWrongState = false;
    }

    /**
     * The only caller passes result as true. On phones, a flagged category reached from something
     * other than a category either opens its parent (returning false when the parent opened) or,
     * if it was not opened as main, jumps to the main screen. With an empty stack, a non-root
     * fragment is replaced by the catalog root (false), while a root keeps true and selects -19.
     */
    private boolean openMainCatOnBackPressed(BaseFragment backFragment, boolean result) {
        if (backStackInWrongState && backFragment instanceof FragmentCategory) {
            FragmentCategory current = (FragmentCategory)backFragment;
            if (!Utils.isLand() && !current.previousFragmentIsCategory()) {
                if (current.isOpenedAsMain()) {
                    backStackInWrongState = false;
                    result = !current.openParentCategory();
                } else {
                    openMainScreenOnBackPressed();
                    result = false;
                }
            }
        }

        if (result && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (!backFragment.isRoot()) {
                openMainCatOnBackPressed();
                result = false;
            } else {
                MenuAdapter.selectedId = -19;
            }
        }
        return result;
    }

    private boolean openCategoryFragment(FragmentProductInfo backFragment, boolean result) {
        long id = backFragment.getCategoryId();
        if (id == -2L) {
            id = backFragment.getProductMainCategoryId();
        }
        String name = backFragment.getCategoryName();
        if (id != 0) {
            final BaseFragment fragment = FragmentCategory.create(id, name);
            Utils.showFragmentBack(fragment, this, true);
            result = false;
        }
        return result;
    }

    /**
     * Old action bar views are removed, so initDefaultActionViews must run again to rebind
     * titleLogo, titleView, buttonBack and buttonParam. The new layout must contain button_search,
     * because its padding is set without a null check.
     */
    public void setCustomActionBar(int resId) {
        ViewGroup actionBar = findViewById(R.id.custom_action_bar);
        actionBar.removeAllViews();
        getLayoutInflater().inflate(resId, actionBar);
        initDefaultActionViews();
    }

    /**
     * Every lookup is scoped to custom_action_bar. The right padding of the search button uses
     * icon_horizontal_margin when purchases are on and activity_horizontal_margin otherwise.
     */
    private void initDefaultActionViews() {
        View view = findViewById(R.id.custom_action_bar);
        View search = view.findViewById(R.id.button_search);
        int padding = getResources().getDimensionPixelSize(R.dimen.icon_horizontal_margin);
        int defaultPadding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        titleLogo = view.findViewById(R.id.title_logo);
        titleView = view.findViewById(R.id.title);
        if (titleView != null) {
            titleView.setActionBarTitle(true);
        }
        buttonBack = view.findViewById(R.id.button_back);
        buttonParam = view.findViewById(R.id.button_params);

        if (VersionInfoManager.getInstance().isPurchaseTurnedOn()) {
            search.setPadding(search.getPaddingLeft(), search.getPaddingTop(), padding, search.getPaddingBottom());
        } else {
            search.setPadding(search.getPaddingLeft(), search.getPaddingTop(), defaultPadding, search.getPaddingBottom());
        }
    }

    /**
     * An empty title shows the logo in place of text; a non-empty title hides the logo and shows
     * the text.
     */
    @Override
    public void setTitle(final CharSequence title) {
        Utils.setVisibility(titleLogo, TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
        Utils.setStrText(titleView, "" + title);
    }

    /**
     * Reports false when the container for the current device type is missing. On phones it checks
     * only the START drawer.
     */
    public boolean isMenuOpened() {
        if (Utils.isTablet()) {
            if (mSlidingPaneLayout != null) {
                return mSlidingPaneLayout.isOpen();
            }
        } else if (mDrawerLayout != null) {
            return mDrawerLayout.isDrawerOpen(GravityCompat.START);
        }
        return false;
    }

    /**
     * Opening is animated by the drawer or pane, so isMenuOpened may still report false right
     * after this call.
     */
    public void openMenu() {
        if (Utils.isTablet()) {
            if (mSlidingPaneLayout != null) {
                mSlidingPaneLayout.openPane();
            }
        } else if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void closeMenu() {
        if (Utils.isTablet()) {
            if (mSlidingPaneLayout != null) {
                mSlidingPaneLayout.closePane();
            }
        } else if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Each of these helpers treats a missing view the same as a hidden one.
     */
    private boolean loadProgressIsVisible() {
        View view = findViewById(R.id.load_progress_fragment_view);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private boolean searchFragmentIsVisible() {
        View view = findViewById(R.id.search_fragment_view);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private boolean searchBarIsVisible() {
        View view = findViewById(R.id.custom_search_action_bar);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing when the layout has no search bar. Click listeners are replaced on each call,
     * while the text watcher is added only once. The keyboard is opened only after the enter
     * animation ends, so it does not appear over a sliding bar.
     */
    public void showSearchBar() {
        View view = findViewById(R.id.custom_search_action_bar);
        if (view != null) {
            isSearchBarOpened = true;
            View close = view.findViewById(R.id.close_search);
            View clear = view.findViewById(R.id.clear_search);
            View voiceSearch = view.findViewById(R.id.voice_search);
            EditText inputSearch = view.findViewById(R.id.search_input);
            if (close != null) {
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText inputSearch = findViewById(R.id.search_input);
                        closeSearchBar();
                        Utils.closeKeyboard(inputSearch);
                    }
                });
            }
            if (clear != null) {
                clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view = findViewById(R.id.custom_search_action_bar);
                        EditText inputSearch = view.findViewById(R.id.search_input);
                        inputSearch.setText(null);
                    }
                });
            }
            if (voiceSearch != null) {
                voiceSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks the system speech recognizer for free-form text; the words come
                        // back in onActivityResult under REQUEST_CODE_VOICE_RECOGNIZER.
                        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                                getPackageName());
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                        startActivityForResult(intent, REQUEST_CODE_VOICE_RECOGNIZER);
                    }
                });
            }
            if (inputSearch != null) {
                if (searchWatcher == null) {
                    searchWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            View view = findViewById(R.id.custom_search_action_bar);
                            View clear = view.findViewById(R.id.clear_search);
                            View voiceSearch = view.findViewById(R.id.voice_search);
                            if (s.length() > 0) {
                                voiceSearch.setVisibility(View.GONE);
                                clear.setVisibility(View.VISIBLE);
                            } else {
                                clear.setVisibility(View.GONE);
                                voiceSearch.setVisibility(View.VISIBLE);
                            }
                        }
                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    };
                    inputSearch.addTextChangedListener(searchWatcher);
                }
                // Every editor action, not just search, stores the text and opens the search
                // fragment. Returning true consumes the event.
                inputSearch.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(android.widget.TextView view, int actionId, KeyEvent event) {
                        searchQuery = view.getText().toString();
                        showSearchFragment();
                        return true;
                    }
                });
            }

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_filter_open_enter);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    EditText inputSearch = findViewById(R.id.search_input);
                    Utils.openKeyboard(inputSearch);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.setVisibility(View.VISIBLE);
            view.startAnimation(animation);
        }
    }

    /**
     * Fades the fragment in while its left padding animates to 0, and closes an open search bar
     * without animation once both finish. The screen name and Bus result 110 are sent even when
     * the view is missing.
     */
    public void showSearchFragment() {
        View view = findViewById(R.id.search_fragment_view);
        Application.sendScreenName("SearchScreen");
        if (view != null) {
            isSearchFragmentOpened = true;
            AnimatorSet animatorSet = new AnimatorSet();
            Animator animatorAlpha = createAnimatorAlpha(view, 1.0f);
            Animator animatorPadding = createAnimatorPadding(view, 0);
            animatorSet.playTogether(animatorAlpha, animatorPadding);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isSearchBarOpened) {
                        closeSearchBar(false);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.start();
        }
        Bus.sendResult(110, null, new Bundle());
    }

    /**
     * Animated variant used by back handling and by the close button.
     */
    public void closeSearchBar() {
        closeSearchBar(true);
    }

    /**
     * The flag is cleared at once, but the view is hidden only when hideSearchBar runs: at the end
     * of the exit animation, or straight away when animation is false.
     */
    public void closeSearchBar(boolean animation) {
        View view = findViewById(R.id.custom_search_action_bar);
        if (view != null) {
            isSearchBarOpened = false;
            if (animation) {
                Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.activity_filter_close_exit);
                animation2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        hideSearchBar();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(animation2);
            } else {
                hideSearchBar();
            }
        }
    }

    /**
     * Resets searchQuery so a later showSearchFragment does not replay an old query, and clears
     * the text, which makes the watcher swap the voice button back in.
     */
    private void hideSearchBar() {
        View view = findViewById(R.id.custom_search_action_bar);
        EditText inputSearch = view.findViewById(R.id.search_input);
        searchQuery = "";
        inputSearch.setText(null);
        view.setVisibility(View.GONE);
    }

    /**
     * Mirrors showSearchFragment: alpha goes to 0 while the left padding slides to
     * sliding_menu_offset. The alpha animator's end listener hides the view and closes the
     * keyboard.
     */
    public void closeSearchFragment() {
        View view = findViewById(R.id.search_fragment_view);
        if (view != null) {
            isSearchFragmentOpened = false;
            AnimatorSet animatorSet = new AnimatorSet();
            Animator animatorAlpha = createAnimatorAlpha(view, 0.0f);
            int padding = Bus.getContext().getResources().getDimensionPixelSize(R.dimen.sliding_menu_offset);
            Animator animatorPadding = createAnimatorPadding(view, padding);
            animatorSet.playTogether(animatorPadding, animatorAlpha);
            animatorSet.start();
        }
    }

    /**
     * Starts from the view's current alpha, so reversing midway continues from where it is. Fading
     * in with a non-empty searchQuery fills the input and fires IME_ACTION_SEARCH on it, then
     * closes the bar at the end. Fading in without a query opens the keyboard, immediately if the
     * bar is still open, otherwise after SHORT_ANIM_TIME.
     */
    private Animator createAnimatorAlpha(final View view, final float value) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), value)
                .setDuration(SHORT_ANIM_TIME);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
                // The exact comparisons are reliable because callers pass only the literals 1.0f
                // and 0.0f.
                if (value == 1.0f) {
                    EditText inputSearch = view.findViewById(R.id.search_input);
                    if (inputSearch != null) {
                        if (searchQuery != null && !searchQuery.isEmpty()) {
                            inputSearch.setText(searchQuery);
                            inputSearch.setSelection(searchQuery.length());
                            inputSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                        }
                    }
                }
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                EditText inputSearch = view.findViewById(R.id.search_input);
                if (value == 0.0f) {
                    if (inputSearch != null) {
                        Utils.closeKeyboard(inputSearch);
                    }
                    view.setVisibility(View.GONE);
                } else {
                    if (searchQuery != null && !searchQuery.isEmpty()) {
                        closeSearchBar();
                    } else if (inputSearch != null) {
                        if (isSearchBarOpened) {
                            Utils.openKeyboard(inputSearch);
                        } else {
                            Utils.openKeyboardWithDelay(inputSearch, SHORT_ANIM_TIME);
                        }
                    }
                }
            }
        });
        return animator;
    }

    /**
     * Animates from the current left padding to value; PaddingEvaluator applies each frame to the
     * view.
     */
    private Animator createAnimatorPadding(final View view, final int value) {
        ValueAnimator animatorPadding = ValueAnimator.ofObject(new PaddingEvaluator(view),
                view.getPaddingLeft(), value).setDuration(SHORT_ANIM_TIME);
        return animatorPadding;
    }

    // Animates the left padding of the view
    private static class PaddingEvaluator implements TypeEvaluator<Integer> {

        /**
         * View whose padding is set on every evaluate call.
         */
        private final View view;

        private PaddingEvaluator(View view) {
            this.view = view;
        }

        /**
         * Linear interpolation truncated to int. For example, start 0, end 100 and fraction 0.25
         * give 25. As a side effect it sets that left padding and zeroes top, right and bottom.
         */
        @Override
        public Integer evaluate(final float fraction, final Integer startValue, final Integer endValue) {
            int startInt = startValue;
            final int delta = (int) (startInt + fraction * (endValue - startInt));
            view.setPadding(delta, 0, 0, 0);
            return delta;
        }
    }
    /**
     * Dispatches on the request code; other codes are ignored after super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // On success the first recognised phrase goes into the first view with id
            // search_input, the cursor moves to its end, and IME_ACTION_SEARCH runs that input's
            // editor-action listener as if the user had submitted.
            case REQUEST_CODE_VOICE_RECOGNIZER:
                if (resultCode == Activity.RESULT_OK) {
                    EditText inputSearch = findViewById(R.id.search_input);
                    List<String> words = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (words != null && words.size() > 0) {
                        inputSearch.setText(words.get(0));
                        inputSearch.setSelection(words.get(0).length());
                        inputSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                    }
                }
                break;
            // "key_14" is set to false for every result. Except on cancel, the compare screen is
            // reopened while products remain for getCategoryId(); otherwise one back stack entry
            // is popped.
            case REQUEST_CODE_COMPARE:
                Settings.inst.storeBoolValue("key_14", false);
                if (resultCode == Activity.RESULT_CANCELED) {
                    break;
                }
                if (Database.getInst().getCompareProducts(getCategoryId()).size() > 0) {
                    startActivityForResult(CompareActivity.createIntentFor(this), REQUEST_CODE_COMPARE);
                } else {
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getSupportFragmentManager().popBackStack();
                    }
                }
                break;
            // Only RESULT_OK keeps this activity. Missing extras also keep it, while an OK result
            // carrying KEY_ACTIVITY_RESULT true, or any other result code, finishes it.
            case REQUEST_CODE_SPLASH:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle data2 = data != null ? data.getExtras() : null;
                    if (data2 == null) {
                        break;
                    }
                    boolean activityResultMessage = data2.getBoolean(KEY_ACTIVITY_RESULT, false);
                    if (activityResultMessage) {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
        }

    }

    /**
     * Shakes the menu button by the favorite_animation dimension; it is skipped when the button is
     * not in the layout.
     */
    public void animateMenuButton() {
        View view = findViewById(R.id.button_menu);
        if (view != null) {
            ru.jalbetor.catalog.utils.AnimationUtils.shake(view, getResources().getDimension(R.dimen.favorite_animation));
        }
    }

    /**
     * selectedId is a static field on MenuAdapter, so the new selection is seen by every menu list
     * once updateMenu refreshes them.
     */
    public void setSelectedMenu(long selectedId) {
        MenuAdapter.selectedId = selectedId;
        updateMenu();
    }

    /**
     * The mini menu is refreshed only on tablets, and only when the full menu list exists. Both
     * adapters are cast to MenuAdapter.
     */
    public void updateMenu() {
        final ListView fullMenu = findViewById(R.id.drawer_list);
        final ListView miniMenu = findViewById(R.id.mini_menu);
        if (fullMenu != null) {
            ((MenuAdapter)fullMenu.getAdapter()).notifyDataSetChanged();
            if (Utils.isTablet() && miniMenu != null) {
                ((MenuAdapter)miniMenu.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Expects a FragmentMenu at drawer_list and forwards the drawer callback to it.
     */
    public void openedMenu() {
        FragmentMenu menuFragment = (FragmentMenu) getSupportFragmentManager().findFragmentById(R.id.drawer_list);
        menuFragment.openedMenu();
    }

    public void closedMenu() {
        FragmentMenu menuFragment = (FragmentMenu) getSupportFragmentManager().findFragmentById(R.id.drawer_list);
        menuFragment.closedMenu();
    }

    /**
     * True if either the field or the mirrored intent extra is set.
     */
    public boolean isBackStackInWrongState() {
        return backStackInWrongState || getIntent().getBooleanExtra(KEY_IS_BACKSTACK_IN_WRONG_STATE, false);
    }

    /**
     * Calls within 750 ms of the last accepted one are dropped and do not move savedTime. For
     * example, accepted at t=1000, then t=1500 is ignored (500 ≤ 750) and t=1800 is accepted (800
     * > 750). A gap of exactly 750 is also ignored.
     */
    public void setBackStackInWrongState(boolean backStackInWrongState) {
        long currentTime = System.currentTimeMillis();
        // ignore updates that come within 750 ms of the previous one
        if (currentTime - savedTime > 750) {
            savedTime = currentTime;
            this.backStackInWrongState = backStackInWrongState;
            getIntent().putExtra(KEY_IS_BACKSTACK_IN_WRONG_STATE, backStackInWrongState);
        }
    }

}
