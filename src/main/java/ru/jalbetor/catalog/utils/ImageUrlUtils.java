/*
 * Builds Pic image requests sized from the screen width, the device type and fixed dimensions, and
 * stages catalog data for a bulk save. Resource sizes are read once when the class loads. Each
 * createPic refreshes screenWidth through initScreenSize before Requester builds the URLs.
 * CatalogContainer groups features, media, promos and specifications by id, plus lists of image
 * paths. Its put methods either buffer into the container or, when it is null, write straight to
 * the database. save() writes every buffered row in one transaction, then downloads images into
 * ImageFileCache while reporting a percentage to CatalogLoaderListener.
 */
package ru.jalbetor.catalog.utils;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.androidbus.core.Bus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.CatalogLoader;
import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.model.Features;
import ru.jalbetor.catalog.model.Media;
import ru.jalbetor.catalog.model.Promo;
import ru.jalbetor.catalog.model.Specification;
import ru.jalbetor.catalog.server.Requester;
import ru.jalbetor.catalog.wigets.image.ImageFileCache;
import ru.jalbetor.catalog.wigets.image.Pic;

public class ImageUrlUtils {

    /**
     * These ratios turn a requested width into a height: height = width * ratio.
     */
    public static final float PROMO_RATIO = 0.558f;
    public static final float IMAGE_CARD_RATIO = 0.646875f;
    /**
     * Read from a float resource during class loading, before the static block runs.
     */
    public static final float FEATURE_RATION = getFeatureRation();
    /**
     * Chosen once at class load, depending on whether the device is a tablet.
     */
    public static final float GALLERY_RATIO = Utils.isTablet() ? 0.7320754717f : 0.8611111f;

    /**
     * Stays -1 until initScreenSize copies the width from DisplayUtils.
     */
    private static int screenWidth = -1;
    private static int COMPARE_IMAGE_SIZE;
    private static int SEARCH_IMAGE_SIZE;
    private static int TABLET_GALLERY_WIDTH;
    private static int TABLET_GALLERY_SMALL_WIDTH;
    private static int TABLET_GALLERY_SMALL_HEIGHT;

    private static BitmapFactory.Options sDefaultOptions;

    static {
        COMPARE_IMAGE_SIZE = Bus.getContext().getResources().getDimensionPixelSize(R.dimen.compare_header_image_size);
        SEARCH_IMAGE_SIZE = Bus.getContext().getResources().getDimensionPixelSize(R.dimen.search_image_size);
        TABLET_GALLERY_WIDTH = Bus.getContext().getResources().getDimensionPixelSize(R.dimen.gallery_table_width);
        
        TABLET_GALLERY_SMALL_WIDTH = Bus.getContext().getResources().getDimensionPixelSize(R.dimen.image_dots_width);
        TABLET_GALLERY_SMALL_HEIGHT = Bus.getContext().getResources().getDimensionPixelSize(R.dimen.image_dots_height);
        

        sDefaultOptions = new BitmapFactory.Options();
        sDefaultOptions.inDither = true;
        sDefaultOptions.inScaled = true;
        sDefaultOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        sDefaultOptions.inTargetDensity = Bus.getContext().getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Reads the width through DisplayUtils so this class and DisplayUtils agree on screen size.
     */
    public static void initScreenSize() {
        DisplayUtils displayUtils = DisplayUtils.getInstance();

        displayUtils.initScreenSize();
        ImageUrlUtils.screenWidth = displayUtils.screenWidth;
    }

    /**
     * Forwards to DisplayUtils but leaves screenWidth unchanged; the next createPic call picks up
     * the new width through initScreenSize.
     */
    public static void onSizeChanged() {
    	
    		DisplayUtils.getInstance().onSizeChanged();
    }
    
    private static float getFeatureRation(){
		TypedValue value = new TypedValue();
		// Resolves references, and getFloat requires the resource to hold a float value.
		Bus.getContext().getResources().getValue(R.dimen.feature_ratio, value, true);
		return value.getFloat();
	}

    /**
     * Fetches the main URL into ImageFileCache unless its cache key already exists. Failures are
     * logged and swallowed, so one bad image does not stop the loops in save.
     */
    private static void loadAndSaveImage(final Pic pic) {

        if (Pic.isEmpty(pic)) return;

        String url = pic.getMainUrl();

        final ImageFileCache instance = ImageFileCache.instance;
        boolean fileExistInCache = instance.isExist(pic.getCacheKeyMain());
        if (fileExistInCache) {
            L.e("file exist in cache " + url);
            return;
        }
        try {
            instance.saveToCache(pic.getCacheKeyMain(), pic.getMainUrl());
        } catch (Exception e) {
            L.e(e);
        }

        L.e("<> save image" + url);
    }

    /**
     * Returns null for an empty path; otherwise a Pic with a single URL resized to one dimension.
     */
    private static Pic createPic(final String path, final int resizeTo) {

        initScreenSize();

        return !TextUtils.isEmpty(path) ? new Pic(Requester.getBaseUrl(), new String[]{Requester.generateUrlForImage(path, resizeTo)}) : null;
    }

    /**
     * Thumbnail URL first, main URL second; only path is checked for emptiness, not pathMain.
     */
    private static Pic createPic(final String path, final int resizeToThumb, final String pathMain, final int resizeToMain) {

        initScreenSize();

        return !TextUtils.isEmpty(path) ? new Pic(Requester.getBaseUrl(), new String[]{Requester.generateUrlForImage(path, resizeToThumb), Requester.generateUrlForImage(pathMain, resizeToMain)}) : null;
    }

    public static Pic createPic(final String path, final int resizeToX, final int resizeToY) {

        initScreenSize();
        return !TextUtils.isEmpty(path) ? new Pic(Requester.getBaseUrl(), new String[]{Requester.generateUrlForImage(path, resizeToX, resizeToY)}) : null;
    }

    /**
     * Uses the host instead of the base URL and passes the path through without any resize.
     */
    public static Pic createMenuIconUrl(final String path) {

        return !TextUtils.isEmpty(path) ? new Pic(Requester.getHost(), true, new String[]{path}) : null;
    }
    
    public static Pic createProductCompareUrl(final String url) {
        // Thumbnail at the fixed compare size; main at a quarter of the width times the card
        // ratio, e.g. 1080 / 4 = 270, 270 * 0.646875 = 174.
        return createPic(url, COMPARE_IMAGE_SIZE, url, (int) ((screenWidth / 4) * IMAGE_CARD_RATIO));
    }

    public static Pic createCategoryUrl(final String url) {
        // Width 1080 gives 540 on a phone; a landscape tablet at 1280 gives 320.
        return createPic(url, screenWidth / ((Utils.isTablet() && Utils.isLand()) ? 4 : 2));
    }
    
    public static Pic createArticleCategoryRowUrl(final String url) {
        return createPic(url, screenWidth / ((Utils.isTablet() && Utils.isLand()) ? 8 : 4));
    }
    
    public static Pic createMarketUrl(final String url) {
    	// Fixed 400 whatever the screen size.
    	return createPic(url, 400);
    }
    
    public static Pic createPromoUrl(final String url) { 
    	// Sized from Utils.getDisplaySize instead of screenWidth: x = 1080 gives a height of 602
    	// (1080 * 0.558 = 602.64, truncated).
    	final Point size = Utils.getDisplaySize(); 
        return createPic(url, size.x, (int) (size.x * PROMO_RATIO));
    }
    
    public static Pic createArticlePromoUrl(final String url) {  

    	final Point size = Utils.getDisplaySize(); 
        return createPic(url, size.x, (int) (size.x * PROMO_RATIO));
    }

    public static Pic createProductFeatureUrl(final String url) {
        if(Utils.isTablet() && Utils.isLand()) {
            // Three fifths of the width, with integer math first: 1280 * 3 / 5 = 768, then 768 *
            // FEATURE_RATION for the height.
            return createPic(url, screenWidth * 3 / 5, (int) (screenWidth * 3 / 5 * FEATURE_RATION));
        }
        return createPic(url, screenWidth, (int) (screenWidth * FEATURE_RATION));
    }

    public static Pic createProductFeatureUrlWithoutResize(final String url) {
        // Only the height is derived from the screen; the width is passed to Requester as 0.
        return createPic(url, 0, (int) (screenWidth * FEATURE_RATION));
    }

    public static Pic createFeatureUrl(final String url){
        return createFeatureUrl(url, false);
    }

    public static Pic createFeatureUrl(final String url, final boolean isFullWidth) {
        if(Utils.isTablet() && Utils.isLand() && !isFullWidth) {
            // Half the width on a landscape tablet unless full width is asked for; the halving is
            // integer division before the float multiply.
            return createPic(url, screenWidth / 2, (int) (screenWidth / 2 * FEATURE_RATION));
        }
        return createPic(url, screenWidth, (int) (screenWidth * FEATURE_RATION));
    }
    
    public static Pic createGalleryUrl(final String url) {
        if(Utils.isTablet() && Utils.isLand()) {        	
        	 // Half minus a quarter of the width: 1280 gives 640 - 320 = 320, and 320 *
        	 // 0.7320754717 = 234 after truncation.
        	 return createPic(url, (screenWidth / 2) - (screenWidth / 4), (int) ((screenWidth / 2 - (screenWidth / 4)) * GALLERY_RATIO));
        	
        }
        return createPic(url, screenWidth, (int) (screenWidth * GALLERY_RATIO));
    }
    
    public static Pic createGalleryUrlSmall(final String url) {
        // Fixed dimensions from resources, independent of screen width.
        return createPic(url, TABLET_GALLERY_SMALL_WIDTH, TABLET_GALLERY_SMALL_HEIGHT);      
    }

    public static Pic createFullGalleryUrl(final String url) {
        // One and a half times the width, e.g. 1080 gives 1620, with the height from
        // GALLERY_RATIO.
        return createPic(url, (int)(screenWidth * 1.5f), (int) (screenWidth * 1.5f * GALLERY_RATIO));
    }

    public static Pic createSearchUrl(final String url) {
        return createPic(url, SEARCH_IMAGE_SIZE);
    }

    public static int getColumnsInMarketsCategory() {
        // Three columns on a landscape tablet, two everywhere else.
        return (Utils.isTablet() && Utils.isLand() ? 3 : 2);
    }

    /**
     * In this class, save() reports only through onCatalogLoad, passing a percentage from 0 to
     * 100.
     */
    public interface CatalogLoaderListener {

        void onStartLoad(CatalogLoader catalogLoader);

        void onCatalogLoad(int progress, CatalogLoader catalogLoader);

        void onEndLoad(CatalogLoader catalogLoader, boolean ok);
    }

    /**
     * Holds catalog rows per product or category id, in insertion order and with duplicates kept,
     * until save() writes them.
     */
    public static class CatalogContainer {

        /**
         * Checked before every row and every image in save(). Setting it during the database phase
         * returns before setTransactionSuccessful, so the finally block rolls all rows back.
         * Setting it during downloads keeps the committed rows and stops fetching.
         */
        public boolean cancel = false;
        private Map<Long, List<Features>> features = new HashMap<Long, List<Features>>();
        private Map<Long, List<Media>> medias = new HashMap<Long, List<Media>>();
        private Map<Long, List<Promo>> promosCat = new HashMap<Long, List<Promo>>();
        private Map<Long, List<Promo>> promosProd = new HashMap<Long, List<Promo>>();
        private Map<Long, List<Specification>> specifications = new HashMap<Long, List<Specification>>();
        private List<String> productImages = new ArrayList<String>();
        private List<String> categoryImages = new ArrayList<String>();

        /**
         * Multiplies before dividing so the integer percentage keeps its precision: 3 of 12 gives
         * 300 / 12 = 25, whereas 3 / 12 * 100 would give 0.
         */
        private static void sendToListener(final CatalogLoaderListener listener, final int progress, int allCount, final CatalogLoader catalogLoader) {
            // an empty container counts as fully loaded
            listener.onCatalogLoad(allCount > 0 ? progress * 100 / allCount : 100, catalogLoader);
        }
        
        //---------------- ДОБАВЛЕНИЕ ----
        
        public static void putCategoryImage(final CatalogContainer catalogContainer, final String productImage) {
            // With a null container the path is dropped, unlike the row put methods, which fall
            // back to a direct database write.
            if (catalogContainer != null) {
                catalogContainer.categoryImages.add(productImage);
            }
        }

        public static void putProductImage(final CatalogContainer catalogContainer, final String productImage) {
            if (catalogContainer != null) {
                catalogContainer.productImages.add(productImage);
            }
        }
        
        
        public static void putFeature(final Database database, final SQLiteDatabase sqliteDatabase,
                                      final CatalogContainer catalogContainer, final long productId,
                                      final Features feature) {
            // A null container means the row is written at once through sqliteDatabase, inside
            // whatever transaction the caller has open. Otherwise it is buffered under a list
            // created the first time productId is seen.
            if (catalogContainer != null) {
                List<Features> localFeatures = catalogContainer.features.get(productId);
                if (localFeatures == null) {
                    localFeatures = new ArrayList<Features>();
                    catalogContainer.features.put(productId, localFeatures);
                }
                localFeatures.add(feature);
            } else {
                saveFeature(database, sqliteDatabase, feature, productId);
            }
        }

        public static void putMedia(final Database database, final SQLiteDatabase sqliteDatabase,
                                    final CatalogContainer catalogContainer, final long productId,
                                    final Media media) {
            if (catalogContainer != null) {
                List<Media> localMedia = catalogContainer.medias.get(productId);
                if (localMedia == null) {
                    localMedia = new ArrayList<Media>();
                    catalogContainer.medias.put(productId, localMedia);
                }
                localMedia.add(media);
            } else {
                saveMedia(database, sqliteDatabase, media, productId);
            }
        }

        /**
         * The id is a category id; the direct path links category and promo, then saves the promo.
         */
        public static void putPromosCat(final Database database, final SQLiteDatabase sqliteDatabase,
                                        final CatalogContainer catalogContainer, final long id,
                                        final Promo promo) {
            if (catalogContainer != null) {
                List<Promo> localPromos = catalogContainer.promosCat.get(id);
                if (localPromos == null) {
                    localPromos = new ArrayList<Promo>();
                    catalogContainer.promosCat.put(id, localPromos);
                }
                localPromos.add(promo);
            } else {
                savePromo(database, sqliteDatabase, id, promo, true);
            }
        }

        /**
         * Same as putPromosCat, but the id is a product id, so the link is saved as
         * product-to-promo.
         */
        public static void putPromosProd(final Database database, final SQLiteDatabase sqliteDatabase,
                                         final CatalogContainer catalogContainer, final long id,
                                         final Promo promo) {
            if (catalogContainer != null) {
                List<Promo> localPromos = catalogContainer.promosProd.get(id);
                if (localPromos == null) {
                    localPromos = new ArrayList<Promo>();
                    catalogContainer.promosProd.put(id, localPromos);
                }
                localPromos.add(promo);
            } else {
                savePromo(database, sqliteDatabase, id, promo, false);
            }
        }

        public static void putSpecification(final Database database, final SQLiteDatabase sqliteDatabase,
                                            final CatalogContainer catalogContainer, final long productId,
                                            final Specification specification) {
            if (catalogContainer != null) {
                List<Specification> localSpecifications = catalogContainer.specifications.get(productId);
                if (localSpecifications == null) {
                    localSpecifications = new ArrayList<Specification>();
                    catalogContainer.specifications.put(productId, localSpecifications);
                }
                localSpecifications.add(specification);
            } else {
                saveSpecification(database, sqliteDatabase, specification, productId);
            }
        }

        //---------------- ДОБАВЛЕНИЕ ----

        //---------------- СОХРАНЕНИЕ ----

        private static void savePromo(final Database database, final SQLiteDatabase sqliteDatabase,
                                      final long id, final Promo promo, boolean isCat) {


            if (isCat) {
                // The link row is written before the promo itself, so a promo buffered under
                // several ids is saved once per link.
                database.saveCategoryToPromo(sqliteDatabase, id, promo.id);
            } else {
                database.saveProductToPromo(sqliteDatabase, id, promo.id);
            }

            database.savePromo(sqliteDatabase, promo);
        }

        private static void saveFeature(final Database database, final SQLiteDatabase sqliteDatabase,
                                        final Features feature, final long productId) {
            database.saveFeature(sqliteDatabase, feature, productId);
        }

        private static void saveMedia(final Database database, final SQLiteDatabase sqliteDatabase,
                                      final Media media, final long productId) {
            database.saveMedia(sqliteDatabase, media, productId);
        }

        public static void saveSpecification(final Database database, final SQLiteDatabase sqliteDatabase,
                                             final Specification specification, final long productId) {
            database.saveSpecification(sqliteDatabase, specification, productId);
        }

        /**
         * Example count: 2 product images, 1 category image, 3 features, 2 media and 1 category
         * promo make 3 + 3 + 2 + 1 = 9 steps. The download loops then advance once per item, so
         * the last report is 9 of 9, or 100.
         */
        public void save(final CatalogLoaderListener listener, final CatalogLoader catalogLoader) {

            // Progress counts every image path plus one step per saved feature, media and category
            // promo row: the rows whose images are fetched below.
            int allImageCount = productImages.size() + categoryImages.size();

            final Database database = Database.getInst();

            final SQLiteDatabase sqliteDatabase = database.getWritableDatabase();

            // Every buffered row commits together or not at all.
            sqliteDatabase.beginTransaction();

            try {

                //All data save into database
                {

                    //features
                    Set<Map.Entry<Long, List<Features>>> entrySet = this.features.entrySet();
                    for (Map.Entry<Long, List<Features>> entry : entrySet) {
                        List<Features> value = entry.getValue();
                        for (Features feature : value) {
                            // A return here skips setTransactionSuccessful, so endTransaction
                            // discards the rows already written.
                            if (cancel) return;
                            allImageCount++;
                            saveFeature(database, sqliteDatabase, feature, entry.getKey());
                        }
                    }

                    //medias
                    Set<Map.Entry<Long, List<Media>>> entries = this.medias.entrySet();
                    for (Map.Entry<Long, List<Media>> entry : entries) {
                        final List<Media> value = entry.getValue();
                        for (Media media : value) {
                            if (cancel) return;
                            allImageCount++;
                            saveMedia(database, sqliteDatabase, media, entry.getKey());
                        }
                    }

                    //promosCat
                    Set<Map.Entry<Long, List<Promo>>> entries1 = this.promosCat.entrySet();
                    for (Map.Entry<Long, List<Promo>> entry : entries1) {
                        List<Promo> value = entry.getValue();
                        for (Promo promo : value) {
                            if (cancel) return;
                            allImageCount++;
                            savePromo(database, sqliteDatabase, entry.getKey(), promo, true);
                        }
                    }

                    //promosProd
                    Set<Map.Entry<Long, List<Promo>>> entries2 = this.promosProd.entrySet();
                    for (Map.Entry<Long, List<Promo>> entry : entries2) {
                        List<Promo> value = entry.getValue();
                        for (Promo promo : value) {
                            if (cancel) return;
                            // Product promos and specifications add no progress steps because
                            // nothing is downloaded for them later.
                            savePromo(database, sqliteDatabase, entry.getKey(), promo, false);
                        }
                    }

                    //specifications
                    Set<Map.Entry<Long, List<Specification>>> entries3 = this.specifications.entrySet();
                    for (Map.Entry<Long, List<Specification>> entry : entries3) {
                        List<Specification> value = entry.getValue();
                        for (Specification specification : value) {
                            if (cancel) return;
                            saveSpecification(database, sqliteDatabase, specification, entry.getKey());
                        }
                    }
                }

                sqliteDatabase.setTransactionSuccessful();
            } catch (Exception ex) {
                // An error is logged and passed on to the caller; endTransaction then rolls back
                // all rows and the image downloads below do not run.
                L.e(ex);
                throw new RuntimeException(ex);
            } finally {
                // Runs on success, on cancel and on exception, so the transaction is never left
                // open.
                sqliteDatabase.endTransaction();
            }
            int totalImageCounter = 0;
            // The first 0% report comes after the commit and before any download starts.
            sendToListener(listener, totalImageCounter, allImageCount, catalogLoader);

            //All files save into FS
            {

                //product images
                {
                    for (String prodImage : productImages) {
                        if (cancel) return;
                        loadAndSaveImage(ImageUrlUtils.createCategoryUrl(prodImage));
                        totalImageCounter++;
                        sendToListener(listener, totalImageCounter, allImageCount, catalogLoader);
                    }
                }

                //categories images
                {
                    for (String prodImage : categoryImages) {
                        if (cancel) return;
                        loadAndSaveImage(ImageUrlUtils.createCategoryUrl(prodImage));
                        totalImageCounter++;
                        sendToListener(listener, totalImageCounter, allImageCount, catalogLoader);
                    }
                }

                //features
                {
                    Set<Map.Entry<Long, List<Features>>> entrySet = this.features.entrySet();
                    for (Map.Entry<Long, List<Features>> entry : entrySet) {
                        List<Features> value = entry.getValue();
                        for (Features feature : value) {
                            if (cancel) return;
                            // Uses the default, non full-width feature sizing.
                            loadAndSaveImage(ImageUrlUtils.createFeatureUrl(feature.getMediaUrl()));
                            totalImageCounter++;
                            sendToListener(listener, totalImageCounter, allImageCount, catalogLoader);
                        }
                    }
                }

                //medias
                {
                    Set<Map.Entry<Long, List<Media>>> entries = this.medias.entrySet();
                    for (Map.Entry<Long, List<Media>> entry : entries) {
                        final List<Media> value = entry.getValue();
                        for (Media media : value) {
                            if (cancel) return;
                            // Each media item fetches both the large and the small gallery size
                            // but counts as one progress step.
                            loadAndSaveImage(ImageUrlUtils.createGalleryUrl(media.url));
                            loadAndSaveImage(ImageUrlUtils.createGalleryUrlSmall(media.url));
                            totalImageCounter++;
                            sendToListener(listener, totalImageCounter, allImageCount, catalogLoader);
                        }
                    }
                }

                //promosCat
                {
                    Set<Map.Entry<Long, List<Promo>>> entries = this.promosCat.entrySet();
                    for (Map.Entry<Long, List<Promo>> entry : entries) {
                        final List<Promo> value = entry.getValue();
                        for (final Promo promo : value) {
                            if (cancel) return;
                            // The promo image is sized from the display width and PROMO_RATIO, as
                            // in createPromoUrl.
                            loadAndSaveImage(ImageUrlUtils.createPromoUrl(promo.image));
                            totalImageCounter++;
                            sendToListener(listener, totalImageCounter, allImageCount, catalogLoader);
                        }
                    }
                }
            }
        }
    }
}
