/*
 * Keeps the catalog's local SQLite store behind one SQLiteOpenHelper instance. Products,
 * categories and their link tables are read and written here, along with filters, news and offers,
 * articles, badges, cities, the user, orders and several small key tables. Most readers open a
 * cursor, build one model object per row through that model's Cursor constructor, and close the
 * cursor in a finally block; most writers build rows with the models' toContentValues methods.
 * Favourites, article favourites, article likes and compared products are mirrored in lazily
 * loaded in-memory sets. The add and remove methods keep those sets in step with the tables, then
 * announce changes through Utils and the OnCacheUpdate listeners. Overloads that take an
 * SQLiteDatabase let callers batch several writes on one handle, and onUpgrade relies on them
 * because the helper's own getters cannot be called during an upgrade.
 */
package ru.jalbetor.catalog.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.androidbus.core.Bus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.jalbetor.catalog.model.Badge;
import ru.jalbetor.catalog.model.BundledProduct;
import ru.jalbetor.catalog.model.Category;
import ru.jalbetor.catalog.model.Color;
import ru.jalbetor.catalog.model.Content;
import ru.jalbetor.catalog.model.Features;
import ru.jalbetor.catalog.model.Filter;
import ru.jalbetor.catalog.model.FilterAnswer;
import ru.jalbetor.catalog.model.FilterGroup;
import ru.jalbetor.catalog.model.Market;
import ru.jalbetor.catalog.model.Media;
import ru.jalbetor.catalog.model.News;
import ru.jalbetor.catalog.model.NewsBadge;
import ru.jalbetor.catalog.model.Prices;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.model.Promo;
import ru.jalbetor.catalog.model.Specification;
import ru.jalbetor.catalog.model.Theme;
import ru.jalbetor.catalog.model.User;
import ru.jalbetor.catalog.model.Value;
import ru.jalbetor.catalog.model.ViewSpec;
import ru.jalbetor.catalog.model.map.TableFilter;
import ru.jalbetor.catalog.model.preorder.City;
import ru.jalbetor.catalog.model.preorder.History;
import ru.jalbetor.catalog.model.preorder.Order;
import ru.jalbetor.catalog.model.preorder.OrderItem;
import ru.jalbetor.catalog.model.sfiles.SfArticle;
import ru.jalbetor.catalog.model.sfiles.SfArticleCategory;
import ru.jalbetor.catalog.model.sfiles.SfArticlePromo;
import ru.jalbetor.catalog.model.sfiles.SfArticleTag;
import ru.jalbetor.catalog.utils.Const;
import ru.jalbetor.catalog.utils.FilterUtils;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.utils.SearchContainer;
import ru.jalbetor.catalog.utils.Settings;
import ru.jalbetor.catalog.utils.Utils;

/**
 * Singleton helper: the constructor is private, so the only instance comes from getInst, and every
 * method below shares the one connection that SQLiteOpenHelper opens lazily.
 */
public final class Database extends SQLiteOpenHelper {
    /**
     * Appended to the package name to form the database file name; the constructor shows a worked
     * example.
     */
    public static final String DATABASE_SUFFIX = "_db";
    /**
     * Schema version handed to SQLiteOpenHelper; when a stored database reports a lower number,
     * onUpgrade runs every block whose "oldVersion < N" test holds, with N going up to 33.
     */
    public static final Integer VERSION = 33;

    /**
     * Table expressions and selections come in pairs and are passed as the table and selection
     * arguments of SQLiteDatabase.query, with one placeholder bound to the parent id. For example,
     * getChildProduct(12) queries the category_to_product/product join with
     * category_to_product._category bound to "12", so each row carries both the link columns and
     * the product columns.
     */
    public static final String TABLE_SUB_PROD = "category_to_product JOIN product ON category_to_product._product=product._id";
    public static final String SUB_PROD_WHERE = "category_to_product._category=?";
    public static final String TABLE_SUB_CAT = "category_to_category JOIN category ON category_to_category._child_cat=category._id";
    public static final String SUB_CAT_WHERE = "category_to_category._parent_cat=?";
    public static final String TABLE_CAT_STATE = "category_to_state";
    public static final String CAT_STATE_WHERE = "category_to_state._category=?";
    public static final String PROD_WHERE = "product.parent_product_id=?";
    public static final String TABLE_SUB_PROMO_CAT = "category_to_promo JOIN promos ON category_to_promo._promo=promos._id";
    public static final String SUB_PROMO_WHERE_CAT = "category_to_promo._category=?";
    public static final String TABLE_SUB_PROMO_PROD = "product_to_promo JOIN promos ON product_to_promo._promo=promos._id";
    public static final String SUB_PROMO_WHERE_PROD = "product_to_promo._product=?";
    public static final String TABLE_PROD_SUB_PROD = "product_to_product JOIN product ON product_to_product._product=product._id";
    public static final String PROD_SUB_PROD_WHERE = "product_to_product._product_parent=?";
    /**
     * Article links are queried without a join: getProductChildSfArticles reads the article title,
     * summary, image and date stored on the link rows themselves, not from the articles table.
     */
    public static final String TABLE_PROD_SUB_SF_ARTICLE = "product_to_article";
    public static final String PROD_SUB_SF_ARTICLE_WHERE = "product_to_article._product=?";
    /**
     * Because this joins on product._id, only favourites whose product row still exists come back;
     * a favourite whose product was deleted drops out of the join.
     */
    public static final String FAV_TABLE = "favourite JOIN product ON favourite.fav_prod_id=product._id";
    public static final String FAV_SF_ARTICLES_TABLE = "articles_favourite JOIN articles ON articles_favourite.fav_article_id=articles._id";
    /**
     * Offers are joined through news.second_id rather than news._id, so offer_to_product._offer
     * holds that second id.
     */
    public static final String PRODUCT_OFFERS_TABLE = "offer_to_product JOIN news ON offer_to_product._offer=news.second_id";
    public static final String PRODUCT_OFFERS_TABLE_WHERE_PRODCATID = "offer_to_product._product=? OR offer_to_product._category IN (?)";
    public static final String PROD_BUNDLED_PROD_WHERE = "product_to_product_bundle._product_parent=?";

    public static final String SF_ARTICLE_SUB_PRODUCT_WHERE = "product_to_article._article_id=?";
    /**
     * Bundled products are stored once per parent, so the join has to match both the product id
     * and the parent id; otherwise a bundled item shared by two parents would be returned twice.
     */
    private static final String TABLE_PROD_BUNDLED_PRODUCTS = "product_to_product_bundle JOIN bundled_product ON (product_to_product_bundle._product=bundled_product._id AND product_to_product_bundle._product_parent=parent_product_id)";

    /**
     * Listener set guarded by its own monitor in add, remove and notify, so registrations made on
     * one thread are seen by notifications sent on another.
     */
    public final Set<OnCacheUpdate> onCacheUpdates = new HashSet<OnCacheUpdate>();

    /**
     * Shared lock for the compare methods. Inside it they also take this instance's monitor
     * through getCompareCache, so the lock order is always CACHE_SYNC first, then the instance.
     */
    public static final Object CACHE_SYNC = new Object();
    /**
     * Selection with a single placeholder for the order id; getOrderItems and getOrderItemsShort
     * bind the id as a string.
     */
    private static final String ORDER_ITEMS_SELECTION = OrderItem.TABLE_NAME + ".order_id" + "=?";
    private static final String ORDER_HISTORY_ITEMS_SELECTION = "order_history.order_id=?";

    /**
     * Storing listeners in a HashSet means registering the same listener twice keeps just one
     * entry. Registering does not deliver a value; call sendActualValueToCacheUpdateListeners to
     * push the current count.
     */
    public void addOnCacheUpdate(OnCacheUpdate onCacheUpdate) {
        synchronized (onCacheUpdates) {
            onCacheUpdates.add(onCacheUpdate);
        }
    }

    public void removeOnCacheUpdate(OnCacheUpdate onCacheUpdate) {
        synchronized (onCacheUpdates) {
            onCacheUpdates.remove(onCacheUpdate);
        }
    }

    /**
     * Callback for the combined favourite count computed in sendActualValueToCacheUpdateListeners.
     */
    public interface OnCacheUpdate {
        void onCacheUpdate(int cacheSize);
    }

    /**
     * The count is product favourites plus article favourites, e.g. 3 products and 2 articles give
     * 5. Listeners run on the calling thread while the set's monitor is held. A callback must not
     * add or remove listeners, because the set is being iterated at that moment and a HashSet
     * changed mid-iteration throws ConcurrentModificationException.
     */
    public void sendActualValueToCacheUpdateListeners() {
        synchronized (onCacheUpdates) {
            int size = getFavouriteCache().size() + getSfArticlesFavouriteCache().size();
            for (OnCacheUpdate onCacheUpdate : onCacheUpdates) {
                onCacheUpdate.onCacheUpdate(size);
            }
        }
    }

    /**
     * Volatile so the double-checked test in getInst never sees a partly built instance from
     * another thread.
     */
    private static volatile Database inst = null;

    private Database(Context context) {
        // The file name is the package name with dots turned into underscores plus the suffix; a
        // package "com.example.shop" would use "com_example_shop_db".
        super(context, context.getPackageName().replace(".", "_") + DATABASE_SUFFIX, null, VERSION);
    }

    /**
     * Double-checked locking: the unsynchronized test keeps later calls cheap, and the second test
     * inside the lock stops two threads that both saw null from creating two helpers. The first
     * call takes whatever context Bus.getContext() returns at that moment.
     */
    public static Database getInst() {
        if (inst == null) {
            synchronized (Database.class) {
                if (inst == null) {
                    inst = new Database(Bus.getContext());
                }
            }
        }
        return inst;
    }

    /**
     * When Const.GLOBAL_COMPARE is set, every compare category id is replaced by -4, so all
     * compared products share one list; otherwise the id passes through. For example,
     * prepareId(15) gives -4 with the flag on and 15 with it off.
     */
    private static long prepareId(long categoryId) {
        return Const.GLOBAL_COMPARE ? -4L : categoryId;
    }

    /**
     * Reads the favourite table alone on every call and returns a new set the caller owns. Unlike
     * getFavouriteCache it also includes ids whose product row no longer exists, because no join
     * is made.
     */
    public synchronized HashSet<Long> getFavoritesIds() {
        HashSet<Long> result = new HashSet<Long>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, "favourite", new String[]{"fav_prod_id"}, null, null, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                result.add(cursor.getLong(0));
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return result;
    }

    /**
     * Null until the first getFavouriteCache call. After that the add and remove methods update it
     * in place, and the getter hands out this same live set, so callers see later changes and any
     * change they make alters the cache.
     */
    private HashSet<Long> favouriteCache = null;

    /**
     * Loads once through FAV_TABLE, so only favourites with an existing product are counted. Later
     * reads return the set without querying. Synchronized on the instance so two first calls
     * cannot both fill it.
     */
    public synchronized HashSet<Long> getFavouriteCache() {
        if (favouriteCache == null) {
            favouriteCache = new HashSet<Long>();
            Cursor cursor = null;
            try {
                cursor = getReadableDatabase().query(true, FAV_TABLE, new String[]{"fav_prod_id"}, null, null, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    favouriteCache.add(cursor.getLong(0));
                }
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        return favouriteCache;
    }

    /**
     * Article favourites mirrored in memory; same lifecycle as favouriteCache.
     */
    private HashSet<Long> sfArticlesFavouriteCache = null;

    /**
     * Loaded once through the articles join, so favourites pointing at deleted articles are not
     * counted.
     */
    public synchronized HashSet<Long> getSfArticlesFavouriteCache() {
        if (sfArticlesFavouriteCache == null) {
            sfArticlesFavouriteCache = new HashSet<Long>();
            Cursor cursor = null;
            try {
                cursor = getReadableDatabase().query(true, FAV_SF_ARTICLES_TABLE, new String[]{"fav_article_id"}, null, null, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    sfArticlesFavouriteCache.add(cursor.getLong(0));
                }
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        return sfArticlesFavouriteCache;
    }

    /**
     * Liked article ids; the articles_like table is read alone, with no join.
     */
    private HashSet<Long> sfArticlesLikeCache = null;

    /**
     * Filled on first use; likeSfArticle, unLikeSfArticle and isSfArticleLiked all go through this
     * getter, so the first of them triggers the load.
     */
    public synchronized HashSet<Long> getSfArticlesLikeCache() {
        if (sfArticlesLikeCache == null) {
            sfArticlesLikeCache = new HashSet<Long>();
            Cursor cursor = null;
            try {
                cursor = getReadableDatabase().query(true, "articles_like", new String[]{"article_id"}, null, null, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    sfArticlesLikeCache.add(cursor.getLong(0));
                }
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        return sfArticlesLikeCache;
    }

    public void likeSfArticle(long articleId) {
        // The row is written before the cache is touched. If the insert throws, the cache and the
        // notification are skipped and memory still matches the table. CONFLICT_REPLACE makes a
        // row that clashes on a unique key replace the old one instead of failing.
        getWritableDatabase().insertWithOnConflict("articles_like", null, TableSfArticleLike.toContentValues(articleId), SQLiteDatabase.CONFLICT_REPLACE);
        getSfArticlesLikeCache().add(articleId);
        Utils.sendUpdateArticle(articleId, true);
    }

    public void unLikeSfArticle(long articleId) {
        // Deleting an id that is not liked removes no row and leaves the cache unchanged, but the
        // update is still broadcast.
        getWritableDatabase().delete("articles_like", "article_id=" + articleId, null);
        getSfArticlesLikeCache().remove(articleId);
        Utils.sendUpdateArticle(articleId, true);
    }

    public boolean isSfArticleLiked(long articleId) {
        // Answers from memory only; the table is queried just once, on the first cache load.
        return getSfArticlesLikeCache().contains(articleId);
    }

    /**
     * Null until getCompareCache first runs; holds product ids only, not their categories.
     */
    private Set<Long> compareCache = null;

    /**
     * The first load reads only rows stored under category -4, which prepareId keeps as -4 whether
     * or not the global flag is set. After that, setCompare and removeCompare add and remove ids
     * for whatever category they are given.
     */
    public synchronized Set<Long> getCompareCache() {
        if (compareCache == null) {
            compareCache = new HashSet<Long>();
            compareCache.addAll(getCompareProducts(-4L));
        }
        return compareCache;
    }

    public void addToLoadCategory(long category) {
        // CONFLICT_REPLACE makes re-adding a category overwrite a clashing row instead of failing;
        // getLoadCategories returns a set either way.
        SQLiteDatabase database = getWritableDatabase();
        database.insertWithOnConflict("load_categories", null, TableLoadCategories.toContentValues(category), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeLoadedCategories() {
        // A null where clause deletes every row, so all recorded categories are forgotten at once.
        SQLiteDatabase database = getWritableDatabase();
        database.delete("load_categories", null, null);
    }

    /**
     * The distinct query plus the HashSet returns each category once; an empty table gives an
     * empty set.
     */
    public Set<Long> getLoadCategories() {
        Set<Long> result = new HashSet<Long>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, "load_categories", new String[]{"category"}, null, null, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                result.add(cursor.getLong(0));
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return result;
    }

    public void addToFavourite(long id, long categoryId) {
        // Order matters: the table is written, then the cache, then category and product listeners
        // are told, and the combined count is pushed last so it already includes the new id. The
        // categoryId is used only to address the notification.
        getWritableDatabase().insertWithOnConflict("favourite", null, TableFavourite.toContentValues(id), SQLiteDatabase.CONFLICT_REPLACE);
        getFavouriteCache().add(id);
        Utils.sendUpdateCategories(categoryId, true);
        Utils.sendUpdateCategories(-2L, true);
        Utils.sendUpdateProduct(id, true);
        sendActualValueToCacheUpdateListeners();
    }

    /**
     * Removes the row and the cached id without notifying anyone; removeProduct uses it because
     * the product itself is about to disappear.
     */
    public void removeFromFavouriteWithoutUpdate(long id) {
        getWritableDatabase().delete("favourite", "fav_prod_id=" + id, null);
        getFavouriteCache().remove(id);
    }

    public void removeFromFavourite(long id, long categoryId) {
        // Same removal as the silent variant, followed by the same sequence of notifications as
        // addToFavourite.
        removeFromFavouriteWithoutUpdate(id);
        Utils.sendUpdateCategories(categoryId, true);
        Utils.sendUpdateCategories(-2L, true);
        Utils.sendUpdateProduct(id, true);
        sendActualValueToCacheUpdateListeners();
    }

    /**
     * Changes only the in-memory product favourites and announces it; the favourite table is not
     * touched here.
     */
    public void updateCache(long id, long categoryId) {
        getFavouriteCache().remove(id);
        Utils.sendUpdateCategories(categoryId, true);
        Utils.sendUpdateCategories(-2L, true);
        Utils.sendUpdateProduct(id, true);
        sendActualValueToCacheUpdateListeners();
    }

    /**
     * Article counterpart of the two-argument updateCache: one argument means an article id, two
     * mean a product id and its category.
     */
    public void updateCache(long id) {
        getSfArticlesFavouriteCache().remove(id);
        Utils.sendUpdateCategories(-2L, true);
        Utils.sendUpdateArticle(id, true);
        sendActualValueToCacheUpdateListeners();
    }

    /**
     * Returns full product rows from the favourite join, ordered by the server_position column of
     * the joined result; an empty table gives an empty array.
     */
    public Product[] getFavourites() {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, FAV_TABLE, null, null, null, null, null, "server_position", null);
            List<Product> result = new ArrayList<Product>();
            while (cursor != null && cursor.moveToNext()) {
                result.add(new Product(cursor));
            }
            return result.toArray(new Product[result.size()]);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Article favourites as full SfArticle rows from the articles join, in server_position order.
     */
    public SfArticle[] getSfArticleFavourites() {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, FAV_SF_ARTICLES_TABLE, null, null, null, null, null, "server_position", null);
            List<SfArticle> result = new ArrayList<SfArticle>();
            while (cursor != null && cursor.moveToNext()) {
                result.add(new SfArticle(cursor));
            }
            return result.toArray(new SfArticle[result.size()]);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    public void addSfArticleToFavourite(long articleId) {
        // Same order of steps as the product favourite: table, cache, article listeners, the -2
        // category notification, then the combined count.
        getWritableDatabase().insertWithOnConflict("articles_favourite", null, TableSfArticleFavourite.toContentValues(articleId), SQLiteDatabase.CONFLICT_REPLACE);
        getSfArticlesFavouriteCache().add(articleId);
        Utils.sendUpdateArticle(articleId, true);
        Utils.sendUpdateCategories(-2L, true);
        sendActualValueToCacheUpdateListeners();
    }

    public void removeSfArticleFromFavourite(long articleId) {
        // Removes the link row and cached id, then sends the same notifications as adding does.
        getWritableDatabase().delete("articles_favourite", "fav_article_id=" + articleId, null);
        getSfArticlesFavouriteCache().remove(articleId);
        Utils.sendUpdateArticle(articleId, true);
        Utils.sendUpdateCategories(-2L, true);
        sendActualValueToCacheUpdateListeners();
    }

    /**
     * Silent variant used by removeSfArticle, which deletes the article afterwards.
     */
    public void removeSfArticleFromFavouriteWithoutUpdate(long articleId) {
        getWritableDatabase().delete("articles_favourite", "fav_article_id=" + articleId, null);
        getSfArticlesFavouriteCache().remove(articleId);
    }

    /**
     * All article categories in server_position order; storeSfArticleCategories writes that
     * position from the array index.
     */
    public SfArticleCategory[] getSfArticleCategories() {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, "articles_category", null, null, null, null, null, "server_position", null);
            List<SfArticleCategory> result = new ArrayList<SfArticleCategory>();
            while (cursor != null && cursor.moveToNext()) {
                result.add(new SfArticleCategory(cursor));
            }
            return result.toArray(new SfArticleCategory[result.size()]);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Reloads every category from the table on each call and scans them linearly; returns null
     * when no id matches.
     */
    public SfArticleCategory getSfArticleCategoryInfo(long categoryId) {
        for (SfArticleCategory category : getSfArticleCategories()) {
            if (category.getId() == categoryId) {
                return category;
            }
        }
        return null;
    }

    /**
     * Articles of one category in server_position order; an unknown id gives an empty array.
     */
    public SfArticle[] getSfArticleCategoryById(long categoryId) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, "articles", null, "category_id=" + categoryId, null, null, null, "server_position", null);
            List<SfArticle> result = new ArrayList<SfArticle>();
            while (cursor != null && cursor.moveToNext()) {
                result.add(new SfArticle(cursor));
            }
            return result.toArray(new SfArticle[result.size()]);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Returns null when no row has that id; storeSfArticle relies on this to tell a new article
     * from an existing one.
     */
    public SfArticle getSfArticleById(long articleId) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, "articles", null, "_id=" + articleId, null, null, null, null, null);
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new SfArticle(cursor);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Collects the linked product ids from product_to_article and unboxes them into a primitive
     * array kept in row order; no product rows are read.
     */
    public long[] getSfArticleChildProducts(long articleId) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, TABLE_PROD_SUB_SF_ARTICLE, null, SF_ARTICLE_SUB_PRODUCT_WHERE, new String[]{String.valueOf(articleId)}, null, null, null, null);
            List<Long> result = new ArrayList<Long>();
            while (cursor != null && cursor.moveToNext()) {
                result.add(new Long(cursor.getLong(cursor.getColumnIndex("_product"))));
            }
            long[] array = new long[result.size()];
            for (int i = 0; i < result.size(); i++) {
                array[i] = result.get(i);
            }
            return array;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Shorthand that always loads the product's full related info.
     */
    public Product getProductById(long productId) {
        return getProductById(productId, true);
    }

    /**
     * With fullInfo false, only the columns of the product row are filled; with true, loadFullInfo
     * runs after the cursor is read. Returns null when the id is absent.
     */
    public Product getProductById(long productId, boolean fullInfo) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, "product", null, "_id=" + productId, null, null, null, null, null);
            if (!cursor.moveToFirst()) {
                return null;
            }
            Product result = new Product(cursor);
            if (fullInfo)
                result.loadFullInfo();
            return result;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Bundled lookup that always loads full info.
     */
    public Product getBundledProductById(long productId, long parentProductId) {
        return getBundledProductById(productId, parentProductId, true);
    }

    /**
     * Rows are keyed by both the product id and the parent id, so the same product bundled under
     * two parents is two separate rows.
     */
    public Product getBundledProductById(long productId, long parentProductId, boolean fullInfo) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, "bundled_product", null, "_id=" + productId + " AND parent_product_id = " + parentProductId, null, null, null, null, null);
            if (!cursor.moveToFirst()) {
                return null;
            }
            Product result = new Product(cursor);
            if (fullInfo)
                result.loadFullInfo();
            return result;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Clears the product's compare rows, favourite row and cached id, and article links first,
     * then the product row. Returns the number of product rows deleted, so 0 means the id was not
     * stored. No listeners are notified.
     */
    public int removeProduct(long categoryId, long productId) {
        removeCompare(categoryId, productId);
        removeFromFavouriteWithoutUpdate(productId);
        SQLiteDatabase database = getWritableDatabase();
        deleteProductSubArticles(database, productId);
        return getWritableDatabase().delete("product", "_id=" + productId, null);
    }

    /**
     * Runs all lookups inside one transaction on the readable handle, so every product's
     * loadSubInfoForCompare reads through that same handle. Results follow the order of the id
     * list. If any id has no product row, the whole call returns null rather than a shorter array.
     */
    public Product[] getProductsWithSubInfoById(List<Long> productsIds) {
        List<Product> result = new ArrayList<Product>();
        SQLiteDatabase database = null;
        try {
            database = getReadableDatabase();
            database.beginTransaction();
            for (int i = 0; i < productsIds.size(); i++) {
                Cursor cursor = null;
                try {
                    cursor = database.query(true, "product", null, "_id=" + String.valueOf(productsIds.get(i)), null, null, null, null, null);
                    if (!cursor.moveToFirst()) {
                        return null;
                    }
                    Product product = new Product(cursor);
                    product.loadSubInfoForCompare(database);
                    result.add(product);
                } finally {
                    Utils.closeSilently(cursor);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }
        return result.toArray(new Product[result.size()]);
    }

    /**
     * Products flagged is_new=1, in no particular order.
     */
    public Product[] getNewProducts() {
        List<Product> result = new ArrayList<Product>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, "product", null, "is_new=1", null, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                result.add(new Product(cursor));
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return result.toArray(new Product[result.size()]);
    }

    /**
     * Loads every child product of the category with full info, then lets FilterUtils keep those
     * matching the selected values. The answer carries only products, with no groups or prices.
     */
    public FilterAnswer filterProducts(long categoryId, Map<Filter, Value[]> selectedFilterValues) {
        Product[] childProduct = getChildProduct(categoryId, true);
        childProduct = FilterUtils.filterProducts(childProduct, selectedFilterValues);
        return new FilterAnswer(categoryId, null, null, childProduct);
    }

    /**
     * Shorthand that also loads the category's sub info.
     */
    public Category getCategoryById(long categoryId) {
        return getCategoryById(categoryId, true);
    }

    /**
     * Returns null for an unknown id; loadSub adds loadSubInfo after the row is read.
     */
    public Category getCategoryById(long categoryId, boolean loadSub) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, "category", null, "_id=" + categoryId, null, null, null, null, null);
            if (!cursor.moveToFirst()) {
                return null;
            }
            Category result = new Category(cursor);
            if (loadSub) {
                result.loadSubInfo();
            }
            return result;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Returns -1 when the category has no parent link; if several parent rows exist, the first row
     * the cursor returns wins.
     */
    public long getParentCategoryId(long idCat) {
        long result = -1l;
        String whereClause = "_child_cat=" + idCat;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, "category_to_category", null, whereClause, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                result = cursor.getLong(cursor.getColumnIndex("_parent_cat"));
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return result;
    }

    /**
     * Direct children only, through the category_to_category join, in server_position order.
     */
    public Category[] getChildCat(long id) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, TABLE_SUB_CAT, null, SUB_CAT_WHERE, new String[]{String.valueOf(id)}, null, null, "server_position", null);
            List<Category> result = new ArrayList<Category>();
            while (cursor != null && cursor.moveToNext()) {
                result.add(new Category(cursor));
            }
            return result.toArray(new Category[result.size()]);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Promos linked to a category; shares the query code with getChildPromoProd.
     */
    public Promo[] getChildPromoCat(long id) {
        return getChildPromo(id, TABLE_SUB_PROMO_CAT, SUB_PROMO_WHERE_CAT);
    }

    /**
     * Categories without a stored state count as true; a stored _state of 0 means false and any
     * other value true.
     */
    public boolean getStateOfCategory(long id) {
        boolean result = true;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, TABLE_CAT_STATE, null, CAT_STATE_WHERE, new String[]{String.valueOf(id)}, null, null, null, null);
            if (cursor.moveToFirst()) {
                result = (cursor.getInt(cursor.getColumnIndex("_state")) == 0) ? false : true;
            }
            return result;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Promos linked to a product, through the product_to_promo join.
     */
    public Promo[] getChildPromoProd(long id) {
        return getChildPromo(id, TABLE_SUB_PROMO_PROD, SUB_PROMO_WHERE_PROD);
    }

    /**
     * Shared by the category and product promo lookups: only the joined table and the selection
     * differ, and the id is bound as the single argument.
     */
    private Promo[] getChildPromo(long id, String table, String whereFilter) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, table, null, whereFilter, new String[]{String.valueOf(id)}, null, null, null, null);
            List<Promo> result = new ArrayList<Promo>();
            while (cursor != null && cursor.moveToNext()) {
                result.add(new Promo(cursor));
            }
            return result.toArray(new Promo[result.size()]);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Children with short info only, which is cheaper than the full load.
     */
    public Product[] getChildProduct(long id) {
        return getChildProduct(id, false);
    }

    /**
     * SQL orders rows by server_position, then the list is re-sorted by position_value.
     * Collections.sort is stable, so products with equal position_value keep their SQL order:
     * values 3, 1, 3 become 1, 3, 3, with the two 3s in server_position order.
     */
    public Product[] getChildProduct(long id, boolean fullInfo) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, TABLE_SUB_PROD, null, SUB_PROD_WHERE, new String[]{String.valueOf(id)}, null, null, "server_position", null);
            List<Product> result = new ArrayList<Product>();
            while (cursor != null && cursor.moveToNext()) {
                Product product = new Product(cursor, true);
                if (fullInfo) {
                    product.loadFullInfo();
                } else {
                    product.loadShortInfo();
                }
                result.add(product);
            }
            Collections.sort(result, productComparator);
            return result.toArray(new Product[result.size()]);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Ascending order by position_value, returning -1, 0 or 1 from explicit comparisons.
     */
    Comparator<Product> productComparator = new Comparator<Product>() {
        @Override
        public int compare(Product lhs, Product rhs) {
            return (lhs.position_value > rhs.position_value) ? 1 : (lhs.position_value < rhs.position_value) ? -1 : 0;
        }
    };

    /**
     * Older filter loader: one values query per filter, all of a category's filters in a flat list
     * with no groups. If a filter's values query throws, the exception goes to L.e and that filter
     * is left out of the result.
     */
    @Deprecated
    public Filter[] getFilters(long categoryId) {
        List<Filter> result = new ArrayList<Filter>();
        Cursor cursor = null;
        String clause = "category_id=" + categoryId;
        try {
            cursor = getReadableDatabase().query(true, "filters", null, clause, null, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                Filter filter = new Filter(cursor);
                List<Value> values = new ArrayList<Value>();
                String valuesClause = "id=" + filter.id;
                Cursor cursor1 = null;
                try {
                    cursor1 = getReadableDatabase().query(false, "spec_values", null, valuesClause, null, null, null, null, null);
                    while (cursor1 != null && cursor1.moveToNext()) {
                        values.add(new Value(cursor1));
                    }
                    filter.values = values.toArray(new Value[values.size()]);
                    result.add(filter);
                } catch (Exception ex) {
                    L.e(ex);
                } finally {
                    Utils.closeSilently(cursor1);
                }
            }
            return result.toArray(new Filter[result.size()]);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Builds the answer in three stages: the category's filter groups, then each group's filters
     * (matched by group name and category), then each filter's values by filter id, and finally
     * the category's prices.
     */
    public FilterAnswer getFilterAnswer(long category_id) {
        SQLiteDatabase db = getReadableDatabase();
        String clause = "category_id=" + category_id;
        List<FilterGroup> filterGroupList = new ArrayList<FilterGroup>();
        Cursor cursor = null;
        try {
            cursor = db.query("filter_group", null, clause, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                filterGroupList.add(new FilterGroup(cursor));
            }
        } finally {
            Utils.closeSilently(cursor);
        }

        List<Filter> filterList;
        // One filters query per group and one spec_values query per filter, so a category with 3
        // groups of 4 filters issues 3 + 12 queries.
        for (FilterGroup group : filterGroupList) {
            clause = "spec_group = ? AND category_id = ? ";
            cursor = null;
            try {
                cursor = db.query("filters", null, clause, new String[]{group.name, String.valueOf(category_id)}, null, null, null);
                filterList = new ArrayList<Filter>();
                while (cursor != null && cursor.moveToNext()) {
                    filterList.add(new Filter(cursor));
                }
            } finally {
                Utils.closeSilently(cursor);
            }
            for (Filter filter : filterList) {
                clause = "id=" + filter.id;
                cursor = null;
                List<Value> valueList;
                try {
                    cursor = db.query("spec_values", null, clause, null, null, null, null);
                    valueList = new ArrayList<Value>();
                    while (cursor != null && cursor.moveToNext()) {
                        valueList.add(new Value(cursor));
                    }
                } finally {
                    Utils.closeSilently(cursor);
                }
                Value[] values = new Value[valueList.size()];
                values = valueList.toArray(values);
                filter.values = values;
            }
            group.filters = new Filter[filterList.size()];
            group.filters = filterList.toArray(group.filters);
        }

        // If several prices rows exist for the category, each overwrites the previous one, so the
        // last row read is kept.
        Prices prices = null;
        try {
            cursor = db.query("prices", null, "category_id=" + category_id, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                prices = new Prices(cursor);
            }
        } finally {
            Utils.closeSilently(cursor);
        }

        // Null means the category has neither filter groups nor prices; a category that has only
        // prices still gets an answer with an empty group array.
        if (filterGroupList.size() == 0 && prices == null) {
            return null;
        }
        FilterGroup[] groups = new FilterGroup[filterGroupList.size()];
        groups = filterGroupList.toArray(groups);


        return new FilterAnswer(category_id, groups, prices, null);
    }

    /**
     * Deletes only the category's filters; its groups, prices and values stay in place.
     */
    public void removeFilters(long id) {
        getWritableDatabase().delete("filters", "category_id=" + id, null);
    }

    /**
     * Swallows any exception from the delete and passes it to L.e, so a missing table or a bad
     * clause does not stop the caller's sequence.
     */
    public void delete(SQLiteDatabase db, String table, String where, String[] args) {
        try {
            db.delete(table, where, args);
        } catch (Exception ex) {
            L.e(ex);
        }
    }

    /**
     * Replaces a category's stored filter data inside one transaction: old filters, groups and
     * prices go first, then prices, groups, filters and values are inserted.
     */
    public void storeFilterAnswer(long id, FilterAnswer filterAnswer) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete("filters", "category_id=" + id, null);
            String whereClause = "category_id=" + id;
            delete(db, "filter_group", whereClause, null);
            delete(db, "prices", whereClause, null);

            delete(db, "filters", whereClause, null);

            if (filterAnswer.hasNotFilterGroups()) return;

            if (filterAnswer.prices != null) {
                db.insert("prices", null, filterAnswer.prices.getContentValues());
            }

            // spec_values rows carry no category, so each filter's old values are cleared by
            // filter id right before its new values go in; null entries in a filter's value array
            // are skipped.
            for (FilterGroup group : filterAnswer.filterGroups) {
                db.insert("filter_group", null, group.getContentValues());
                if (!group.hasFilters()) continue;

                for (Filter filter : group.filters) {
                    delete(db, "spec_values", "id=" + filter.id, null);

                    db.insert("filters", null, filter.getContentValues());
                    if (!filter.hasValues()) continue;

                    for (int i = 0; i < filter.values.length; i++) {
                        if (filter.values[i] != null) {
                            db.insert("spec_values", null, filter.values[i].getContentValues());
                        }
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * News rows (isNews true) or offer rows (false) share the news table and are told apart by the
     * is_news flag; results are in server_position order.
     */
    public News[] getNews(boolean isNews) {
        List<News> result = new ArrayList<News>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, "news", null, "is_news=" + (isNews ? 1 : 0), null, null, null, "server_position", null);
            while (cursor != null && cursor.moveToNext()) {
                result.add(new News(cursor));
            }
            News[] array = new News[result.size()];
            return result.toArray(array);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Same query on a handle the caller supplies; onUpgrade needs it because getReadableDatabase
     * cannot be called while the helper is upgrading.
     */
    public News[] getNews(final SQLiteDatabase db, boolean isNews) {
        List<News> result = new ArrayList<News>();
        Cursor cursor = null;
        try {
            cursor = db.query(true, "news", null, "is_news=" + (isNews ? 1 : 0), null, null, null, "server_position", null);
            while (cursor != null && cursor.moveToNext()) {
                result.add(new News(cursor));
            }
        } finally {
            Utils.closeSilently(cursor);
        }

        News[] array = new News[result.size()];
        array = result.toArray(array);

        return array;
    }

    /**
     * Content rows carry the same is_news flag, so news contents and offer contents are loaded
     * separately.
     */
    public Content[] getContents(boolean isNews) {
        List<Content> result = new ArrayList<Content>();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, "contents", null, "is_news=" + (isNews ? 1 : 0), null, null, null, "server_position", null);
            while (cursor != null && cursor.moveToNext()) {
                result.add(new Content(cursor));
            }
            Content[] array = new Content[result.size()];
            return result.toArray(array);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Groups contents by parent_id in one pass, then attaches each group to the news item with
     * that id. Items with no matching contents keep whatever contents their constructor set. Two
     * queries are made in all, however many news items there are.
     */
    public News[] getNewsWithContent(boolean isNews) {

        Content[] contents = getContents(isNews);
        Map<Integer, ArrayList<Content>> contentMap = new HashMap<Integer, ArrayList<Content>>();
        for (Content content : contents) {
            if (!contentMap.containsKey(content.parent_id)) {
                contentMap.put(content.parent_id, new ArrayList<Content>());
            }
            contentMap.get(content.parent_id).add(content);
        }

        News[] news = getNews(isNews);
        for (News n : news) {
            if (contentMap.containsKey(n.id)) {
                ArrayList<Content> contentList = contentMap.get(n.id);
                n.contents = new Content[contentList.size()];
                n.contents = contentList.toArray(n.contents);
            }
        }

        return news;
    }

    /**
     * Offer contents (isNews false) are grouped by parent id in the same way as
     * getNewsWithContent, before the offers themselves are read.
     */
    public News[] getProductOffers(long productId, String[] categories) {
        Content[] contents = getContents(false);
        Map<Integer, ArrayList<Content>> contentMap = new HashMap<Integer, ArrayList<Content>>();
        for (Content content : contents) {
            if (!contentMap.containsKey(content.parent_id)) {
                contentMap.put(content.parent_id, new ArrayList<Content>());
            }
            contentMap.get(content.parent_id).add(content);
        }

        // one bound placeholder per category id
        List<String> args = new ArrayList<String>();
        // The product id is always the first bound argument. With categories {"5","9"}, the list
        // becomes "?,?" and the arguments are [productId, "5", "9"]. With null or empty
        // categories, the single "?" is bound to "-1", so only product links can match.
        args.add(String.valueOf(productId));
        String cat = "?";
        if (categories != null && categories.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < categories.length; i++) {
                if (i > 0) {
                    builder.append(",");
                }
                builder.append("?");
                args.add(String.valueOf(categories[i]));
            }
            cat = builder.toString();
        } else {
            args.add("-1");
        }

        List<News> result = new ArrayList<News>();
        Cursor cursor = null;
        try {
            // Grouping by offer id returns an offer once even when it is linked both to the
            // product and to one of its categories.
            cursor = getReadableDatabase().query(true, PRODUCT_OFFERS_TABLE, null, "offer_to_product._product=? OR offer_to_product._category IN (" + cat + ")", args.toArray(new String[args.size()]), "offer_to_product._offer", null, "server_position", null);
            while (cursor != null && cursor.moveToNext()) {
                News n = new News(cursor);

                if (contentMap.containsKey(n.id)) {
                    ArrayList<Content> contentList = contentMap.get(n.id);
                    n.contents = new Content[contentList.size()];
                    n.contents = contentList.toArray(n.contents);
                }

                result.add(n);
            }
            News[] array = new News[result.size()];
            return result.toArray(array);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Deletes every row of this kind and its contents before inserting, so the table ends up
     * mirroring the array. The array index is passed to toContentValues for news and contents
     * alike. A null array just clears the rows.
     */
    public void storeNews(News[] news, boolean isNews) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("news", "is_news=" + (isNews ? 1 : 0), null);
        db.delete("contents", "is_news=" + (isNews ? 1 : 0), null);
        if (news != null) {
            for (int i = 0; i < news.length; i++) {
                db.insertWithOnConflict("news", null, news[i].toContentValues(isNews, i), SQLiteDatabase.CONFLICT_REPLACE);
                for (int j = 0; news[i].contents != null && j < news[i].contents.length; j++) {
                    db.insertWithOnConflict("contents", null, news[i].contents[j].toContentValues(news[i].id, isNews, i), SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        }
    }

    /**
     * Rebuilds every offer link from scratch. A product link stores category 0 and a category link
     * stores product 0, so getProductOffers' "_product=? OR _category IN (...)" match finds either
     * kind.
     */
    public void storeOffersToProd(News[] news) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("offer_to_product", null, null);
        if (news != null) {
            for (News onews : news) {
                if (onews.relatedProductIds != null) {
                    for (long idProd : onews.relatedProductIds) {
                        db.insertWithOnConflict("offer_to_product", null, TableOfferToProduct.createCV(onews.id, idProd, 0l), SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
                if (onews.relatedCategoryIds != null) {
                    for (long idCat : onews.relatedCategoryIds) {
                        db.insertWithOnConflict("offer_to_product", null, TableOfferToProduct.createCV(onews.id, 0l, idCat), SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
            }
        }
    }

    /**
     * Clears article categories and reinserts them with their array index, then replaces each
     * category's articles through storeSfArticles. Nothing runs inside a transaction.
     */
    public void storeSfArticleCategories(SfArticleCategory[] categories) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete("articles_category", null, null);
        if (categories != null) {
            for (int i = 0; i < categories.length; ++i) {
                database.insert("articles_category", null, categories[i].toContentValues(i));
                storeSfArticles(categories[i].getId(), categories[i].getArticles());
            }
        }
    }

    /**
     * Replaces the articles of one category. copyRelatedArticle runs on each article before its
     * values are built, and the array index goes into toContentValues.
     */
    public void storeSfArticles(long categoryId, SfArticle[] articles) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete("articles", "category_id=" + categoryId, null);
        if (articles != null) {
            for (int i = 0; i < articles.length; ++i) {
                articles[i].copyRelatedArticle();
                database.insertWithOnConflict("articles", null, articles[i].toContentValues(i), SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    /**
     * Keeps the stored server position when the article already exists, so replacing it does not
     * move it in ordered lists; a new article gets position 0.
     */
    public void storeSfArticle(SfArticle article) {
        SQLiteDatabase database = getWritableDatabase();
        if (article != null) {
            SfArticle oldArticle = getSfArticleById(article.getId());
            long serverPos = 0;
            if (oldArticle != null) {
                serverPos = oldArticle.serverPosition;
            }
            database.delete("articles", "_id=" + article.getId(), null);
            database.insertWithOnConflict("articles", null, article.toContentValues(serverPos), SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Replaces all article promos at once, passing each array index to toContentValues.
     */
    public void storeSfArticlesPromos(SfArticlePromo[] promos) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete("articles_promos", null, null);
        if (promos != null) {
            for (int i = 0; i < promos.length; ++i) {
                database.insertWithOnConflict("articles_promos", null, promos[i].toContentValues(i), SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    public void removeSfArticlePromo(long articleId) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete("articles_promos", "article_id=" + articleId, null);
    }

    /**
     * Category id 0 selects promos shown on the main screen ("show_main=1"). Any other id selects
     * that category's promos, e.g. 5 gives "category_id=5 AND show_category=1". Results are in
     * server_position order.
     */
    public SfArticlePromo[] getSfArticlesPromos(long categoryId) {
        List<SfArticlePromo> result = new ArrayList<SfArticlePromo>();

        Cursor cursor = null;
        try {
            String queryString = "";
            queryString += (categoryId == 0) ? "" : ("category_id=" + categoryId + " AND ");
            queryString += (categoryId == 0) ? "show_main" : "show_category";
            queryString += "=1";
            cursor = getReadableDatabase().query(true, "articles_promos", null, queryString, null, null, null, "server_position", null);
            while (cursor != null && cursor.moveToNext()) {
                result.add(new SfArticlePromo(cursor));
            }
            return result.toArray(new SfArticlePromo[result.size()]);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Removes the favourite row and cached id, promos, tag links and product links before the
     * article row; returns how many article rows were deleted. No listeners are notified.
     */
    public int removeSfArticle(long articleId) {
        removeSfArticleFromFavouriteWithoutUpdate(articleId);
        removeSfArticlePromo(articleId);
        SQLiteDatabase database = getWritableDatabase();
        deleteArticleTagsToArticle(database, articleId);
        deleteProductSubArticlesByArticleId(database, articleId);
        return getWritableDatabase().delete("articles", "_id=" + articleId, null);
    }

    /**
     * Uses the readable handle; the overload below takes a handle from the caller.
     */
    public Features[] getChildFeature(long id) {
        return getChildFeature(id, getReadableDatabase());
    }

    /**
     * Features are stored per product in the product column.
     */
    public Features[] getChildFeature(long id, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query(true, "features", null, "product=" + id, null, null, null, null, null);
            List<Features> result = new ArrayList<Features>();
            while (cursor != null && cursor.moveToNext()) {
                result.add(new Features(cursor));
            }
            return result.toArray(new Features[result.size()]);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * All themes in server_position order.
     */
    public Theme[] getThemes() {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, "theme", null, null, null, null, null, "server_position", null);
            List<Theme> result = new ArrayList<Theme>();
            while (cursor != null && cursor.moveToNext()) {
                result.add(new Theme(cursor));
            }
            return result.toArray(new Theme[result.size()]);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Delete and reinserts share one transaction, so readers never see an empty theme table
     * partway through; a null array commits an empty table.
     */
    public void storeTheme(Theme[] themes) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            database.delete("theme", null, null);
            if (themes != null) {
                for (Theme theme : themes) {
                    database.insertWithOnConflict("theme", null, theme.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Media rows for one product, in no particular order.
     */
    public Media[] getChildMedias(long id) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, "media", null, "product=" + id, null, null, null, null, null);
            List<Media> medias = new ArrayList<Media>();
            while (cursor != null && cursor.moveToNext()) {
                medias.add(new Media(cursor));
            }
            return medias.toArray(new Media[medias.size()]);
        } finally {
            Utils.closeSilently(cursor);
        }
    }


    /**
     * Searches products, categories and articles in the local database.
     *
     * @param searchText - text to search for
     */
    public SearchContainer localSearchProduct(String searchText) {
        // Fills the container in three independent passes. Matching uses SQL LIKE with "%" on both
        // sides, so any substring matches, SQLite compares ASCII letters without regard to case,
        // and "%" or "_" typed by the user act as wildcards.
        SearchContainer result = new SearchContainer();
        loadSearchProducts(result, searchText);
        loadSearchCategory(result, searchText);
        loadSearchSfArticles(result, searchText);
        return result;
    }

    /**
     * Category titles containing the text; the found categories are returned without sub info.
     */
    private void loadSearchCategory(SearchContainer container, String searchText) {

        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, "category", null, "title LIKE ?", new String[]{"%" + searchText + "%"}, null, null, null, null);
            List<Category> categories = new ArrayList<Category>();
            while (cursor != null && cursor.moveToNext()) {
                categories.add(new Category(cursor));
            }
            container.categories = categories.toArray(new Category[categories.size()]);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Matches model code, display name or key words. Each product with a positive mainCategoryId
     * also gets its category loaded with sub info, costing one more lookup per hit.
     */
    private void loadSearchProducts(SearchContainer container, String searchText) {

        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, "product", null, "model_code LIKE ? OR display_name LIKE ? OR key_words LIKE ?", new String[]{"%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%"}, null, null, null, null);
            List<Product> products = new ArrayList<Product>();
            while (cursor != null && cursor.moveToNext()) {
                Product product = new Product(cursor);
                if (product.mainCategoryId > 0) {
                    product.category = getCategoryById(product.mainCategoryId);
                }
                products.add(product);
            }
            container.products = products.toArray(new Product[products.size()]);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Articles match on title, summary or content, or through tags. Tag names containing the text
     * give tag ids, the link table turns them into article ids, and those ids are OR-ed into the
     * article query: tags 4 and 9 linked to articles 12 and 15 add "_id IN (12,15)".
     */
    private void loadSearchSfArticles(SearchContainer container, String searchText) {
        List<SfArticleTag> tags = new ArrayList<SfArticleTag>();
        List<Long> tagsToArticles = new ArrayList<Long>();
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursorTags = null;
        try {
            cursorTags = database.query(true, "articles_tags", null, "name LIKE ?", new String[]{"%" + searchText + "%"}, null, null, null, null);
            while (cursorTags != null && cursorTags.moveToNext()) {
                tags.add(new SfArticleTag(cursorTags));
            }
        } finally {
            Utils.closeSilently(cursorTags);
        }
        // The tag ids are numbers read from the table, so they are joined with commas straight
        // into the IN list instead of being bound.
        if (tags.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (SfArticleTag tag : tags) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(tag.id);
            }
            Cursor cursorTagsToArticles = null;
            try {
                cursorTagsToArticles = database.query(true, "article_tag_to_article", null, "_tag IN (" + stringBuilder.toString() + ")", null, null, null, null, null);
                while (cursorTagsToArticles != null && cursorTagsToArticles.moveToNext()) {
                    tagsToArticles.add(new Long(cursorTagsToArticles.getLong(cursorTagsToArticles.getColumnIndex("_article"))));
                }
            } finally {
                Utils.closeSilently(cursorTagsToArticles);
            }
        }
        // Without tag hits the IN clause is left out entirely, since an empty "IN ()" list is not
        // needed.
        Cursor cursor = null;
        if (tagsToArticles.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (Long id : tagsToArticles) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(id);
            }
            cursor = database.query(true, "articles", null, "title LIKE ? OR summary LIKE ? OR content LIKE ? OR _id IN (" + stringBuilder.toString() + ")", new String[]{"%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%"}, null, null, null, null);
        } else {
            cursor = database.query(true, "articles", null, "title LIKE ? OR summary LIKE ? OR content LIKE ?", new String[]{"%" + searchText + "%", "%" + searchText + "%", "%" + searchText + "%"}, null, null, null, null);
        }
        try {
            List<SfArticle> articles = new ArrayList<SfArticle>();
            while (cursor != null && cursor.moveToNext()) {
                articles.add(new SfArticle(cursor));
            }
            container.articles = articles.toArray(new SfArticle[articles.size()]);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Products linked under a parent product through product_to_product.
     */
    public Product[] getProductChildProduct(long id) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, TABLE_PROD_SUB_PROD, null, PROD_SUB_PROD_WHERE, new String[]{String.valueOf(id)}, null, null, null, null);
            List<Product> result = new ArrayList<Product>();
            while (cursor != null && cursor.moveToNext()) {
                result.add(new Product(cursor));
            }
            return result.toArray(new Product[result.size()]);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Bundled products of a parent through the two-key join, read as plain Product rows.
     */
    public Product[] getProductBundledProducts(long id) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, TABLE_PROD_BUNDLED_PRODUCTS, null, PROD_BUNDLED_PROD_WHERE, new String[]{String.valueOf(id)}, null, null, null, null);
            List<Product> result = new ArrayList<Product>();
            while (cursor != null && cursor.moveToNext()) {
                result.add(new Product(cursor));
            }
            return result.toArray(new Product[result.size()]);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Builds each article from the link row's own columns, so changes made later to the articles
     * table do not show here until the links are rewritten by saveProductToArticle.
     */
    public SfArticle[] getProductChildSfArticles(long id) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, TABLE_PROD_SUB_SF_ARTICLE, null, PROD_SUB_SF_ARTICLE_WHERE, new String[]{String.valueOf(id)}, null, null, null, null);
            List<SfArticle> result = new ArrayList<SfArticle>();
            while (cursor != null && cursor.moveToNext()) {
                SfArticle sfArticle = new SfArticle(cursor.getInt(cursor.getColumnIndex("_article_id")), cursor.getString(cursor.getColumnIndex("_article_title")), cursor.getString(cursor.getColumnIndex("_article_summary")), cursor.getInt(cursor.getColumnIndex("_article_category_id")), cursor.getString(cursor.getColumnIndex("_article_image")), cursor.getString(cursor.getColumnIndex("_article_date")));
                result.add(sfArticle);
            }
            return result.toArray(new SfArticle[result.size()]);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Readable-handle shorthand.
     */
    public Specification[] getChildSpecifications(long id) {
        return getChildSpecifications(id, getReadableDatabase());
    }

    /**
     * Specifications are stored per product in the product column.
     */
    public Specification[] getChildSpecifications(long id, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query(true, "specifications", null, "product=" + id, null, null, null, null, null);
            List<Specification> result = new ArrayList<Specification>();
            while (cursor != null && cursor.moveToNext()) {
                result.add(new Specification(cursor));
            }
            return result.toArray(new Specification[result.size()]);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Readable-handle shorthand for view specs.
     */
    public ViewSpec[] getViewSpecs(long id) {
        return getViewSpecs(id, getReadableDatabase());
    }

    /**
     * View specs are stored per product in the product column of the viewSpecs table.
     */
    public ViewSpec[] getViewSpecs(long id, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.query(true, "viewSpecs", null, "product=" + id, null, null, null, null, null);
            List<ViewSpec> result = new ArrayList<ViewSpec>();
            while (cursor != null && cursor.moveToNext()) {
                result.add(new ViewSpec(cursor));
            }
            return result.toArray(new ViewSpec[result.size()]);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Market rows for one product.
     */
    public Market[] getMarkets(long id) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, "markets", null, "product=" + id, null, null, null, null, null);
            List<Market> result = new ArrayList<Market>();
            while (cursor != null && cursor.moveToNext()) {
                result.add(new Market(cursor));
            }
            return result.toArray(new Market[result.size()]);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * CONFLICT_REPLACE overwrites a promo with a clashing key; null is ignored.
     */
    public void savePromo(SQLiteDatabase db, Promo promo) {
        if (promo != null) {
            db.insertWithOnConflict("promos", null, promo.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Same replace-or-insert rule for a category row.
     */
    public void saveCategory(SQLiteDatabase db, Category category) {
        if (category != null) {
            db.insertWithOnConflict("category", null, category.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Always clears the product's specifications, even when the new array is null, so null leaves
     * the product with none.
     */
    public void saveSpecifications(SQLiteDatabase db, Specification[] specifications, long productId) {

        db.delete("specifications", "product=" + productId, null);
        if (specifications != null) {
            for (Specification specification : specifications) {
                db.insert("specifications", null, specification.toContentValues(productId));
            }
        }
    }

    /**
     * Adds one row without clearing, so callers clear first with removeSpecifications when they
     * need a replacement.
     */
    public void saveSpecification(SQLiteDatabase db, Specification specification, long productId) {
        db.insert("specifications", null, specification.toContentValues(productId));
    }

    /**
     * Returns the number of deleted rows, or -1 when the delete threw (the exception goes to L.e).
     */
    public int removeSpecifications(SQLiteDatabase db, long productId) {
        try {
            return db.delete("specifications", "product=" + productId, null);
        } catch (Exception ex) {
            L.e(ex);
        }
        return -1;
    }

    /**
     * Unlike saveSpecifications, a null array leaves the existing view specs untouched; only a
     * non-null array replaces them.
     */
    public void saveViewSpecs(SQLiteDatabase db, ViewSpec[] viewSpecs, long productId) {

        if (viewSpecs != null) {
            db.delete("viewSpecs", "product=" + productId, null);
            for (ViewSpec viewSpec : viewSpecs) {
                db.insert("viewSpecs", null, viewSpec.toContentValues(productId));
            }
        }
    }

    /**
     * Same rule as saveViewSpecs: null keeps the stored markets.
     */
    public void saveMarkets(SQLiteDatabase db, Market[] markets, long productId) {

        if (markets != null) {
            db.delete("markets", "product=" + productId, null);
            for (Market market : markets) {
                db.insert("markets", null, market.toContentValues(productId));
            }
        }
    }

    /**
     * Clears features before saveFeature adds them one at a time.
     */
    public void removeFeatures(SQLiteDatabase db, long productId) {
        db.delete("features", "product=" + productId, null);
    }

    public void saveFeature(SQLiteDatabase db, Features feature, long productId) {
        if (feature != null) {
            db.insert("features", null, feature.toContentValues(productId));
        }
    }

    /**
     * Clears media before saveMedia adds them one at a time.
     */
    public void removeMedia(SQLiteDatabase db, long productId) {
        db.delete("media", "product=" + productId, null);
    }

    public void saveMedia(SQLiteDatabase db, Media media, long productId) {
        if (media != null) {
            db.insert("media", null, media.toContentValues(productId));
        }
    }

    /**
     * Replace-or-insert on the product table; null is ignored.
     */
    public void saveProduct(SQLiteDatabase db, Product product) {
        if (product != null) {
            db.insertWithOnConflict("product", null, product.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Writes only when no row exists yet for this product and parent pair, so an existing bundled
     * row is never updated here. The check goes through getBundledProductById, which reads on the
     * helper's readable handle rather than on db.
     */
    public void saveBundledProduct(SQLiteDatabase db, Product product) {
        if (product != null) {
            Product item = getBundledProductById(product.getId(), product.getParentProductId());
            if (item == null) {
                db.insertWithOnConflict("bundled_product", null, product.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    /**
     * Removes every child link of the category; the child category rows themselves stay.
     */
    public void deleteSubcategories(SQLiteDatabase db, long categoryId) {
        db.delete("category_to_category", "_parent_cat=?", new String[]{String.valueOf(categoryId)});
    }

    /**
     * Deleting the pair first keeps at most one link per parent and child even when saved again.
     */
    public void saveCategoryToCategory(SQLiteDatabase db, long parentCatId, long chidId) {
        db.delete("category_to_category", "_parent_cat=? AND _child_cat=?", new String[]{String.valueOf(parentCatId), String.valueOf(chidId)});
        db.insert("category_to_category", null, TableCategoryToCategory.createCV(parentCatId, chidId));
    }

    /**
     * Removes the category's product links; product rows stay.
     */
    public void deleteCategorySubProducts(SQLiteDatabase db, long categoryId) {
        db.delete("category_to_product", "_category=?", new String[]{String.valueOf(categoryId)});
    }

    /**
     * Delete then insert keeps one link per pair while updating its server position.
     */
    public void saveCategoryToProduct(SQLiteDatabase db, long categoryId, long productId, int serverPos) {
        db.delete("category_to_product", "_category=? AND _product=?", new String[]{String.valueOf(categoryId), String.valueOf(productId)});
        db.insert("category_to_product", null, TableCategoryToProduct.createCV(categoryId, productId, serverPos));
    }

    /**
     * Removes the category's promo links only.
     */
    public void deleteCategorySubPromo(SQLiteDatabase db, long categoryId) {
        db.delete("category_to_promo", "_category=?", new String[]{String.valueOf(categoryId)});
    }

    /**
     * Delete then insert keeps one link per category and promo.
     */
    public void saveCategoryToPromo(SQLiteDatabase db, long categoryId, long promoId) {
        db.delete("category_to_promo", "_category=? AND _promo=?", new String[]{String.valueOf(categoryId), String.valueOf(promoId)});
        db.insert("category_to_promo", null, TableCategoryToPromo.createCV(categoryId, promoId));
    }

    /**
     * Delete and insert run in one transaction, so the category always has at most one state row
     * and no reader sees it missing mid-update.
     */
    public void saveStateOfCategory(long categoryId, boolean state) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("category_to_state", "_category=?", new String[]{String.valueOf(categoryId)});
            db.insert("category_to_state", null, TableCategoryToState.createCV(categoryId, state));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes the product's promo links only.
     */
    public void deleteProductSubPromos(SQLiteDatabase db, long productId) {
        db.delete("product_to_promo", "_product=?", new String[]{String.valueOf(productId)});
    }

    /**
     * Delete then insert keeps one link per product and promo.
     */
    public void saveProductToPromo(SQLiteDatabase db, long productId, long promoId) {
        db.delete("product_to_promo", "_product=? AND _promo=?", new String[]{String.valueOf(productId), String.valueOf(promoId)});
        db.insert("product_to_promo", null, TableProductToPromo.createCV(productId, promoId));
    }

    /**
     * Removes all links under a parent product.
     */
    public void deleteProductSubProducts(SQLiteDatabase db, long productId) {
        db.delete("product_to_product", "_product_parent=?", new String[]{String.valueOf(productId)});
    }

    /**
     * Keeps one link per parent and child product.
     */
    public void saveProductToProduct(SQLiteDatabase db, long parentProductId, long productId) {
        db.delete("product_to_product", "_product_parent=? AND _product=?", new String[]{String.valueOf(parentProductId), String.valueOf(productId)});
        db.insert("product_to_product", null, TableProductToProduct.createCV(parentProductId, productId));
    }

    /**
     * Keeps one bundle link per parent and product.
     */
    public void saveProductToProductBundle(SQLiteDatabase db, long parentProductId, long productId) {
        db.delete("product_to_product_bundle", "_product_parent=? AND _product=?", new String[]{String.valueOf(parentProductId), String.valueOf(productId)});
        db.insert("product_to_product_bundle", null, TableProductToProductBundle.createCV(parentProductId, productId));
    }

    /**
     * Removes a product's article links.
     */
    public void deleteProductSubArticles(SQLiteDatabase db, long productId) {
        db.delete(TABLE_PROD_SUB_SF_ARTICLE, "_product=?", new String[]{String.valueOf(productId)});
    }

    /**
     * Removes all product links of one article, whichever products they belong to.
     */
    public void deleteProductSubArticlesByArticleId(SQLiteDatabase db, long articleId) {
        db.delete(TABLE_PROD_SUB_SF_ARTICLE, "_article_id=?", new String[]{String.valueOf(articleId)});
    }

    /**
     * The link row stores the article's display fields, which getProductChildSfArticles reads
     * back.
     */
    public void saveProductToArticle(SQLiteDatabase db, long productId, SfArticle article) {
        db.delete(TABLE_PROD_SUB_SF_ARTICLE, "_product=? AND _article_id=?", new String[]{String.valueOf(productId), String.valueOf(article.getId())});
        db.insert(TABLE_PROD_SUB_SF_ARTICLE, null, TableProductToSfArticle.createCV(productId, article));
    }

    /**
     * Removes an article's tag links, leaving the tags themselves.
     */
    public void deleteArticleTagsToArticle(SQLiteDatabase db, long articleId) {
        db.delete("article_tag_to_article", "_article=?", new String[]{String.valueOf(articleId)});
    }

    /**
     * Replace-on-conflict means saving an existing tag link does not fail.
     */
    public void saveArticleTagToArticle(SQLiteDatabase db, long tagId, long articleId) {
        db.insertWithOnConflict("article_tag_to_article", null, TableSfArticleTagToArticle.createCV(tagId, articleId), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Replace-on-conflict updates the name stored under an existing tag id.
     */
    public void saveArticleTag(SQLiteDatabase db, long tagId, String tagName) {
        db.insertWithOnConflict("articles_tags", null, SfArticleTag.createCV(tagId, tagName), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Plain insert, so saving the same pair twice stores two rows; getCompareProducts drops
     * repeated ids when reading. The cache is updated before listeners are told.
     */
    public void setCompare(long idCat, long idProd) {
        synchronized (Database.CACHE_SYNC) {
            idCat = prepareId(idCat);
            getWritableDatabase().insert("compare", null, TableCompare.toContentValues(idCat, idProd));
            getCompareCache().add(idProd);
            Utils.sendUpdateCategories(idCat, true);
            Utils.sendUpdateProduct(idProd, true);
        }
    }

    /**
     * Returns the first id the set's iterator yields, which depends on hashing rather than
     * insertion; 0 when the cache has not been loaded or is empty.
     */
    private long getRandomIdFromCompareCache() {
        return (this.compareCache != null && this.compareCache.size() > 0) ? this.compareCache.iterator().next() : 0l;
    }

    /**
     * Deletes the rows for this category and product, then drops the id from the cache, even if
     * the product is still compared under another category.
     */
    public void removeCompare(long idCat, long idProd) {
        synchronized (Database.CACHE_SYNC) {
            idCat = prepareId(idCat);
            getWritableDatabase().delete("compare", "compare_category_id=" + idCat + " AND compare_prod_id=" + idProd, null);

            getCompareCache().remove(idProd);
            Utils.sendUpdateCategories(idCat, true);
            Utils.sendUpdateProduct(idProd, true);
        }
    }

    /**
     * The compared products are read before the delete so each can be notified afterwards. The
     * whole in-memory compare set is cleared, not only this category's ids.
     */
    public void removeCompareCat(long idCat) {
        synchronized (Database.CACHE_SYNC) {
            idCat = prepareId(idCat);
            List<Long> prods = getCompareProducts(idCat);
            getWritableDatabase().delete("compare", "compare_category_id=" + idCat, null);

            getCompareCache().clear();
            for (Long id : prods) {
                Utils.sendUpdateProduct(id, true);
            }
            Utils.sendUpdateCategories(idCat, true);
        }
    }

    /**
     * Keeps the first occurrence of each id in row order. The column index is read once outside
     * the loop; 0 is used only when the cursor is null, and then the loop never runs.
     */
    public List<Long> getCompareProducts(long idCat) {
        List<Long> result;
        idCat = prepareId(idCat);
        Cursor cursor = getReadableDatabase().query("compare", null, "compare_category_id=" + idCat, null, null, null, null);
        try {
            int index = cursor == null ? 0 : cursor.getColumnIndex("compare_prod_id");
            result = new ArrayList<Long>();
            while (cursor != null && cursor.moveToNext()) {
                long longId = cursor.getLong(index);
                if (!result.contains(longId)) {
                    result.add(longId);
                }
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return result;
    }

    /**
     * CONFLICT_IGNORE makes insert return -1 for a badge already stored, so the result counts only
     * new rows, e.g. 5 badges of which 2 exist give 3.
     */
    public int addBadges(NewsBadge[] badgeList) {
        int countItemAdded = 0;
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (int i = 0; i < badgeList.length; i++) {
                long idBadge = db.insertWithOnConflict("badge", null, badgeList[i].toContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
                if (idBadge != -1) {
                    countItemAdded++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            if (db != null)
                db.endTransaction();
        }
        return countItemAdded;
    }

    /**
     * Sums the rows changed across all badges; a badge whose id is not stored adds 0.
     */
    public int updateBadges(NewsBadge[] badgeList) {
        int countItemRowsAffected = 0;
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (int i = 0; i < badgeList.length; i++) {
                String[] whereArgs = {String.valueOf(badgeList[i].getId())};
                int rowsAffected = db.update("badge", badgeList[i].toContentValues(), "badge_id = ?", whereArgs);
                if (rowsAffected > 0) {
                    countItemRowsAffected += rowsAffected;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            if (db != null)
                db.endTransaction();
        }
        return countItemRowsAffected;
    }

    /**
     * badge_table holds "news" or "offers" and IS_READ holds 1 or 0. The SparseArray keeps one
     * badge per id and iterates keys in ascending order, so ids 7, 3, 7 come back as [3, 7], with
     * the later 7 kept.
     */
    public NewsBadge[] getBadges(boolean newsOrOffer, boolean isRead) {
        SparseArray<NewsBadge> returnBadgeList = new SparseArray<NewsBadge>();
        SQLiteDatabase db = getReadableDatabase();
        String badgeTableId = newsOrOffer ? "news" : "offers";
        String badgeIsRead = isRead ? "1" : "0";

        String[] args = {badgeTableId, badgeIsRead};
        Cursor cBadge = db.query("badge", null, "badge_table=? AND IS_READ=?", args, null, null, null);

        if ((cBadge != null) && (cBadge.moveToFirst())) {
            NewsBadge badge = new NewsBadge(cBadge);
            returnBadgeList.put(badge.getId(), badge);
            while (cBadge.moveToNext()) {
                badge = new NewsBadge(cBadge);
                returnBadgeList.put(badge.getId(), badge);
            }
        }
        NewsBadge[] badgeList = new NewsBadge[returnBadgeList.size()];
        for (int i = 0; i < badgeList.length; i++)
            badgeList[i] = returnBadgeList.get(returnBadgeList.keyAt(i));
        Utils.closeSilently(cBadge);

        return badgeList;
    }

    /**
     * All badges on a supplied handle, with the same id de-duplication and ordering; onUpgrade
     * uses it before rebuilding the badge table.
     */
    public NewsBadge[] getBadges(final SQLiteDatabase db) {
        SparseArray<NewsBadge> returnBadgeList = new SparseArray<NewsBadge>();
        Cursor cBadge = db.query("badge", null, null, null, null, null, null);

        if ((cBadge != null) && (cBadge.moveToFirst())) {
            NewsBadge badge = new NewsBadge(cBadge);
            returnBadgeList.put(badge.getId(), badge);
            while (cBadge.moveToNext()) {
                badge = new NewsBadge(cBadge);
                returnBadgeList.put(badge.getId(), badge);
            }
        }
        NewsBadge[] badgeList = new NewsBadge[returnBadgeList.size()];
        for (int i = 0; i < badgeList.length; i++)
            badgeList[i] = returnBadgeList.get(returnBadgeList.keyAt(i));
        Utils.closeSilently(cBadge);
        return badgeList;
    }

    /**
     * Product badges in row order.
     */
    public Badge[] getBadges(long productId) {
        List<Badge> listBadges = new ArrayList<Badge>();
        String[] args = {String.valueOf(productId)};
        Cursor cBadge = getReadableDatabase().query("product_badge", null, "productId=?", args, null, null, null);

        if ((cBadge != null) && (cBadge.moveToFirst())) {
            listBadges.add(new Badge(cBadge));
            while (cBadge.moveToNext()) {
                listBadges.add(new Badge(cBadge));
            }
        }
        Utils.closeSilently(cBadge);
        return listBadges.toArray(new Badge[listBadges.size()]);
    }

    /**
     * Old badges are deleted before the empty check, so an empty or null array clears the
     * product's badges.
     */
    public void saveBadges(SQLiteDatabase db, Badge[] badges, long productId) {
        db.delete("product_badge", "productId=" + productId, null);
        if (Utils.isEmpty(badges)) {
            return;
        }
        for (Badge attr : badges) {
            db.insert("product_badge", null, attr.toContentValues(productId));
        }
    }


    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public long addMapFilter(TableFilter filter) {
        return getWritableDatabase().insert("table_map_filter", null, filter.toContentValues());
    }

    /**
     * Filters are identified by type and id together.
     */
    public int removeMapFilter(TableFilter filter) {
        String[] whereArgs = {String.valueOf(filter.type), filter.id};
        return getWritableDatabase().delete("table_map_filter", "type = ? AND _id = ?", whereArgs);
    }

    /**
     * Keyed by filter id, so if two rows of one type share an id the later row wins.
     */
    public Map<String, TableFilter> getMapFilters(int type) {
        String[] whereArgs = {String.valueOf(type)};
        Cursor cursor = getReadableDatabase().query("table_map_filter", null, "type=?", whereArgs, null, null, null);
        Map<String, TableFilter> filterMap = new HashMap<String, TableFilter>();
        if ((cursor != null) && (cursor.moveToFirst())) {
            TableFilter tableFilter = new TableFilter(cursor);
            filterMap.put(tableFilter.id, tableFilter);
            while (cursor.moveToNext()) {
                tableFilter = new TableFilter(cursor);
                filterMap.put(tableFilter.id, tableFilter);
            }
        }
        Utils.closeSilently(cursor);
        return filterMap;
    }

    public void saveStatUrl(String url) {
        // CONFLICT_REPLACE makes saving the same url again keep it rather than fail.
        getWritableDatabase().insertWithOnConflict("stats_urls", null, TableStatUrl.toContentValues(url), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeStatsUrl(String url) {
        getWritableDatabase().delete("stats_urls", "url=?", new String[]{url});
    }

    /**
     * Reads the first column of each row as the url.
     */
    public ArrayList<String> getStatsUrl() {

        Cursor cursor = getReadableDatabase().query("stats_urls", null, null, null, null, null, null, null);
        try {
            ArrayList<String> urls = new ArrayList<String>();
            while (cursor != null && cursor.moveToNext()) {
                urls.add(cursor.getString(0));
            }
            return urls;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public long addCity(City city) {
        ContentValues cv = city.toContentValues();
        return getWritableDatabase().insert("city", null, cv);
    }

    /**
     * All inserts share one transaction. The count grows once per array element, so it equals
     * cities.length when the loop completes.
     */
    public int addCities(City[] cities) {
        SQLiteDatabase db = getWritableDatabase();
        int count = 0;
        try {
            db.beginTransaction();
            for (int i = 0; i < cities.length; i++) {
                ContentValues cv = cities[i].toContentValues();
                db.insert("city", null, cv);
                count++;
            }
            db.setTransactionSuccessful();
        } finally {
            if (db != null)
                db.endTransaction();
        }
        return count;
    }

    public int deleteCities() {
        return getWritableDatabase().delete("city", null, null);
    }

    /**
     * Matches cities by name, so the name cannot itself be renamed through this method.
     */
    public int updateCity(City city) {
        ContentValues cv = city.toContentValues();
        String[] whereArgs = {String.valueOf(city.name)};
        return getWritableDatabase().update("city", cv, "name = ?", whereArgs);
    }

    /**
     * The array is sized from the cursor's row count before the rows are read, so it holds exactly
     * one City per row.
     */
    public City[] getCities() {
        City[] cities = new City[]{};
        Cursor cursor = getReadableDatabase().query("city", null, null, null, null, null, null);
        if (cursor == null)
            return cities;
        cities = new City[cursor.getCount()];
        int pos = 0;
        while (cursor.moveToNext()) {
            cities[pos] = new City(cursor);
            pos++;
        }
        Utils.closeSilently(cursor);
        return cities;
    }

    /**
     * The first row with is_active set to 1, or null when none is active.
     */
    public City getActiveCity() {
        String[] whereArgs = {String.valueOf(1)};
        Cursor cursor = getReadableDatabase().query("city", null, "is_active = ?", whereArgs, null, null, null);
        City city = null;
        if (cursor.moveToNext()) {
            city = new City(cursor);
            Utils.closeSilently(cursor);
            return city;
        }
        Utils.closeSilently(cursor);
        return null;
    }

    /**
     * Deletes every user before adding, so the table holds at most one user after this call.
     */
    public long setUser(User user) {
        deleteUser();
        return addUser(user);
    }

    public long addUser(User user) {
        ContentValues cv = user.toContentValues();
        return getWritableDatabase().insert("table_user", null, cv);
    }

    public int deleteUser() {
        return getWritableDatabase().delete("table_user", null, null);
    }

    /**
     * The first user row, or null when the table is empty.
     */
    public User getUser() {
        Cursor cursor = getReadableDatabase().query("table_user", null, null, null, null, null, null);
        User user = null;
        if (cursor.moveToNext()) {
            user = new User(cursor);
            Utils.closeSilently(cursor);
            return user;
        }
        Utils.closeSilently(cursor);
        return null;
    }

    /**
     * One value per url; a repeated url replaces its earlier value when the table's key makes them
     * clash.
     */
    public void saveLastModify(String url, String lastModify) {
        getWritableDatabase().insertWithOnConflict("last_modify", null, TableLastModify.toContentValues(url, lastModify), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns null when the url has never been saved.
     */
    public String getLastModify(String url) {
        String result = null;
        Cursor cursor = null;

        cursor = getReadableDatabase().query("last_modify", null, "url=?", new String[]{url}, null, null, null, null);
        try {
            if (!cursor.moveToFirst())
                return null;
            result = cursor.getString(cursor.getColumnIndex("last_mod"));
        } finally {
            Utils.closeSilently(cursor);
        }
        return result;
    }

    /**
     * Maps child category id to parent id; when a child has several parents, the last row read
     * overwrites the others.
     */
    public SparseArray<Integer> getSubCatMap() {
        SparseArray<Integer> result = null;
        Cursor cursor = null;

        cursor = getReadableDatabase().query("category_to_category", new String[]{"_child_cat", "_parent_cat"}, null, null, null, null, null, null);
        try {
            result = new SparseArray<Integer>();
            while (cursor != null && cursor.moveToNext()) {
                result.put(cursor.getInt(0), cursor.getInt(1));
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return result;
    }

    /**
     * Colors are stored under the parent product id.
     */
    public Color[] getColors(long productId) {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("product_color", null, "parent_id=?", new String[]{String.valueOf(productId)}, null, null, null);
            List<Color> result = new ArrayList<Color>();
            while (cursor != null && cursor.moveToNext()) {
                result.add(new Color(cursor));
            }
            return result.toArray(new Color[result.size()]);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Looks among the parent's colors for one with the same color string and product id; null when
     * none matches.
     */
    public Color getColor(Color color) {
        String colorString = color.color;
        long parentProductId = color.parentProductId;
        long productId = color.productId;
        Color[] colourList = getColors(parentProductId);
        for (Color c : colourList) {
            if (c.color.equals(colorString) && (c.productId == productId)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Each color goes through saveColor, so already stored colors are skipped.
     */
    public void saveColors(Color[] colors) {
        for (Color color : colors) {
            saveColor(color);
        }
    }

    /**
     * Inserts only when getColor finds no matching row, so an existing color is not updated.
     */
    public void saveColor(Color color) {
        if (getColor(color) == null) {
            getWritableDatabase().insertWithOnConflict("product_color", null, color.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Lets a migration step be rerun: SQLite reports adding a column that already exists as a
     * "duplicate column name" error, which is ignored here, while any other SQLException is
     * rethrown.
     */
    private void execSQLSkipOnDuplicate(final SQLiteDatabase db, final String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLException ex) {
            if (!ex.getMessage().contains("duplicate")) {
                throw ex;
            }
        }
    }

    /**
     * A new order is inserted together with its history and items; an existing order goes through
     * updateOrder instead.
     */
    public void saveOrder(Order order) {
        if (order != null) {
            Order item = getOrder(order.id);
            if (item == null) {
                getWritableDatabase().insert("table_order", null, order.toContentValues());
                saveOrderHistoryItems(order.history);
                saveOrderItems(order.items);
            } else {
                updateOrder(order);
            }
        }
    }

    /**
     * Null or empty lists do nothing.
     */
    public void saveOrders(List<Order> items) {
        if (items != null && items.size() > 0) {
            for (Order item : items) {
                saveOrder(item);
            }
        }
    }

    /**
     * Loads the order row, then its items (each with its product) and its history; null when the
     * id is absent.
     */
    public Order getOrder(long orderId) {
        Order order = null;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("table_order", null, "table_order._id=?", new String[]{String.valueOf(orderId)}, null, null, null);
            if (cursor.moveToNext()) {
                order = new Order(cursor);
                order.items = getOrderItems(orderId);
                order.history = getOrderHistoryItems(orderId);
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return order;
    }

    /**
     * Full load: every item's product is read, one product lookup per item.
     */
    public List<Order> getOrders() {
        List<Order> list = null;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("table_order", null, null, null, null, null, null);
            list = new ArrayList<Order>();
            while (cursor != null && cursor.moveToNext()) {
                Order order = new Order(cursor);
                order.items = getOrderItems(order.id);
                order.history = getOrderHistoryItems(order.id);
                list.add(order);
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return list;
    }

    /**
     * Lighter list load that uses getOrderItemsShort for the items.
     */
    public List<Order> getOrdersShort() {
        List<Order> list = null;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query("table_order", null, null, null, null, null, null);
            list = new ArrayList<Order>();
            while (cursor != null && cursor.moveToNext()) {
                Order order = new Order(cursor);
                order.items = getOrderItemsShort(order.id);
                order.history = getOrderHistoryItems(order.id);
                list.add(order);
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return list;
    }

    /**
     * Counts the rows with COUNT(*) instead of loading any orders.
     */
    public int getOrdersCount() {
        Cursor cursor = null;
        int result = 0;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM table_order", null);
            if (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return result;
    }

    /**
     * Updates the order row, then updates existing history and item rows when those lists are
     * present; update matches only rows already stored.
     */
    public void updateOrder(Order order) {
        getWritableDatabase().update("table_order", order.toContentValues(), "table_order._id=?", new String[]{String.valueOf(order.id)});
        if (order.history != null)
            updateOrderHistoryItems(order.history);
        if (order.items != null)
            updateOrderItems(order.items);
    }

    public void updateOrders(List<Order> items) {
        for (Order item : items) {
            updateOrder(item);
        }
    }

    /**
     * The order row is deleted first, then its item rows and history rows one by one.
     */
    public void deleteOrder(Order order) {
        getWritableDatabase().delete("table_order", "table_order._id=?", new String[]{String.valueOf(order.id)});
        deleteOrderItems(order.items);
        deleteOrderHistoryItems(order.history);
    }

    public void deleteOrders(List<Order> items) {
        for (Order item : items) {
            deleteOrder(item);
        }
    }

    /**
     * Clears orders, items and history in full, then stores 0 under "orders_request_timestamp" in
     * Settings.
     */
    public void deleteOrders() {
        getWritableDatabase().delete("table_order", null, null);
        getWritableDatabase().delete(OrderItem.TABLE_NAME, null, null);
        getWritableDatabase().delete("order_history", null, null);
        Settings.inst.storeLongValue("orders_request_timestamp", 0L);
    }

    /**
     * Null lists do nothing; each item goes through saveOrderItem.
     */
    public void saveOrderItems(List<OrderItem> items) {
        if (items != null) {
            for (OrderItem item : items) {
                saveOrderItem(item);
            }
        }
    }

    /**
     * A new item is inserted and its product saved with replace-on-conflict; an existing item,
     * matched by order and product id, is updated instead.
     */
    public void saveOrderItem(OrderItem item) {
        if (item != null) {
            OrderItem orderItem = getOrderItem(item.orderId, item.productId);
            if (orderItem == null) {
                getWritableDatabase().insert(OrderItem.TABLE_NAME, null, item.toContentValues());
                saveProduct(getWritableDatabase(), item.product);
            } else {
                updateOrderItem(item);
            }
        }
    }

    /**
     * ORDER_ITEM_SELECTION takes the order id first and the product id second; the item's product
     * is loaded with full info.
     */
    public OrderItem getOrderItem(long orderId, long productId) {
        OrderItem orderItem = null;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, OrderItem.TABLE_NAME, null, OrderItem.ORDER_ITEM_SELECTION, new String[]{String.valueOf(orderId), String.valueOf(productId)}, null, null, null, null);
            if (cursor.moveToNext()) {
                orderItem = new OrderItem(cursor);
                orderItem.product = getProductById(productId);
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return orderItem;
    }

    /**
     * Each item gets its product loaded, one lookup per item.
     */
    public List<OrderItem> getOrderItems(long orderId) {
        List<OrderItem> list = null;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, OrderItem.TABLE_NAME, null, ORDER_ITEMS_SELECTION, new String[]{String.valueOf(orderId)}, null, null, null, null);
            list = new ArrayList<OrderItem>();
            while (cursor != null && cursor.moveToNext()) {
                OrderItem orderItem = new OrderItem(cursor);
                orderItem.product = getProductById(orderItem.productId);
                list.add(orderItem);
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return list;
    }

    /**
     * Reads the same rows as getOrderItems but avoids a product lookup for every item.
     */
    public List<OrderItem> getOrderItemsShort(long orderId) {
        List<OrderItem> list = null;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, OrderItem.TABLE_NAME, null, ORDER_ITEMS_SELECTION, new String[]{String.valueOf(orderId)}, null, null, null, null);
            list = new ArrayList<OrderItem>();
            while (cursor != null && cursor.moveToNext()) {
                OrderItem orderItem = new OrderItem(cursor);
                // only the first item gets its product loaded
                if (list.size() == 0)
                    orderItem.product = getProductById(orderItem.productId);
                list.add(orderItem);
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return list;
    }

    /**
     * Runs OrderItem.ORDER_ITEMS_COUNT with the order id as its single argument and reads the
     * first column of the first row; 0 when no row comes back.
     */
    public int getOrdersItemsCount(long orderId) {
        Cursor cursor = null;
        int result = 0;
        try {
            cursor = getReadableDatabase().rawQuery(OrderItem.ORDER_ITEMS_COUNT, new String[]{String.valueOf(orderId)});
            if (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return result;
    }

    /**
     * Matched by order id and product id, the same pair used by getOrderItem.
     */
    public void updateOrderItem(OrderItem item) {
        getWritableDatabase().update(OrderItem.TABLE_NAME, item.toContentValues(), OrderItem.ORDER_ITEM_SELECTION, new String[]{String.valueOf(item.orderId), String.valueOf(item.productId)});
    }

    public void updateOrderItems(List<OrderItem> items) {
        for (OrderItem item : items) {
            updateOrderItem(item);
        }
    }

    /**
     * Deletes by the same order and product pair.
     */
    public void deleteOrderItem(OrderItem item) {
        getWritableDatabase().delete(OrderItem.TABLE_NAME, OrderItem.ORDER_ITEM_SELECTION, new String[]{String.valueOf(item.orderId), String.valueOf(item.productId)});
    }

    public void deleteOrderItems(List<OrderItem> items) {
        for (OrderItem item : items) {
            deleteOrderItem(item);
        }
    }

    /**
     * History rows are unique per order and status: a new pair is inserted, an existing pair is
     * updated.
     */
    public void saveOrderHistory(History item) {
        if (item != null) {
            History orderHistoryItem = getOrderHistoryItem(item.orderId, item.statusId);
            if (orderHistoryItem == null) {
                getWritableDatabase().insertWithOnConflict("order_history", null, item.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            } else {
                updateOrderHistoryItem(item);
            }
        }
    }

    public void saveOrderHistoryItems(List<History> items) {
        if (items != null) {
            for (History item : items) {
                saveOrderHistory(item);
            }
        }
    }

    /**
     * Null when the order has no row for that status.
     */
    public History getOrderHistoryItem(long orderId, long statusId) {
        History orderHistoryItem = null;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, "order_history", null, "order_history.order_id=? AND order_history.status_id=?", new String[]{String.valueOf(orderId), String.valueOf(statusId)}, null, null, null, null);
            if (cursor.moveToNext()) {
                orderHistoryItem = new History(cursor);
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return orderHistoryItem;
    }

    /**
     * All history rows of one order, in no particular order.
     */
    public List<History> getOrderHistoryItems(long orderId) {
        List<History> list = null;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, "order_history", null, ORDER_HISTORY_ITEMS_SELECTION, new String[]{String.valueOf(orderId)}, null, null, null, null);
            list = new ArrayList<History>();
            while (cursor != null && cursor.moveToNext()) {
                list.add(new History(cursor));
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return list;
    }

    /**
     * Updates the row matching the item's order and status.
     */
    public void updateOrderHistoryItem(History item) {
        getWritableDatabase().update("order_history", item.toContentValues(), "order_history.order_id=? AND order_history.status_id=?", new String[]{String.valueOf(item.orderId), String.valueOf(item.statusId)});
    }

    public void updateOrderHistoryItems(List<History> items) {
        for (History item : items) {
            updateOrderHistoryItem(item);
        }
    }

    /**
     * Deletes by order id and status id.
     */
    public void deleteOrderHistoryItem(History item) {
        getWritableDatabase().delete("order_history", "order_history.order_id=? AND order_history.status_id=?", new String[]{String.valueOf(item.orderId), String.valueOf(item.statusId)});
    }

    public void deleteOrderHistoryItems(List<History> items) {
        for (History item : items) {
            deleteOrderHistoryItem(item);
        }
    }

    /**
     * Runs only when no database file exists. Each table is dropped before it is created, which is
     * harmless on a new file. The article like table and the three order tables are only created,
     * never dropped here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Product.getDropSql());
        db.execSQL(Product.getCreateSql());

        db.execSQL(Category.getDropSql());
        db.execSQL(Category.getCreateSql());

        db.execSQL(TableCategoryToCategory.getDropSql());
        db.execSQL(TableCategoryToCategory.getCreateSql());

        db.execSQL(TableCategoryToProduct.getDropSql());
        db.execSQL(TableCategoryToProduct.getCreateSql());

        db.execSQL(TableCategoryToState.getDropSql());
        db.execSQL(TableCategoryToState.getCreateSql());

        db.execSQL(TableFavourite.getDropSql());
        db.execSQL(TableFavourite.getCreateSql());

        db.execSQL(Promo.getDropSql());
        db.execSQL(Promo.getCreateSql());

        db.execSQL(TableCategoryToPromo.getDropSql());
        db.execSQL(TableCategoryToPromo.getCreateSql());

        db.execSQL(TableProductToPromo.getDropSql());
        db.execSQL(TableProductToPromo.getCreateSql());

        db.execSQL(Specification.getDropSql());
        db.execSQL(Specification.getCreateSql());

        db.execSQL(Features.getDropSql());
        db.execSQL(Features.getCreateSql());

        db.execSQL(Media.getDropSql());
        db.execSQL(Media.getCreateSql());

        db.execSQL(TableCompare.getDropSql());
        db.execSQL(TableCompare.getCreateSql());

        db.execSQL(TableLastModify.getDropSql());
        db.execSQL(TableLastModify.getCreateSql());

        db.execSQL(TableProductToProduct.getDropSql());
        db.execSQL(TableProductToProduct.getCreateSql());

        db.execSQL(TableLoadCategories.getDropSql());
        db.execSQL(TableLoadCategories.getCreateSql());

        db.execSQL(Theme.getDropSql());
        db.execSQL(Theme.getCreateSql());

        db.execSQL(Content.getDropSql());
        db.execSQL(Content.getCreateSql());

        db.execSQL(News.getDropSql());
        db.execSQL(News.getCreateSql());

        db.execSQL(Filter.getDropSql());
        db.execSQL(Filter.getCreateSql());

        db.execSQL(ViewSpec.getDropSql());
        db.execSQL(ViewSpec.getCreateSql());

        db.execSQL(Market.getDropSql());
        db.execSQL(Market.getCreateSql());

        db.execSQL(NewsBadge.getDropSql());
        db.execSQL(NewsBadge.getCreateSql());

        db.execSQL(TableStatUrl.getDropSql());
        db.execSQL(TableStatUrl.getCreateSql());

        db.execSQL(FilterGroup.getDropSql());
        db.execSQL(FilterGroup.getCreateSql());

        db.execSQL(Prices.getDropSql());
        db.execSQL(Prices.getCreateSql());

        db.execSQL(Value.getDropSql());
        db.execSQL(Value.getCreateSql());

        db.execSQL(Badge.getDropSql());
        db.execSQL(Badge.getCreateSql());

        db.execSQL(Color.getDropSql());
        db.execSQL(Color.getCreateSql());

        db.execSQL(TableProductToProductBundle.getDropSql());
        db.execSQL(TableProductToProductBundle.getCreateSql());

        db.execSQL(TableFilter.getDropSql());
        db.execSQL(TableFilter.getCreateSql());

        db.execSQL(City.getDropSql());
        db.execSQL(City.getCreateSql());

        db.execSQL(User.getDropSql());
        db.execSQL(User.getCreateSql());

        db.execSQL(SfArticle.getDropSql());
        db.execSQL(SfArticle.getCreateSql());

        db.execSQL(SfArticleCategory.getDropSql());
        db.execSQL(SfArticleCategory.getCreateSql());

        db.execSQL(SfArticleTag.getDropSql());
        db.execSQL(SfArticleTag.getCreateSql());

        db.execSQL(TableSfArticleTagToArticle.getDropSql());
        db.execSQL(TableSfArticleTagToArticle.getCreateSql());

        db.execSQL(SfArticlePromo.getDropSql());
        db.execSQL(SfArticlePromo.getCreateSql());

        db.execSQL(TableSfArticleFavourite.getDropSql());
        db.execSQL(TableSfArticleFavourite.getCreateSql());

        db.execSQL(TableProductToSfArticle.getDropSql());
        db.execSQL(TableProductToSfArticle.getCreateSql());

        db.execSQL(TableOfferToProduct.getDropSql());
        db.execSQL(TableOfferToProduct.getCreateSql());

        db.execSQL(TableSfArticleLike.getCreateSql());

        db.execSQL(BundledProduct.getDropSql());
        db.execSQL(BundledProduct.getCreateSql());

        // Order, order item and history tables are created last; onUpgrade rebuilds them together
        // in the step for versions below 30.
        db.execSQL(Order.getCreateSql());
        db.execSQL(OrderItem.getCreateSql());
        db.execSQL(History.getCreateSql());
    }

    /**
     * Steps are cumulative: a database at version 20 runs every block from "< 21" to "< 33" in
     * turn. Most steps drop and recreate tables, which discards their rows, so that data has to be
     * stored again afterwards.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 4) {
            // Adds the read flag that getBadges(boolean, boolean) filters on.
            db.execSQL("ALTER TABLE badge ADD IS_READ INTEGER");
        }
        if (oldVersion < 8) {
            db.execSQL(TableCategoryToProduct.getDropSql());
            db.execSQL(TableCategoryToProduct.getCreateSql());
        }
        if (oldVersion < 9) {
            db.execSQL(Product.getDropSql());
            db.execSQL(Product.getCreateSql());
        }
        // Badges are read before the table is rebuilt, then reinserted inside one transaction with
        // setIsRead(true), so every badge existing before this version counts as read.
        // getBadges(db) is used because the helper's getters cannot run during an upgrade.
        if (oldVersion < 10) {
            try {
                NewsBadge[] badges = getBadges(db);
                db.beginTransaction();
                db.execSQL(NewsBadge.getDropSql());
                db.execSQL(NewsBadge.getCreateSql());
                for (int i = 0; i < badges.length; i++) {
                    badges[i].setIsRead(true);
                    db.insert("badge", null, badges[i].toContentValues());
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 12) {
            db.execSQL(Badge.getDropSql());
            db.execSQL(Badge.getCreateSql());
        }
        if (oldVersion < 13) {
            db.execSQL(Category.getDropSql());
            db.execSQL(Category.getCreateSql());
            db.execSQL(TableFilter.getDropSql());
            db.execSQL(TableFilter.getCreateSql());
            db.execSQL(City.getDropSql());
            db.execSQL(City.getCreateSql());
            db.execSQL(User.getDropSql());
            db.execSQL(User.getCreateSql());
            db.execSQL(Product.getDropSql());
            db.execSQL(Product.getCreateSql());
        }
        // News and offers are read on the upgrade handle and reinserted after the table is
        // rebuilt, with their array index passed as before; filter, price, value and article
        // tables are recreated empty.
        if (oldVersion < 14) {
            News[] news = getNews(db, true);
            News[] offer = getNews(db, false);
            db.execSQL(News.getDropSql());
            db.execSQL(News.getCreateSql());
            for (int i = 0; i < news.length; i++) {
                db.insert("news", null, news[i].toContentValues(true, i));
            }
            for (int i = 0; i < offer.length; i++) {
                db.insert("news", null, offer[i].toContentValues(false, i));
            }
            db.execSQL(Prices.getDropSql());
            db.execSQL(Prices.getCreateSql());
            db.execSQL(FilterGroup.getDropSql());
            db.execSQL(FilterGroup.getCreateSql());
            db.execSQL(Value.getDropSql());
            db.execSQL(Value.getCreateSql());
            db.execSQL(Filter.getDropSql());
            db.execSQL(Filter.getCreateSql());

            db.execSQL(SfArticle.getDropSql());
            db.execSQL(SfArticle.getCreateSql());
            db.execSQL(SfArticleCategory.getDropSql());
            db.execSQL(SfArticleCategory.getCreateSql());
            db.execSQL(SfArticleTag.getDropSql());
            db.execSQL(SfArticleTag.getCreateSql());
            db.execSQL(TableSfArticleTagToArticle.getDropSql());
            db.execSQL(TableSfArticleTagToArticle.getCreateSql());
            db.execSQL(SfArticlePromo.getDropSql());
            db.execSQL(SfArticlePromo.getCreateSql());
            db.execSQL(TableSfArticleFavourite.getDropSql());
            db.execSQL(TableSfArticleFavourite.getCreateSql());
            db.execSQL(TableProductToSfArticle.getDropSql());
            db.execSQL(TableProductToSfArticle.getCreateSql());
        }
        // After the product table is rebuilt, the link and per-product tables are emptied too, so
        // they hold no rows referring to products that are gone.
        if (oldVersion < 15) {
            db.execSQL(Product.getDropSql());
            db.execSQL(Product.getCreateSql());

            String DELETE_SQL = "DELETE FROM category_to_product";
            db.execSQL(DELETE_SQL);

            DELETE_SQL = "DELETE FROM product_to_promo";
            db.execSQL(DELETE_SQL);

            DELETE_SQL = "DELETE FROM specifications";
            db.execSQL(DELETE_SQL);

            DELETE_SQL = "DELETE FROM features";
            db.execSQL(DELETE_SQL);

            DELETE_SQL = "DELETE FROM media";
            db.execSQL(DELETE_SQL);

            DELETE_SQL = "DELETE FROM product_to_product";
            db.execSQL(DELETE_SQL);

            db.execSQL(TableProductToSfArticle.getDropSql());
            db.execSQL(TableProductToSfArticle.getCreateSql());
        }

        if (oldVersion < 16) {
            db.execSQL(TableCategoryToState.getDropSql());
            db.execSQL(TableCategoryToState.getCreateSql());
        }

        // The ALTER statements go through execSQLSkipOnDuplicate, so a column already present does
        // not stop the upgrade; the other steps here rebuild tables or empty them.
        if (oldVersion < 18) {
            execSQLSkipOnDuplicate(db, "ALTER TABLE table_user ADD subscribed_on_price INTEGER DEFAULT 0");
            execSQLSkipOnDuplicate(db, "ALTER TABLE table_user ADD is_admin INTEGER DEFAULT 0");
            execSQLSkipOnDuplicate(db, "ALTER TABLE category ADD icon TEXT DEFAULT 0");
            execSQLSkipOnDuplicate(db, "ALTER TABLE spec_values ADD value_is_active INTEGER DEFAULT 0");
            execSQLSkipOnDuplicate(db, "ALTER TABLE articles ADD likes INTEGER DEFAULT 0;");
            execSQLSkipOnDuplicate(db, "ALTER TABLE articles ADD related_id INTEGER DEFAULT 0;");
            execSQLSkipOnDuplicate(db, "ALTER TABLE articles ADD related_title TEXT;");

            db.execSQL(TableSfArticleLike.getDropSql());
            db.execSQL(TableSfArticleLike.getCreateSql());

            db.execSQL(Product.getDropSql());
            db.execSQL(Product.getCreateSql());
            String DELETE_SQL = "DELETE FROM category_to_product";
            db.execSQL(DELETE_SQL);
            DELETE_SQL = "DELETE FROM product_to_promo";
            db.execSQL(DELETE_SQL);
            DELETE_SQL = "DELETE FROM specifications";
            db.execSQL(DELETE_SQL);
            DELETE_SQL = "DELETE FROM features";
            db.execSQL(DELETE_SQL);
            DELETE_SQL = "DELETE FROM media";
            db.execSQL(DELETE_SQL);
            DELETE_SQL = "DELETE FROM product_to_product";
            db.execSQL(DELETE_SQL);
            DELETE_SQL = "DELETE FROM product_to_article";
            db.execSQL(DELETE_SQL);

            db.execSQL(TableOfferToProduct.getDropSql());
            db.execSQL(TableOfferToProduct.getCreateSql());
        }

        if (oldVersion < 19) {
            db.execSQL(Product.getDropSql());
            db.execSQL(Product.getCreateSql());
        }

        if (oldVersion < 21) {
            db.execSQL(Product.getDropSql());
            db.execSQL(Product.getCreateSql());
        }
        if (oldVersion < 22) {
            db.execSQL(Product.getDropSql());
            db.execSQL(Product.getCreateSql());
        }
        if (oldVersion < 23) {
            db.execSQL(Product.getDropSql());
            db.execSQL(Product.getCreateSql());
            db.execSQL(Badge.getDropSql());
            db.execSQL(Badge.getCreateSql());
        }
        if (oldVersion < 24) {
            db.execSQL(Color.getDropSql());
            db.execSQL(Color.getCreateSql());
        }
        if (oldVersion < 25) {
            db.execSQL(Product.getDropSql());
            db.execSQL(Product.getCreateSql());
            db.execSQL(Color.getDropSql());
            db.execSQL(Color.getCreateSql());
            db.execSQL(TableProductToProduct.getDropSql());
            db.execSQL(TableProductToProduct.getCreateSql());
            db.execSQL(TableProductToProductBundle.getDropSql());
            db.execSQL(TableProductToProductBundle.getCreateSql());
            db.execSQL(BundledProduct.getDropSql());
            db.execSQL(BundledProduct.getCreateSql());
        }
        if (oldVersion < 27) {
            db.execSQL(Product.getDropSql());
            db.execSQL(Product.getCreateSql());
        }
        if (oldVersion < 28) {
            db.execSQL(BundledProduct.getDropSql());
            db.execSQL(BundledProduct.getCreateSql());
        }
        if (oldVersion < 29) {
            db.execSQL(Product.getDropSql());
            db.execSQL(Product.getCreateSql());
        }
        // Rebuilds the order, item and history tables together, so their rows are lost as one
        // unit.
        if (oldVersion < 30) {
            db.execSQL(Order.getDropSql());
            db.execSQL(Order.getCreateSql());
            db.execSQL(OrderItem.getDropSql());
            db.execSQL(OrderItem.getCreateSql());
            db.execSQL(History.getDropSql());
            db.execSQL(History.getCreateSql());
        }
        if (oldVersion < 32) {
            db.execSQL(Product.getDropSql());
            db.execSQL(Product.getCreateSql());

            db.execSQL(BundledProduct.getDropSql());
            db.execSQL(BundledProduct.getCreateSql());
        }
        // The final step rebuilds product, bundled product, promo and the per-product tables, plus
        // articles, view specs, markets and badges, all of which come back empty.
        if (oldVersion < 33) {
            db.execSQL(Product.getDropSql());
            db.execSQL(Product.getCreateSql());

            db.execSQL(BundledProduct.getDropSql());
            db.execSQL(BundledProduct.getCreateSql());

            db.execSQL(Promo.getDropSql());
            db.execSQL(Promo.getCreateSql());

            db.execSQL(Specification.getDropSql());
            db.execSQL(Specification.getCreateSql());

            db.execSQL(Features.getDropSql());
            db.execSQL(Features.getCreateSql());

            db.execSQL(Media.getDropSql());
            db.execSQL(Media.getCreateSql());

            db.execSQL(SfArticle.getDropSql());
            db.execSQL(SfArticle.getCreateSql());

            db.execSQL(ViewSpec.getDropSql());
            db.execSQL(ViewSpec.getCreateSql());

            db.execSQL(Market.getDropSql());
            db.execSQL(Market.getCreateSql());

            db.execSQL(Badge.getDropSql());
            db.execSQL(Badge.getCreateSql());
        }
    }
}
