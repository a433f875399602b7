/*
 * Static helpers shared across the catalog app. They parse JSON into model objects, navigate
 * between fragments and activities, show and hide the keyboard, guard view setters against null,
 * build event-bus payloads and load images. Most opt* parsers return null when the JSON object is
 * null, the key is absent or its value is JSON null. Image loading takes two hops: setImage tags
 * the view with its Pic and posts a LoadImage to ImageBackgroundHandler; that task checks
 * ImageFileCache, then posts the view update or a Glide request to HANDLER_MAIN. The view tag is
 * the shared state that lets a newer request make an older one drop out. Many helpers read the
 * application context from Bus.getContext() and stored values from Settings.inst, so both must be
 * ready before these helpers are called.
 */
package ru.jalbetor.catalog.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidbus.core.Bus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.jalbetor.catalog.BuildConfig;
import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.LoaderDrawable;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.commons.ReceiverConnectivity;
import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.fcm.FcmActivity;
import ru.jalbetor.catalog.fragments.BaseFragment;
import ru.jalbetor.catalog.fragments.FragmentCategory;
import ru.jalbetor.catalog.fragments.FragmentSupport;
import ru.jalbetor.catalog.model.Badge;
import ru.jalbetor.catalog.model.BundledProduct;
import ru.jalbetor.catalog.model.Category;
import ru.jalbetor.catalog.model.Features;
import ru.jalbetor.catalog.model.Media;
import ru.jalbetor.catalog.model.News;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.model.Promo;
import ru.jalbetor.catalog.model.Review;
import ru.jalbetor.catalog.model.Specification;
import ru.jalbetor.catalog.model.Theme;
import ru.jalbetor.catalog.model.User;
import ru.jalbetor.catalog.model.UserManager;
import ru.jalbetor.catalog.model.Value;
import ru.jalbetor.catalog.model.map.Store;
import ru.jalbetor.catalog.model.preorder.History;
import ru.jalbetor.catalog.model.preorder.Order;
import ru.jalbetor.catalog.model.preorder.OrderItem;
import ru.jalbetor.catalog.model.sfiles.SfArticle;
import ru.jalbetor.catalog.model.sfiles.SfArticleTag;
import ru.jalbetor.catalog.server.Requester;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;
import ru.jalbetor.catalog.wigets.image.ImageFileCache;
import ru.jalbetor.catalog.wigets.image.Pic;

/**
 * Класс с утилитарными методами
 */
public class Utils {

    /**
     * Cache keys checked by LoadImage: a one-launch Pic whose main cache key is not in this set
     * skips the file cache and is fetched again.
     */
    public static final HashSet<String> oneLaunchImages = new HashSet<>();
    /**
     * A request code of -1 makes showActivity call startActivity instead of
     * startActivityForResult.
     */
    private static final int DEFAULT_REQUEST_CODE = -1;
    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread, where
     * views may be touched.
     */
    private static final Handler HANDLER_MAIN = new Handler(Looper.getMainLooper());
    public static final int VERSION_CODE_DEFAULT = -1;
    /**
     * Prefixes joined with an id by addIfModifyRequest and isIfModifyRequestContains, e.g.
     * REQUEST_PROD with id 42 gives the key "prod_42".
     */
    public static final String REQUEST_PROD = "prod_";
    public static final String REQUEST_CAT = "cat_";
    public static final String REQUEST_FILTERS = "filters_";
    public static final String REQUEST_ARTICLES_CAT = "articles_cat_";
    final static public String REQUEST_ARTICLE = "article_";
    /**
     * English locale, so day and month names in the stored date parse the same on any device
     * locale; catalogCanBeUpdated parses the stored last-update string with it.
     */
    public static SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
    private static int isTablet = -1;

    /**
     * Null-safe and case-insensitive: two nulls are equal, null against a string is not equal, and
     * ("ABC", "abc") gives true.
     */
    public static boolean equalsIgnoreCase(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
    }


    /**
     * A null view is ignored. The LoadImage constructor tags the view with the pic on the caller's
     * thread before the task is posted, so a later call on the same view retags it and makes this
     * task return early.
     */
    public static void setImage(AsyncImageView view, Pic pic, int placeHolder, boolean displayWhiteBackground) {
        if (view == null) {
            return;
        }

        ImageBackgroundHandler.getInstance().post(new LoadImage(view, pic, placeHolder, displayWhiteBackground));
    }

    /**
     * Posts through the same background handler as setImage, so a stop request queued after a load
     * request runs after that load request's first step.
     */
    public static void stopLoadingImage(AsyncImageView view) {
        if (view == null) {
            return;
        }
        ImageBackgroundHandler.getInstance().post(new StopLoadingImage(view));
    }

    /**
     * Any failure, such as a null string or an unknown name like "red1", gives white instead of
     * throwing.
     */
    public static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (Exception ignored) {
            return Color.WHITE;
        }
    }

    /**
     * The key includes the version code, so each build clears only its own entry; for build 57 the
     * key is "key_1257".
     */
    public static void clearPreference() {
        Settings.inst.storeStrValue("key_12" + getVersionCode(), "");
    }

    /**
     * Compares the SDK level saved under "key_15" with the running one. The first call only stores
     * the level and reports false. A matching level reports false. A different level is saved and
     * reported once, e.g. stored 28 and running 29 gives true, and the next call gives false.
     */
    public static boolean isOperatingSystemUpdated() {
        long os = Settings.inst.getLongValue("key_15", 0);
        if (os == 0) {
            Settings.inst.storeLongValue("key_15", Build.VERSION.SDK_INT);
            return false;
        }
        if (os == Build.VERSION.SDK_INT) {
            return false;
        } else {
            Settings.inst.storeLongValue("key_15", Build.VERSION.SDK_INT);
            return true;
        }
    }

    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Each run of characters other than Latin or Cyrillic letters, digits and hyphen becomes one
     * space, e.g. "tv+4k!!" becomes "tv 4k ".
     */
    public static String prepareQuery(String query) {
        return query.replaceAll("([^A-Za-z0-9А-Яа-я\\-])+", " ");
    }

    /**
     * Stores prefix plus id in the set FcmActivity.checkRequest; isIfModifyRequestContains must
     * get the same prefix constant to find the entry, e.g. "cat_" with 7 gives "cat_7".
     */
    public static void addIfModifyRequest(String key, long id) {
        FcmActivity.checkRequest.add(key + id);
    }

    public static boolean isIfModifyRequestContains(String key, long id) {
        return FcmActivity.checkRequest.contains(key + id);
    }

    /**
     * Null-safe equality: two nulls are equal, and otherwise the first argument's equals decides.
     */
    public static boolean equals(Object str1, Object str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * Any failure, including null, "12a" or a value above Long.MAX_VALUE, returns defaultValue.
     */
    public static long parseLong(String str, long defaultValue) {
        try {
            return Long.parseLong(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Same as parseLong but for int; "2147483648" overflows and returns defaultValue.
     */
    public static int parseInt(String str, int defaultValue) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Order and length matter, and elements are compared with equals; two null arrays count as
     * equal.
     */
    public static boolean equalsArrayPosition(Object[] arr1, Object[] arr2) {
        return Arrays.equals(arr1, arr2);
    }

    /**
     * Compares contents as sets, so order and duplicates are ignored and null counts as an empty
     * array; {a, b, b} and {b, a} are equal, and null equals {}.
     */
    public static boolean equalsArray(Object[] arr1, Object[] arr2) {
        if (arr1 == null || arr2 == null) {
            return arr1 == null && arr2 == null
                    || (arr1 == null && arr2.length == 0)
                    || (arr2 == null && arr1.length == 0);
        }

        // Conversion to HashSet drops duplicates, so elements need consistent equals and hashCode.
        HashSet<Object> set1 = new HashSet<>(Arrays.asList(arr1));
        HashSet<Object> set2 = new HashSet<>(Arrays.asList(arr2));
        return set1.equals(set2);
    }

    /**
     * Scales by the display density of the application context, e.g. 16 dp at density 2.0 gives 32
     * px.
     */
    public static float dipToPixels(float dipValue) {
        Resources r = Bus.getContext().getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());
    }

    /**
     * Returns true only when three things hold: a last-update date is stored under "key_6", at
     * least one category is loaded locally, and the stored date is strictly earlier than the date
     * the server reports for those categories. Any exception, from parsing, the network or a null
     * server date, is logged and yields false.
     */
    public static boolean catalogCanBeUpdated() {
        boolean canBeUpdate = false;
        try {
            String dateStr = Settings.inst.getStrValue("key_6", "");
            L.e("last local update catalog ", dateStr);
            if (!TextUtils.isEmpty(dateStr)) {
                Set<Long> catIds = Database.getInst().getLoadCategories();
                // Joins the loaded category ids with commas for the request, e.g. ids 3 and 7 give
                // "3,7".
                StringBuilder catIdsStr = new StringBuilder();
                for (Long id : catIds) {
                    if (catIdsStr.length() > 0) {
                        catIdsStr.append(',');
                    }
                    catIdsStr.append(id);
                }
                if (!TextUtils.isEmpty(catIdsStr.toString())) {
                    Date date = Requester.loadHasUpdateDate(catIdsStr.toString());

                    // before() is strict, so a server date equal to the stored one means no
                    // update.
                    if (format.parse(dateStr).before(date)) {
                        L.e("need update");
                        canBeUpdate = true;
                    } else {
                        L.e("not need update");
                    }
                }
            }
        } catch (Exception e) {
            L.e(e);
        }
        L.e("need catalog update = ", canBeUpdate);
        return canBeUpdate;
    }

    /**
     * True when an active network exists and is connected or connecting; any failure while
     * querying, such as a missing service, gives false.
     */
    public static boolean netCheckIn() {
        boolean connect = false;
        try {
            ConnectivityManager connMgr;
            connMgr = (ConnectivityManager) Bus.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            connect = networkInfo != null && networkInfo.isConnectedOrConnecting();

        } catch (Exception ignored) {

        }
        return connect;
    }

    /**
     * Either view may be null. When both are given, both fades go into one AnimatorHelper so they
     * start together.
     */
    public static void showWithAnimate(View show, View hide) {
        if (show != null && hide != null) {
            AnimatorHelper.create(true).addAlpha(show, 1f).addAlpha(hide, 0f).start();
        } else if (show != null) {
            AnimatorHelper.create(true).addAlpha(show, 1f).start();
        } else if (hide != null) {
            AnimatorHelper.create(true).addAlpha(hide, 0f).start();
        }
    }

    /**
     * Tablet in landscape: FragmentCategory gets 2 columns with bundles and 3 without, and any
     * other fragment gets 4. Tablet in portrait: FragmentCategory and FragmentSupport get 3. Every
     * other case, including any phone, gets 2.
     */
    public static int getColumnsInCategory(BaseFragment fragment, boolean showBundles) {
        if (isTablet()) {
            if (isLand()) {
                if (fragment instanceof FragmentCategory) {
                    return showBundles ? 2 : 3;
                } else {
                    return 4;
                }
            } else {
                if ((fragment instanceof FragmentCategory || fragment instanceof FragmentSupport))
                    return 3;
            }
        }
        return 2;
    }

    /**
     * Exact, case-sensitive match against one literal. String.equals returns false for a
     * non-String CharSequence such as a Spannable, so callers must pass plain strings.
     */
    public static boolean textIsPlus(CharSequence txt) {
        return "Да".equals(txt);
    }

    /**
     * Matches one literal or a single dash, exactly and case-sensitively; as in textIsPlus, only
     * String arguments can match.
     */
    public static boolean textIsMinus(CharSequence txt) {
        return "Нет".equals(txt) || "-".equals(txt);
    }

    /**
     * The dimension resource's value, picked by resource qualifiers, marks a tablet when it is
     * nonzero; it is read again on every call, so it follows configuration changes.
     */
    public static boolean isTablet() {
        isTablet = Bus.getContext().getResources().getDimensionPixelSize(R.dimen.is_tablet);
        return isTablet != 0;
    }

    public static boolean isLand() {
        return Configuration.ORIENTATION_LANDSCAPE == Bus.getContext().getResources().getConfiguration().orientation;
    }

    /**
     * Returns 0 when the device reports a permanent menu key or a back key. Otherwise it looks up
     * a system dimension by orientation: navigation_bar_height in portrait, and in landscape
     * navigation_bar_height_landscape on tablets or navigation_bar_width on phones. An unknown
     * identifier also gives 0.
     */
    public static int getNavigationViewHeight(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if (!hasMenuKey && !hasBackKey) {
            //The device has a navigation bar
            Resources resources = context.getResources();

            int orientation = resources.getConfiguration().orientation;
            int resourceId;
            if (isTablet()) {
                resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
            } else {
                resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
            }

            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    /**
     * Runs only for a user subscribed to price changes. It can show the loader view, then an
     * AsyncTask collects the ids of favourite products from Database and sends them with
     * Requester.updateUser. When the task finishes it hides the loader and records whether the
     * sync still needs to happen. The activity is read in onPostExecute, so it must still hold the
     * loader view then.
     */
    public static void sendFavouritesToServer(final Activity activity, final boolean showLoader) {
        final User user = UserManager.getInst().getUser();
        if (user != null && user.isSubscribedOnPriceChanges) {
            if (showLoader) {
                ViewGroup loader = activity.findViewById(R.id.loader_favourites);
                if (loader != null) {
                    loader.setVisibility(View.VISIBLE);
                }
            }
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    boolean res = false;
                    Product[] products = Database.getInst().getFavourites();
                    List<Long> ids = new ArrayList<>();
                    for (Product product : products) {
                        ids.add(product.getId());
                    }
                    try {
                        // The user is read again on the worker thread. Success means a non-null
                        // response; any exception leaves res false.
                        if (Requester.updateUser(UserManager.getInst().getUser(), ids) != null) {
                            res = true;
                        }
                    } catch (Exception ignored) {

                    }
                    return res;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if (showLoader) {
                        View loader = activity.findViewById(R.id.loader_favourites);
                        if (loader != null) {
                            loader.setVisibility(View.GONE);
                        }
                    }
                    // The flag is the inverse of success, so a failed send leaves
                    // "need_update_favourites" true for a later retry.
                    Settings.inst.storeBoolValue("need_update_favourites", !aBoolean);
                }
            }.execute();
        }
    }

    /**
     * Posts the category id and the favourite flag on the Bus; receivers filter with isThisCat and
     * isFavCompareChange.
     */
    public static void sendUpdateCategories(long id, boolean isFavourite) {
        Bundle bundle = new Bundle();
        bundle.putLong("key_category_id", id);
        bundle.putBoolean("key_is_favourite_change", isFavourite);
        Bus.sendResult(100, null, bundle);
    }

    /**
     * Same payload shape as sendUpdateCategories, but with the product id key and a different
     * result code; receivers filter with isThisProduct.
     */
    public static void sendUpdateProduct(long id, boolean isFavourite) {
        Bundle bundle = new Bundle();
        bundle.putLong("key_product_id", id);
        bundle.putBoolean("key_is_favourite_change", isFavourite);
        Bus.sendResult(101, null, bundle);
    }

    /**
     * Article counterpart of sendUpdateProduct; receivers filter with isThisArticle.
     */
    public static void sendUpdateArticle(long id, boolean isFavourite) {
        Bundle bundle = new Bundle();
        bundle.putLong("key_article_id", id);
        bundle.putBoolean("key_is_favourite_change", isFavourite);
        Bus.sendResult(111, null, bundle);
    }

    /**
     * An event without the flag counts as no favourite change.
     */
    public static boolean isFavCompareChange(Bus.BusEvent event) {
        return event.bundleOutput.getBoolean("key_is_favourite_change", false);
    }

    /**
     * An event id of -4 matches every category. A missing key reads as 0, so such an event matches
     * a category whose id is 0.
     */
    public static boolean isThisCat(long categoryId, Bus.BusEvent event) {
        return event.bundleOutput.getLong("key_category_id", 0) == -4L
                || categoryId == event.bundleOutput.getLong("key_category_id", 0);
    }

    /**
     * A missing product id reads as 0, so only productId 0 would match such an event.
     */
    public static boolean isThisProduct(long productId, Bus.BusEvent event) {
        return productId == event.bundleOutput.getLong("key_product_id", 0);
    }

    /**
     * Same matching rule as isThisProduct, applied to the article id key.
     */
    public static boolean isThisArticle(long articleId, Bus.BusEvent event) {
        return articleId == event.bundleOutput.getLong("key_article_id", 0);
    }

    /**
     * Null when the JSON is null, the key is absent or its value is JSON null. A value that is not
     * an array gives an empty array. Entries whose url is null are dropped, so the result can be
     * shorter than the source.
     */
    public static Media[] optMedias(JSONObject json, String name) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return null;
        }

        JSONArray array = json.optJSONArray(name);
        List<Media> list = new ArrayList<>();
        int len = array == null ? 0 : array.length();
        for (int i = 0; i < len; i++) {
            Media m = new Media(array.optJSONObject(i));
            if (m.url != null) {
                list.add(m);
            }
        }
        return list.toArray(new Media[list.size()]);
    }

    /**
     * One Features per element, in the same order and with the same length as the source array; an
     * element that is not an object reaches the constructor as null.
     */
    public static Features[] optFeatures(JSONObject json, String name, long productId) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return null;
        }

        JSONArray array = json.optJSONArray(name);
        int len = array == null ? 0 : array.length();
        Features[] res = new Features[len];
        for (int i = 0; i < len; i++) {
            res[i] = new Features(array.optJSONObject(i));
        }
        return res;
    }

    /**
     * Flattens groups: each group's title is copied into every Specification built from its
     * "values" array. Two groups with 2 and 3 values give 5 items, and a group without "values"
     * adds nothing.
     */
    public static Specification[] optSpecifications(JSONObject json, String name) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return null;
        }

        JSONArray array = json.optJSONArray(name);
        int len = array == null ? 0 : array.length();
        List<Specification> res = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            JSONObject obj = array.optJSONObject(i);
            String tittle = optString(obj, "title");
            JSONArray arrayValues = obj.optJSONArray("values");
            if (arrayValues != null) {
                int valuesLen = arrayValues.length();
                for (int j = 0; j < valuesLen; j++) {
                    res.add(new Specification(arrayValues.optJSONObject(j), tittle));
                }
            }
        }
        return res.toArray(new Specification[res.size()]);
    }

    /**
     * Like optFeatures, but each Badge also receives productId.
     */
    public static Badge[] optBadges(JSONObject json, String name, long productId) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return null;
        }

        JSONArray array = json.optJSONArray(name);
        int len = array == null ? 0 : array.length();
        Badge[] res = new Badge[len];
        for (int i = 0; i < len; i++) {
            res[i] = new Badge(array.optJSONObject(i), productId);
        }
        return res;
    }

    /**
     * Uses the strict getters, so a value that is not an array, or an element that is not an
     * object, throws JSONException to the caller instead of being skipped.
     */
    public static Store[] optStores(JSONObject json, String name) throws JSONException {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return null;
        }
        JSONArray array = json.getJSONArray(name);
        Store[] stores = new Store[array.length()];
        for (int i = 0; i < array.length(); i++) {
            stores[i] = new Store(array.getJSONObject(i));
        }
        return stores;
    }

    /**
     * A single nested object. A value that is present but not an object reaches the Review
     * constructor as null.
     */
    public static Review optReview(JSONObject json, String name) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return null;
        }

        return new Review(json.optJSONObject(name));
    }


    /**
     * Keeps the length and order of the array; non-string elements are stored as their text form,
     * e.g. 5 becomes "5".
     */
    public static String[] optStrings(JSONObject json, String name) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return null;
        }

        JSONArray array = json.optJSONArray(name);
        int len = array == null ? 0 : array.length();
        String[] res = new String[len];
        for (int i = 0; i < len; i++) {
            res[i] = array.optString(i);
        }
        return res;
    }

    public static ru.jalbetor.catalog.model.Color[] optColors(JSONObject json, String name, long productId) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return null;
        }

        JSONArray array = json.optJSONArray(name);
        int len = array == null ? 0 : array.length();
        ru.jalbetor.catalog.model.Color[] res = new ru.jalbetor.catalog.model.Color[len];
        for (int i = 0; i < len; i++) {
            res[i] = new ru.jalbetor.catalog.model.Color(array.optJSONObject(i), productId);
        }
        return res;
    }

    /**
     * Collects each element's string form in array order.
     */
    public static String[] optStringsArray(JSONObject json, String name) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return null;
        }

        JSONArray array = json.optJSONArray(name);
        List<String> list = new ArrayList<>();
        int len = array.length();
        for (int i = 0; i < len; i++) {
            String m = array.optString(i);
            if (m != null) {
                list.add(m);
            }
        }
        return list.toArray(new String[list.size()]);
    }


    /**
     * The loop index is passed as the category's position, so the order in the JSON becomes the
     * display order.
     */
    public static Category[] optCategories(JSONObject json, String name) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return null;
        }

        JSONArray array = json.optJSONArray(name);
        int len = array == null ? 0 : array.length();
        Category[] res = new Category[len];
        for (int i = 0; i < len; i++) {
            res[i] = new Category(array.optJSONObject(i), i);
        }
        return res;
    }

    /**
     * One SfArticle per array element, in source order.
     */
    public static SfArticle[] optArticles(JSONObject json, String name) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return null;
        }

        JSONArray array = json.optJSONArray(name);
        int len = array == null ? 0 : array.length();
        SfArticle[] res = new SfArticle[len];
        for (int i = 0; i < len; i++) {
            res[i] = new SfArticle(array.optJSONObject(i));
        }
        return res;
    }

    /**
     * One SfArticleTag per array element, in source order.
     */
    public static SfArticleTag[] optArticlesTags(JSONObject json, String name) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return null;
        }

        JSONArray array = json.optJSONArray(name);
        int len = array == null ? 0 : array.length();
        SfArticleTag[] res = new SfArticleTag[len];
        for (int i = 0; i < len; i++) {
            res[i] = new SfArticleTag(array.optJSONObject(i));
        }
        return res;
    }

    /**
     * Builds the product with position 0, then copies position_value from a stored product with
     * the same id, so reloading one product keeps its place in lists. A product not yet in the
     * database keeps the value set by its constructor.
     */
    public static Product optProduct(JSONObject json, String name) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return null;
        }

        JSONObject array = json.optJSONObject(name);
        if (array != null) {
            Product p = new Product(array, 0);
            Product pOld = Database.getInst().getProductById(p.id, false);
            if (pOld != null) {
                p.position_value = pOld.position_value;
            }
            return p;
        }
        return null;
    }

    /**
     * Same position-keeping rule as optProduct, applied to categories.
     */
    public static Category optCategory(JSONObject json, String name) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return null;
        }

        JSONObject array = json.optJSONObject(name);
        if (array != null) {
            Category c = new Category(array, 0);
            Category cOld = Database.getInst().getCategoryById(c.id, false);
            if (cOld != null) {
                c.position_value = cOld.position_value;
            }
            return c;
        }
        return null;
    }

    /**
     * Every Value receives the same categoryId along with its element.
     */
    public static Value[] optValues(long categoryId, JSONObject json, String name) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return null;
        }

        JSONArray array = json.optJSONArray(name);
        int len = array == null ? 0 : array.length();
        Value[] res = new Value[len];
        for (int i = 0; i < len; i++) {
            res[i] = new Value(categoryId, array.optJSONObject(i));
        }
        return res;
    }

    /**
     * Focus is requested first so that the input method has a focused view to attach to.
     */
    public static void openKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.requestFocus();
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must be called from a looper
     * thread, normally the main one; delay is in milliseconds.
     */
    public static void openKeyboardWithDelay(final EditText editText, int delay) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openKeyboard(editText);
            }
        }, delay);
    }

    /**
     * Hides the keyboard using the window token of the given field.
     */
    public static void closeKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * With nothing focused, a throwaway View provides an argument for the token lookup.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * On the main thread the runnable finishes before this returns; from any other thread it is
     * queued and runs later.
     */
    public static void runOnUi(Runnable runnable) {
        if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            runnable.run();
        } else {
            HANDLER_MAIN.post(runnable);
        }
    }

    /**
     * One Promo per array element, in source order.
     */
    public static Promo[] optPromos(JSONObject json, String name) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return null;
        }

        JSONArray array = json.optJSONArray(name);
        int len = array == null ? 0 : array.length();
        Promo[] res = new Promo[len];
        for (int i = 0; i < len; i++) {
            res[i] = new Promo(array.optJSONObject(i));
        }
        return res;
    }

    /**
     * The index becomes each product's position, as in optCategories.
     */
    public static Product[] optProducts(JSONObject json, String name) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return null;
        }

        JSONArray array = json.optJSONArray(name);
        int len = array == null ? 0 : array.length();
        Product[] res = new Product[len];
        for (int i = 0; i < len; i++) {
            res[i] = new Product(array.optJSONObject(i), i);
        }
        return res;
    }

    /**
     * The index is passed as position, and every item is linked to parentProductId after
     * construction.
     */
    public static BundledProduct[] optBundledProducts(JSONObject json, String name, long parentProductId) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return null;
        }

        JSONArray array = json.optJSONArray(name);
        int len = array == null ? 0 : array.length();
        BundledProduct[] res = new BundledProduct[len];
        for (int i = 0; i < len; i++) {
            BundledProduct product = new BundledProduct(array.optJSONObject(i), i);
            product.setParentProductId(parentProductId);
            res[i] = product;
        }
        return res;
    }

    /**
     * The index is passed as each theme's position.
     */
    public static Theme[] optThemes(JSONObject json, String name) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return null;
        }

        JSONArray array = json.optJSONArray(name);
        int len = array == null ? 0 : array.length();
        Theme[] res = new Theme[len];
        for (int i = 0; i < len; i++) {
            res[i] = new Theme(array.optJSONObject(i), i);
        }
        return res;
    }

    /**
     * Unlike the other array parsers, an absent or null key gives an empty array, so callers can
     * loop without a null check.
     */
    public static Product.Review.Content[] optProductReviewContent(JSONObject json, String name) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return new Product.Review.Content[0];
        }

        JSONArray array = json.optJSONArray(name);
        int len = array == null ? 0 : array.length();
        Product.Review.Content[] res = new Product.Review.Content[len];
        for (int i = 0; i < len; i++) {
            res[i] = new Product.Review.Content(array.optJSONObject(i));
        }
        return res;
    }

    /**
     * Java cannot allocate a generic array, so creator.newArray supplies one of the right type;
     * createFromJson receives each element and its index.
     */
    public static <T> T[] optTypedArray(JSONObject json, String name, JsonCreator<T> creator) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return null;
        }

        JSONArray array = json.optJSONArray(name);
        int len = array == null ? 0 : array.length();
        T[] res = creator.newArray(len);
        for (int i = 0; i < len; i++) {
            res[i] = creator.createFromJson(array.optJSONObject(i), i);
        }
        return res;
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the array, so add and remove on the result
     * throw UnsupportedOperationException.
     */
    public static <T> List<T> optTypedArrayList(JSONObject json, String name, JsonCreator<T> creator) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return null;
        }

        JSONArray array = json.optJSONArray(name);
        int len = array == null ? 0 : array.length();
        T[] res = creator.newArray(len);
        for (int i = 0; i < len; i++) {
            res[i] = creator.createFromJson(array.optJSONObject(i), i);
        }
        return Arrays.asList(res);
    }

    /**
     * Every History receives orderId; the returned list is fixed-size, as in optTypedArrayList.
     */
    public static List<History> optOrderHistory(JSONObject json, String name, long orderId) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return null;
        }

        JSONArray array = json.optJSONArray(name);
        int len = array == null ? 0 : array.length();
        History[] res = new History[len];
        for (int i = 0; i < len; i++) {
            res[i] = new History(array.optJSONObject(i), orderId);
        }
        return Arrays.asList(res);
    }

    /**
     * Every OrderItem receives orderId; the returned list is fixed-size.
     */
    public static List<OrderItem> optOrderItems(JSONObject json, String name, long orderId) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return null;
        }

        JSONArray array = json.optJSONArray(name);
        int len = array == null ? 0 : array.length();
        OrderItem[] res = new OrderItem[len];
        for (int i = 0; i < len; i++) {
            res[i] = new OrderItem(array.optJSONObject(i), orderId);
        }
        return Arrays.asList(res);
    }

    /**
     * One Order per element; the returned list is fixed-size.
     */
    public static List<Order> optOrders(JSONObject json, String name) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return null;
        }

        JSONArray array = json.optJSONArray(name);
        int len = array == null ? 0 : array.length();
        Order[] res = new Order[len];
        for (int i = 0; i < len; i++) {
            res[i] = new Order(array.optJSONObject(i));
        }
        return Arrays.asList(res);
    }

    /**
     * False for a null object, a missing key or a value that cannot be read as a boolean.
     */
    public static boolean optBoolean(JSONObject json, String name) {
        return json != null && json.optBoolean(name);
    }

    /**
     * Reads key "0" of the object "media". If "media" is not an object the result is null. If "0"
     * is missing, optString returns an empty string, not null.
     */
    public static String optMediaImage(JSONObject json) {
        if (json == null
                || !json.has("media")
                || json.isNull("media")) {
            return null;
        }
        JSONObject obj = json.optJSONObject("media");
        if (obj != null) {
            return obj.optString("0");
        }
        return null;
    }


    /**
     * A null object gives 0, as does a missing key.
     */
    public static long optLong(JSONObject json, String name) {
        return json == null ? 0 : json.optLong(name);
    }

    public static int optInt(JSONObject json, String name) {
        return json == null ? 0 : json.optInt(name);
    }

    /**
     * Always returns an array, empty when the key is absent, null or not an array; elements that
     * cannot be read as ints become 0.
     */
    public static int[] optInts(JSONObject json, String name) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return new int[0];
        }

        JSONArray array = json.optJSONArray(name);
        int len = array == null ? 0 : array.length();
        int[] ints = new int[len];
        for (int i = 0; i < len; i++) {
            ints[i] = array.optInt(i);
        }

        return ints;
    }

    /**
     * A null object gives 0, but a missing key gives NaN, because org.json's optDouble falls back
     * to NaN.
     */
    public static double optDouble(JSONObject json, String name) {
        return json == null ? 0 : json.optDouble(name);
    }

    /**
     * Missing keys and JSON null both give null, unlike optString on the object itself; a present
     * number comes back as text, e.g. 5 gives "5".
     */
    public static String optString(JSONObject json, String name) {
        if (json == null
                || !json.has(name)
                || json.isNull(name)) {
            return null;
        }

        return json.optString(name);
    }

    /**
     * The int is used as a resource id, not as a packed ARGB value.
     */
    public static void setBackgroundColor(View view, int color) {
        if (view == null) {
            return;
        }
        view.setBackgroundResource(color);
    }

    public static void setVisibility(View view, int visibility) {
        if (view == null) {
            return;
        }
        view.setVisibility(visibility);
    }

    public static void setStrText(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        textView.setText(text);
    }

    /**
     * The number is shown in decimal, e.g. 42 shows "42".
     */
    public static void setStrText(TextView textView, long text) {
        if (textView == null) {
            return;
        }
        textView.setText(String.valueOf(text));
    }

    public static void setStrTextColor(TextView textView, int color) {
        if (textView == null) {
            return;
        }
        textView.setTextColor(color);
    }

    /**
     * setCustomAnimations takes enter, exit, popEnter and popExit in that order. Here forward
     * navigation uses the show animations and popping back uses the hide ones.
     */
    public static FragmentTransaction beginDefault(FragmentActivity activity, boolean animate) {
        if (animate) {
            return activity.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.fr_show_in, R.anim.fr_show_out,
                            R.anim.fr_hide_in, R.anim.fr_hide_out);
        } else {
            return activity.getSupportFragmentManager().beginTransaction();
        }
    }

    /**
     * Mirror of beginDefault: the animation pairs are swapped, so a forward transaction looks like
     * going back.
     */
    public static FragmentTransaction beginDefaultBack(FragmentActivity activity, boolean animate) {
        if (animate) {
            return activity.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.fr_hide_in, R.anim.fr_hide_out,
                            R.anim.fr_show_in, R.anim.fr_show_out);
        } else {
            return activity.getSupportFragmentManager().beginTransaction();
        }
    }

    public static void showActivity(Activity context, Intent intent) {
        showActivity(context, intent, DEFAULT_REQUEST_CODE);
    }

    /**
     * The open transition is applied right after the start call, so it replaces the default
     * activity animation for this launch.
     */
    public static void showActivity(Activity context, Intent intent, int code) {
        if (code == -1) {
            context.startActivity(intent);
        } else {
            context.startActivityForResult(intent, code);
        }
        context.overridePendingTransition(R.anim.activity_filter_open_enter, R.anim.activity_filter_open_exit);
    }

    public static void showFragment(BaseFragment fragment, MainActivity context, boolean animate) {
        showFragment(fragment, context, animate, false);
    }

    /**
     * Root fragment: unless a fragment with its tag is already visible, the whole back stack is
     * cleared and the container replaced without history, so the root becomes the base. Other
     * fragment: nothing happens if the current fragment in the container has the same non-empty
     * tag. Otherwise the container is replaced and the change is added to the back stack, unless
     * fromActivity asks for no history entry.
     */
    public static void showFragment(BaseFragment fragment, MainActivity context, boolean animate, boolean fromActivity) {
        if (context == null) {
            return;
        }

        FragmentTransaction historyTransaction = Utils.beginDefault(context, animate);
        if (fragment.isRoot()) {
            Fragment currantTopFragment = context
                    .getSupportFragmentManager().findFragmentByTag(fragment.getFragmentTag());
            if (currantTopFragment == null || !currantTopFragment.isVisible()) {
                // The pop is queued before the replace commit, so the replace runs on an empty
                // back stack.
                context.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                historyTransaction
                        .replace(R.id.main_container, fragment, fragment.getFragmentTag())
                        .commit();
            }

        } else {
            // The cast requires whatever sits in main_container to be a BaseFragment.
            BaseFragment currantTopFragment = (BaseFragment) context
                    .getSupportFragmentManager()
                    .findFragmentById(R.id.main_container);
            if (currantTopFragment != null
                    && !TextUtils.isEmpty(currantTopFragment.getFragmentTag())
                    && TextUtils.equals(
                    currantTopFragment.getFragmentTag(),
                    fragment.getFragmentTag())) {
                return;
            }
            if (!fromActivity) {
                historyTransaction
                        .replace(R.id.main_container, fragment, fragment.getFragmentTag())
                        .addToBackStack(null)
                        .commit();
            } else {
                historyTransaction
                        .replace(R.id.main_container, fragment, fragment.getFragmentTag())
                        .commit();
            }
        }
    }

    /**
     * Always behaves like the root branch of showFragment, but with the back-style animations,
     * whatever the fragment's isRoot says.
     */
    public static void showFragmentBack(BaseFragment fragment, MainActivity context, boolean animate) {
        if (context == null) {
            return;
        }
        FragmentTransaction historyTransaction = Utils.beginDefaultBack(context, animate);
        Fragment currantTopFragment = context
                .getSupportFragmentManager().findFragmentByTag(fragment.getFragmentTag());
        if (currantTopFragment == null || !currantTopFragment.isVisible()) {
            context.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            historyTransaction
                    .replace(R.id.main_container, fragment, fragment.getFragmentTag())
                    .commit();
        }
    }

    /**
     * The transaction with back animations is created before the pops. Each popBackStackImmediate
     * runs synchronously, so the stack is empty before the commit.
     */
    public static void backToFirstFragment(FragmentActivity activity) {

        FragmentTransaction historyTransaction = Utils.beginDefaultBack(activity, true);
        FragmentManager fm = activity.getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                fm.popBackStackImmediate();
            }
        }
        historyTransaction.commit();

    }

    /**
     * Null is allowed and any exception from close is swallowed, so this can run in finally blocks
     * without masking the original error.
     */
    public static void closeSilently(Cursor c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignore) {
            }
        }
    }

    public static void closeSilently(InputStream c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignore) {
            }
        }
    }

    public static void closeSilently(OutputStream c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * disconnect is used instead of close; null and exceptions are handled as in the other
     * overloads.
     */
    public static void closeSilently(HttpURLConnection c) {
        if (c != null) {
            try {
                c.disconnect();
            } catch (Exception ignore) {
            }
        }
    }

    private static void sleep(long delay) {
    }

    public static void sleep1() {
        sleep(1000);
    }

    public static void sleep3() {
        sleep(3000);
    }

    public static void sleep10() {
        sleep(10000);
    }

    /**
     * Always posts, even on the main thread, so the runnable never runs inside this call; delay is
     * in milliseconds.
     */
    public static void runOnUiDelay(Runnable runnable, long delay) {
        HANDLER_MAIN.postDelayed(runnable, delay);
    }

    /**
     * Size in pixels of the default display: below HONEYCOMB_MR2 it comes from the deprecated
     * width and height getters, and later from getSize.
     */
    @SuppressWarnings("deprecation")
    public static Point getDisplaySize() {
        Display display = ((WindowManager) Bus.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        } else {
            display.getSize(size);
        }
        return size;
    }

    /**
     * Null and zero length are treated the same.
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * News null or without a validity time hides the text. Otherwise an expired item shows the
     * finished text and one about to expire shows the soon text. Any other item shows its start
     * and end times, each formatted with the caller's own SimpleDateFormat.
     */
    public static void setNewsValidity(News news, TextView text, SimpleDateFormat startValidity, SimpleDateFormat endValidity) {

        if (news == null) {
            text.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.VISIBLE);
            if (news.hasValidityTime()) {
                if (news.isExpired()) {
                    text.setText(R.string.finished);
                } else if (news.isSoonExpired()) {
                    text.setText(R.string.soon_expired);
                } else {
                    String start = startValidity.format(new Date(news.getValidityStartTime()));
                    String end = endValidity.format(new Date(news.getValidityEndTime()));
                    text.setText(text.getContext().getString(R.string.validity_text, start, end));
                }
            } else {
                text.setVisibility(View.GONE);
                text.setText(R.string.finished);
            }
        }
    }

    /**
     * Case-insensitive comparison of the version name with each trimmed entry, so " 1.2.0 "
     * matches "1.2.0"; null or empty input returns false.
     */
    public static boolean isCurrentVersionIsForbidden(String[] forbiddenVersionSet) {
        if (isEmpty(forbiddenVersionSet)) {
            return false;
        }
        String curVer = getVersionName();
        for (String ver : forbiddenVersionSet) {
            if (curVer.equalsIgnoreCase(ver.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checked against the application context from Bus, not against a particular activity.
     */
    public static boolean checkSelfPermission(String permission) {
        return ContextCompat.checkSelfPermission(Bus.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only the fine location permission counts; coarse alone returns false.
     */
    public static boolean isLocationAvailable() {
        return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * From API N the legacy mode is passed explicitly, so the result matches the single-argument
     * call used on older releases.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * The buttons exist only once the dialog is shown, so their text color is set in an
     * OnShowListener. The caller must show the returned dialog itself.
     */
    public static AlertDialog setButtonColor(final Context context, AlertDialog.Builder adb) {
        final AlertDialog alert = adb.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alert.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(ContextCompat.getColor(context, R.color.samsung_blue));
                alert.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(context, R.color.samsung_blue));
                alert.getButton(AlertDialog.BUTTON_NEUTRAL)
                        .setTextColor(ContextCompat.getColor(context, R.color.samsung_blue));
            }
        });
        return alert;
    }

    /**
     * Null and the literal word "null" in any case, e.g. "NULL", both become an empty string; any
     * other value is returned unchanged.
     */
    @NonNull
    public static String getStringSafe(String str) {
        return (str == null || str.equalsIgnoreCase("null")) ? "" : str;
    }

    /**
     * Resolves only the bare action, with no data or category, and is true when at least one
     * activity matches.
     */
    public static boolean isIntentSafe(Context context, String action) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        return activities.size() > 0;
    }

    /**
     * Unwraps ContextWrapper layers until an Activity appears; returns null when the chain ends
     * without one, e.g. at an application context.
     */
    @Nullable
    public static Activity getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * toggleSoftInput flips the keyboard state, so a keyboard that is already visible may be
     * hidden; a null editText still triggers the toggle.
     */
    public static void showKeyboard(Context context, EditText editText) {
        if (context != null) {
            if (editText != null) {
                editText.requestFocus();
            }
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }
    }

    /**
     * Keeps the first product, then each later product that shares no color value with any product
     * already kept. For A{red, blue}, B{blue}, C{green} the result is A and C. Earlier products
     * win, and an empty list gives an empty list.
     */
    public static List<Product> getClearProducts(List<Product> products) {
        List<Product> result = new ArrayList<>();
        for (int i = 0; i < products.size(); i++) {
            Product current = products.get(i);
            boolean exists = false;
            if (i == 0) {
                result.add(current);
            } else {
                for (Product rProduct : result) {
                    for (ru.jalbetor.catalog.model.Color color : rProduct.colors) {
                        for (ru.jalbetor.catalog.model.Color currentColor : current.colors) {
                            // The candidate's color comes from getColor() while the kept product's
                            // comes from the color field; both must hold comparable int values.
                            if (currentColor.getColor() == color.color) {
                                exists = true;
                                break;
                            }
                        }
                        if (exists) {
                            break;
                        }
                    }
                    if (exists) {
                        break;
                    }
                }
                if (!exists) {
                    result.add(current);
                }
            }
        }
        return result;
    }

    /**
     * A stable three-way partition: products with a price first, then those with a partner price,
     * then the rest, each group in input order. Deduplication follows, so on a shared color a
     * product from an earlier group is kept.
     */
    public static List<Product> getClearProductsSorted(List<Product> products) {
        List<Product> result = new ArrayList<>();

        List<Product> p = new ArrayList<>();
        List<Product> pp = new ArrayList<>();
        List<Product> gp = new ArrayList<>();

        for (Product product : products) {
            if (product.hasProductPrice()) {
                p.add(product);
            } else if (product.hasProductPricePartner()) {
                pp.add(product);
            } else {
                gp.add(product);
            }
        }
        result.addAll(p);
        result.addAll(pp);
        result.addAll(gp);

        return getClearProducts(result);
    }

    /**
     * A different rule from the List overload: a product is dropped when any kept product has a
     * color entry whose productId equals its id. If A lists colors for products 1 and 2, a later
     * product with id 2 is removed. Null input gives null.
     */
    public static Product[] getClearProducts(Product[] products) {
        if (products == null) {
            return null;
        }
        List<Product> result = new ArrayList<>();
        for (int i = 0; i < products.length; i++) {
            Product current = products[i];
            boolean exists = false;
            if (i == 0) {
                result.add(current);
            } else {
                for (Product rProduct : result) {
                    for (ru.jalbetor.catalog.model.Color color : rProduct.colors) {
                        if (color.productId == current.id) {
                            exists = true;
                            break;
                        }
                    }
                    if (exists) {
                        break;
                    }
                }
                if (!exists) {
                    result.add(current);
                }
            }
        }
        products = result.toArray(new Product[result.size()]);

        return products;
    }

    /**
     * Same price partition as the List version, passed to the array overload of getClearProducts.
     */
    public static Product[] getClearProductsSorted(Product[] products) {
        List<Product> result = new ArrayList<>();

        List<Product> p = new ArrayList<>();
        List<Product> pp = new ArrayList<>();
        List<Product> gp = new ArrayList<>();

        for (Product product : products) {
            if (product.hasProductPrice()) {
                p.add(product);
            } else if (product.hasProductPricePartner()) {
                pp.add(product);
            } else {
                gp.add(product);
            }
        }
        result.addAll(p);
        result.addAll(pp);
        result.addAll(gp);

        return getClearProducts(result.toArray(new Product[products.length]));
    }

    /**
     * Returns a boxed value so failure can be null; Long.parseLong throws NumberFormatException
     * for null too, so null input also gives null.
     */
    public static Long parseLongSafe(String s) {
        Long v = null;
        try {
            v = Long.parseLong(s);
        } catch (NumberFormatException ignored) {

        }
        return v;
    }

    /**
     * Runs on ImageBackgroundHandler and picks one of three results: a cleared view, a bitmap from
     * the file cache, or a Glide request. Each view change is posted to the main thread, and tag
     * checks drop work for a view that has since been given another Pic.
     */
    private static class LoadImage implements Runnable {

        final AsyncImageView image;
        final Pic pic;
        final int placeHolder;
        final boolean displayWhiteBackground;
        /**
         * Decided once, at construction; adding the key to oneLaunchImages afterwards does not
         * change this task.
         */
        final boolean forceRecache;

        /**
         * imageViewTarget is what Glide loads into. target wraps it so that the view tag can hold
         * a Target whose getRequest reaches the live request for StopLoadingImage.
         */
        ImageViewTarget<Drawable> imageViewTarget;
        ImageTarget target;
        Bitmap bitmap;

        public LoadImage(AsyncImageView image, Pic pic, int placeHolder, boolean displayWhiteBackground) {
            this.pic = pic;
            this.placeHolder = placeHolder;
            this.displayWhiteBackground = displayWhiteBackground;

            this.image = image;
            image.setTag(pic);
            forceRecache = pic != null // есть ссылка
                    && pic.isOneLaunchImage()
                    && !oneLaunchImages.contains(pic.getCacheKeyMain()); // первый запуск, ранее не загружал
            // setResource puts the drawable straight into the view, without any further processing
            // in this target.
            imageViewTarget = new ImageViewTarget<Drawable>(image) {
                @Override
                protected void setResource(Drawable resource) {
                    image.setImageDrawable(resource);
                }
            };
            target = new ImageTarget() {
                @Override
                public Request getRequest() {
                    return imageViewTarget.getRequest();
                }
            };
        }

        @Override
        public void run() {

            // A newer setImage has retagged the view, so this task is stale; a null pic is not
            // checked here and falls through to the clearing branch.
            if (pic != null && !pic.equals(image.getTag())) {
                return;
            }

            // No pic or an empty current URL: the view is cleared to white or to no drawable, as
            // the caller asked.
            if (pic == null || TextUtils.isEmpty(pic.getCurrentUrl())) {
                HANDLER_MAIN.post(new Runnable() {

                    @Override
                    public void run() {
                        if (displayWhiteBackground) {
                            image.setImageResource(android.R.color.white);
                        } else {
                            image.setImageDrawable(null);
                        }
                    }
                });
                return;
            }

            // The decoded bitmap is kept in a field so the posted runnable can read it; a
            // one-launch image skips this lookup and goes to the network branch.
            if (!forceRecache
                    && (bitmap = ImageFileCache.instance.getFromCache(pic.getCacheKeyMain())) != null) {
                HANDLER_MAIN.post(new Runnable() {

                    @Override
                    public void run() {
                        // The view may have been retagged between the cache read and this
                        // main-thread run, so the tag is checked again before the view is set.
                        if (pic.equals(image.getTag())) {
                            Drawable d = new BitmapDrawable(image.getContext().getResources(), bitmap);
                            image.setImageDrawable(d, false);
                        }
                    }
                });
            } else {
                HANDLER_MAIN.post(new Runnable() {

                    @Override
                    public void run() {
                        // Checked again on the main thread because the view may have been retagged
                        // by a newer setImage call after this task passed its background check.
                        if (!pic.equals(image.getTag())) {
                            return;
                        }
                        // Offline, the caller's placeholder resource is shown and no request is
                        // made.
                        if (!ReceiverConnectivity.getInternetAvailable()) {
                            Drawable ph = image.getResources().getDrawable(placeHolder);
                            image.setImageDrawable(ph);
                            return;
                        }

                        if (displayWhiteBackground) {
                            image.setImageResource(android.R.color.white);
                        } else {
                            image.setImageDrawable(null);
                        }

                        // From here the tag holds the ImageTarget, not the Pic, which is what
                        // StopLoadingImage looks for before clearing.
                        image.setTag(target);

                        Context c = image.getContext();
                        if (c != null) {
                            // The request starts only while the hosting activity is alive, because
                            // Glide refuses loads for a destroyed activity.
                            Activity activity = (Activity) c;
                            // isDestroyed exists only from JELLY_BEAN_MR1, so older releases check
                            // isFinishing alone.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                if (!activity.isFinishing() && !activity.isDestroyed()) {
                                    // LoaderDrawable shows while the main URL loads, and the
                                    // caller's placeholder resource replaces it if the load fails.
                                    Glide
                                            .with(c)
                                            .load(pic.getMainUrl())
                                            .listener(new DefaultGlideListener<>())
                                            .placeholder(new LoaderDrawable())
                                            .error(placeHolder)
                                            .into(imageViewTarget);
                                }
                            } else {
                                if (!activity.isFinishing()) {
                                    Glide
                                            .with(c)
                                            .load(pic.getMainUrl())
                                            .listener(new DefaultGlideListener<>())
                                            .placeholder(new LoaderDrawable())
                                            .error(placeHolder)
                                            .into(imageViewTarget);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Takes the same two hops as LoadImage, background handler then main thread, so it runs after
     * an earlier queued load has reached the main thread. It clears only when the tag is a Target,
     * i.e. after LoadImage has started a Glide request.
     */
    private static class StopLoadingImage implements Runnable {

        final AsyncImageView image;

        StopLoadingImage(AsyncImageView image) {
            this.image = image;
        }

        @Override
        public void run() {
            HANDLER_MAIN.post(new Runnable() {

                @Override
                public void run() {
                    if (!(image.getTag() instanceof Target)) {
                        return;
                    }

                    Context c = image.getContext();
                    if (c != null) {
                        Activity activity = (Activity) c;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (!activity.isFinishing() && !activity.isDestroyed()) {
                                // Glide clears the request returned by the tag's getRequest, which
                                // is the live request of the wrapped imageViewTarget.
                                Glide.with(image).clear((ImageTarget) image.getTag());
                            }
                        } else {
                            if (!activity.isFinishing()) {
                                Glide.with(image).clear((ImageTarget) image.getTag());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * A Target whose callbacks do nothing. It is never passed to into(), only stored as a view tag
     * and handed to clear(); LoadImage's subclass overrides getRequest to forward the real
     * request.
     */
    private static abstract class ImageTarget implements Target<Drawable> {

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void onLoadStarted(Drawable placeholder) {

        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {

        }

        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

        }

        @Override
        public void onLoadCleared(Drawable placeholder) {

        }

        @Override
        public void getSize(SizeReadyCallback cb) {

        }

        @Override
        public void removeCallback(SizeReadyCallback cb) {

        }

        @Override
        public void setRequest(Request request) {

        }

        /**
         * Returns null unless a subclass forwards a real request.
         */
        @Override
        public Request getRequest() {
            return null;
        }
    }
}
