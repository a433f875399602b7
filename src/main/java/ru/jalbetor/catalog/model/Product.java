/*
 * Represents one catalog product and moves it between three forms. These are server JSON (through
 * JSON_CREATOR or the JSONObject constructor, with Gson names on the fields), rows of the local
 * SQLite "product" table (getCreateSql, toContentValues, the Cursor constructors) and Android
 * Parcels. Constructors also use the Database singleton: favourites are looked up in its cache,
 * and colors and bundled products are read or saved as a side effect. Rows read back carry only
 * flat columns, so loadFullInfo, loadShortInfo or loadSubInfoForCompare fill the child arrays
 * afterwards. saveToDb writes the product and its children, and isShort plus the container
 * argument decide whether old child rows are wiped first.
 */
package ru.jalbetor.catalog.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.database.Table;
import ru.jalbetor.catalog.model.sfiles.SfArticle;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.utils.JSONUtils;
import ru.jalbetor.catalog.utils.JsonCreator;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.utils.Utils;

//класс описывает продукт
public class Product implements CardItem, Parcelable
{
    /**
     * Stays -1 unless read from the "parent_product_id" column or a Parcel, or set through
     * setParentProductId; the JSON constructor leaves it at -1.
     */
    protected long parentProductId = -1L;
    /**
     * The JSON constructor sets it to the product's own id; it is stored in "selected_product_id"
     * and changed later only through setSelectedProductId.
     */
    protected long selectedProductId;
    @SerializedName("required")
    protected boolean isRequired;

    @SerializedName("id")
    public final long         id;
    @SerializedName("model_code")
    public final String       modelCode;          //код модели
    @SerializedName("model_name")
    public final String       modelName;         //короткое название модели
    @SerializedName("display_name")
    public final String       displayName;     //полное название модели
    @SerializedName("product_description")
    public final String       productDescription; //описание продукта
    @SerializedName("key_words")
    public final String       keyWords;             //ключевые слова
    @SerializedName("rating")
    public final double       rating;                 //рейтинг
    @SerializedName("category_ids")
    public final String[]     categoryIds;    //id категорий, к которым относится
    @SerializedName("main_category_id")
    public final long         mainCategoryId;   //id главной категории
    /**
     * Not filled from JSON; only the Cursor constructor reads it and toContentValues writes it
     * back, so a product built from JSON stores null here unless a caller sets it.
     */
    public String mainCategoryName;
    @SerializedName("main_image")
    public final String       mainImage;         //главная картинка
    @SerializedName("spec_image")
    public String specImage;
    @SerializedName("is_new")
    public final boolean      isNew;             //новинка или нет
    @SerializedName("is_promotion")
    public final boolean      isPromotion;   //акция или нет
    public boolean      isOrder;
    @SerializedName("in_stock")
    public boolean      inStock;
    /**
     * Ordering value: the list position given to the JSON constructor, or the "_position" or
     * "server_position" column when read from a row; it is always saved under "server_position".
     */
    public int       position_value;
    @SerializedName("price")
    public String price;
    @SerializedName("pricePartner")
    public String pricePartner;
    public boolean      isPreOrder;
    @SerializedName("usp")
    public final String[]   usp;
    @SerializedName("bundledPrice")
    public float bundledPrice;
    @SerializedName("bundledProducts")
    public Product[] bundledProducts; //список сопутствующих товаров
    @SerializedName("badges")
    public Badge[] badges;          //плашки для продуктов
    @SerializedName("category")
    public Category category;
    @SerializedName("related_products")
    public Product[] relatedProducts;
    @SerializedName("related_articles")
    public SfArticle[] relatedArticles;
    @SerializedName("gallery")
    public Media[] gallery;    //полная галерея продукта
    @SerializedName("view_spec")
    public ViewSpec[] viewSpecs;
    /**
     * Gson maps this array from the "productColors" key; the JSON constructor reads the same key
     * by hand and also saves the colors.
     */
    @Expose
    @SerializedName("productColors")
    public Color[] colors;
    /**
     * Has no Gson name, so Gson would use the field name; the JSON constructor reads the "markets"
     * key explicitly.
     */
    public Market[] markets;
    @SerializedName("promo")
    public Promo[] promos;
    @SerializedName("features")
    public Features[] features;
    /**
     * Specification blocks as Gson delivers them; getSpecifications flattens them into
     * specificationsLocal on first use.
     */
    @SerializedName("specifications")
    private SpecificationsBlock[] sp;
    /**
     * Flat specification list, filled by the JSON or field constructor or from the database,
     * otherwise built lazily from sp.
     */
    private Specification[] specificationsLocal;
    /**
     * Every constructor except the Parcel one looks this up in the favourite cache by id.
     */
    public boolean isInFavourite;
    /**
     * Always false; toContentValues writes a constant 0 to "is_in_cart" and does not read this
     * field.
     */
    public final boolean isInCart = false;
    @SerializedName("url")
    public String url;
    /**
     * No constructor sets it; only callers change it, and inCompare reports it.
     */
    public boolean isCompare = false;

    //создаёт новый продукт из JSONObject
    public static final JsonCreator<Product> JSON_CREATOR = new JsonCreator<Product>()
    {
        // Passes the array position through, so it becomes position_value and later the
        // server_position column.
        @Override
        public Product createFromJson(JSONObject json, int position)
        {
            Log.d("TEST_CREATE", json.toString());
            return new Product(json,position);
        }

        @Override
        public Product[] newArray(int size)
        {
            return new Product[size];
        }
    };

    //продукт из отдельных полей
    public Product(long id, String modelCode, String modelName, String displayName, String productDescription, String keyWords,
                   double rating, String[] categoryIds, long mainCategoryId, Media[] gallery, String mainImage, Promo[] promos,
                   Features[] features, Specification[] specificationsLocal, String[] usp, boolean isNew, boolean isPromotion, boolean isOrder,
                   boolean inStock, boolean isPreOrder,
                   String url, Color[] colors)
    {
        Log.d("TEST_CREATE", "inAnother");
        this.id = id;
        this.modelCode = modelCode;
        this.modelName = modelName;
        this.displayName = displayName;
        this.productDescription = productDescription;
        this.keyWords = keyWords;
        this.rating = rating;
        this.categoryIds = categoryIds;
        this.mainCategoryId = mainCategoryId;
        this.gallery = gallery;
        this.mainImage = mainImage;
        this.promos = promos;
        this.features = features;
        this.specificationsLocal = specificationsLocal;
        this.isNew = isNew;
        this.isPromotion = isPromotion;
        this.isOrder = isOrder;
        this.inStock = inStock;
        this.isPreOrder = isPreOrder;

        // Favourite state is not a parameter; it comes from the database's favourite cache, so
        // that cache must be usable before construction. Bundled, related and category fields stay
        // null here.
        this.isInFavourite = Database.getInst().getFavouriteCache().contains(id);
        this.usp = usp;
        this.url = url;
        this.colors = colors;
    }

    //продукт из БД
    public Product(Cursor cursor){this(cursor, false);}

    /**
     * Reads, by name, every column that toContentValues writes, so each must be present in the
     * cursor. When isSortByPos is true, the cursor must also carry a "_position" column.
     * getCreateSql does not define that column, so the query has to supply it.
     */
    public Product(Cursor cursor, boolean isSortByPos)
    {
        Log.d("TEST_CREATE", "inCursor");
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        modelCode = cursor.getString(cursor.getColumnIndex("model_code"));
        modelName = cursor.getString(cursor.getColumnIndex("model_name"));
        displayName = cursor.getString(cursor.getColumnIndex("display_name"));
        productDescription = cursor.getString(cursor.getColumnIndex("description"));
        keyWords = cursor.getString(cursor.getColumnIndex("key_words"));
        rating = cursor.getDouble(cursor.getColumnIndex("rating"));
        // Category ids are not stored in the table, so products read from rows always have null
        // here; the main category id and name come from their own columns.
        categoryIds = null;
        mainCategoryId = cursor.getLong(cursor.getColumnIndex("main_category_id"));
        mainCategoryName = cursor.getString(cursor.getColumnIndex("main_category_name"));
        mainImage = cursor.getString(cursor.getColumnIndex("main_image"));
        specImage = cursor.getString(cursor.getColumnIndex("spec_image"));
        isNew = cursor.getInt(cursor.getColumnIndex("is_new")) != 0;
        isPromotion = cursor.getInt(cursor.getColumnIndex("is_promotion")) != 0;
        isOrder = cursor.getInt(cursor.getColumnIndex("is_order")) != 0;
        inStock = cursor.getInt(cursor.getColumnIndex("in_stock")) != 0;
        isPreOrder = cursor.getInt(cursor.getColumnIndex("is_pre_order")) != 0;
        this.isInFavourite = Database.getInst().getFavouriteCache().contains(id);
        parentProductId = cursor.getLong(cursor.getColumnIndex("parent_product_id"));
        bundledPrice = cursor.getFloat(cursor.getColumnIndex("bundled_price"));
        // Colors and bundled products live in other tables and are fetched per row through the
        // singleton, adding queries for each product read.
        colors = Database.getInst().getColors(id);
        if (isSortByPos)
        {
            position_value = cursor.getInt(cursor.getColumnIndex("_position"));
        }else {
            position_value = cursor.getInt(cursor.getColumnIndex("server_position"));
        }
        price = cursor.getString(cursor.getColumnIndex("price"));
        pricePartner = cursor.getString(cursor.getColumnIndex("pricePartner"));
        isRequired = cursor.getInt(cursor.getColumnIndex("required")) != 0;

        // "usp" is stored as JSON array text. Starting with an empty array and assigning in
        // finally keeps the field set even when parsing fails: text holding two strings gives two
        // entries, malformed text gives zero.
        String[] uspArr = new String[0];
        try {
            String usp_js_str = cursor.getString(cursor.getColumnIndex("usp"));
            JSONArray usp_js = new JSONArray(usp_js_str);
            uspArr = new String[usp_js.length()];
            for (int i=0; i<uspArr.length; i++)
            {
                uspArr[i] = usp_js.getString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finally {
            usp=uspArr;
        }
        selectedProductId = cursor.getLong(cursor.getColumnIndex("selected_product_id"));
        bundledProducts = Database.getInst().getProductBundledProducts(id);
        url = cursor.getString(cursor.getColumnIndex("url"));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change on one side must be
     * mirrored on the other or every later value shifts. Promos, features, specifications, related
     * items, markets, view specs, category, mainCategoryName, specImage and position_value are not
     * carried, and isInFavourite stays false.
     */
    protected Product(Parcel in)
    {
        Log.d("TEST_CREATE", "inParcel");
        id = in.readLong();
        modelCode = in.readString();
        modelName = in.readString();
        productDescription = in.readString();
        keyWords = in.readString();
        rating = in.readDouble();
        categoryIds = in.createStringArray();
        mainCategoryId = in.readLong();
        mainImage = in.readString();
        isNew = in.readByte() != 0;
        isPromotion = in.readByte() != 0;
        usp = in.createStringArray();
        displayName = in.readString();
        gallery = in.createTypedArray(Media.CREATOR);
        colors = in.createTypedArray(Color.CREATOR);
        price = in.readString();
        pricePartner = in.readString();
        badges = in.createTypedArray(Badge.CREATOR);
        isOrder = in.readByte() != 0;
        inStock = in.readByte() != 0;
        isPreOrder = in.readByte() != 0;
        bundledPrice = in.readFloat();
        isRequired = in.readByte() != 0;
        parentProductId = in.readLong();
        selectedProductId = in.readLong();
        url = in.readString();
    }

    //продукт из JSONObject
    public Product(JSONObject json, int pos)
    {
        Log.d("TEST_CREATE", json.toString());
        id = Utils.optLong(json, "id");
        modelCode = Utils.optString(json, "model_code");
        modelName = Utils.optString(json, "model_name");
        displayName = Utils.optString(json, "display_name");
        productDescription = Utils.optString(json, "product_description");
        keyWords = Utils.optString(json, "key_words");
        rating = Utils.optDouble(json, "rating");
        categoryIds = Utils.optStrings(json, "category_ids");
        // The main category comes from the first category id when that array is non-empty, so
        // ["42","7"] gives 42. A non-numeric first entry leaves 0, and main_category_id is then
        // not consulted. Only when there are no category ids is main_category_id read.
        long main_category_id = 0;
        if (categoryIds != null && categoryIds.length > 0)
        {
            try
            {
                main_category_id = Long.parseLong(categoryIds[0]);
            } catch (Exception e){}
        } else {
            main_category_id = Utils.optLong(json, "main_category_id");
        }
        mainCategoryId = main_category_id;
        promos = Utils.optPromos(json, "promo");
        specificationsLocal = Utils.optSpecifications(json, "specifications");
        isNew = JSONUtils.optBoolean(json, "is_new");
        isPromotion = JSONUtils.optBoolean(json, "is_promotion");
        isOrder = JSONUtils.optBoolean(json, "is_order");
        inStock = JSONUtils.optBoolean(json, "in_stock");
        isPreOrder = JSONUtils.optBoolean(json, "is_pre_order") ;
        features = Utils.optFeatures(json, "features", id);
        mainImage = Utils.optString(json, "main_image");
        gallery = Utils.optMedias(json, "gallery");
        category = Utils.optCategory(json, "category");
        relatedProducts = Utils.optProducts(json, "related_products");
        bundledProducts = Utils.optBundledProducts(json, "bundledProducts", id);
        relatedArticles = Utils.optArticles(json, "related_articles");
        colors = Utils.optColors(json, "productColors", id);
        // Colors are written to the database during parsing, so building from JSON stores them
        // even if saveToDb is never called.
        if (colors != null)  Database.getInst().saveColors(colors);
        viewSpecs = Utils.optTypedArray(json, "view_spec", ViewSpec.JSON_CREATOR);
        specImage = Utils.optString(json, "spec_image");
        markets = Utils.optTypedArray(json, "markets", Market.JSON_CREATOR);
        // Prices lose their fractional part here, so "1990.50" becomes "1990"; rows and parcels
        // keep whatever string they hold.
        price = formatPrice(Utils.optString(json, "price"));
        pricePartner = formatPrice(Utils.optString(json, "pricePartner"));
        position_value = pos;
        isInFavourite = Database.getInst().getFavouriteCache().contains(id);
        badges = Utils.optBadges(json, "badges", id);
        usp = Utils.optStrings(json, "usp");
        isRequired = JSONUtils.optBoolean(json, "required");
        bundledPrice = (float)JSONUtils.optDouble(json, "bundledPrice");
        // A freshly parsed product starts with itself as the selected product.
        selectedProductId = id;
        url = Utils.optString(json, "url");
    }

    public static String getDropSql()
    {
        return new Table(TABLE_NAME).dropSql();
    }

    /**
     * These columns must match the keys in toContentValues and the names read in the Cursor
     * constructor, so a new persisted field needs all three. "_id" is the not-null primary key, so
     * each product id maps to one row.
     */
    public static String getCreateSql()
    {
        return new Table(TABLE_NAME).withIntegerColumn("_id").setNotNull().setPrimaryKey()
                .withTextColumn("model_code").withTextColumn("model_name")
                .withTextColumn("display_name").withTextColumn("description")
                .withTextColumn("key_words").withRealColumn("rating")
                .withTextColumn("main_image").withIntegerColumn("main_category_id")
                .withTextColumn("main_category_name").withTextColumn("spec_image")
                .withIntegerColumn("is_new").withIntegerColumn("is_promotion").withIntegerColumn("is_order")
                .withIntegerColumn("in_stock").withIntegerColumn("is_pre_order")
                .withIntegerColumn("server_position")
                .withTextColumn("price").withTextColumn("pricePartner")
                .withTextColumn("usp")
                .withIntegerColumn("selected_product_id").withIntegerColumn("required")
                .withIntegerColumn("parent_product_id").withRealColumn("bundled_price")
                .withIntegerColumn("is_in_cart").withTextColumn("url").createSql();
    }

    //отбрасывает дробную часть цены
    private String formatPrice(String price)
    {
        // Null or empty input is returned unchanged. Otherwise the string is cut at the first dot:
        // "1990.50" gives "1990", and "1990" stays as it is.
        if (TextUtils.isEmpty(price)) return price;
        int pos = price.indexOf(".");
        if (pos == -1)
        {
            return price;
        } else {
            return price.substring(0, pos);
        }
    }

    public static final String TABLE_NAME = "product";

    //get-еры

    public String getDisplayName()
    {
        // Carriage returns and line feeds become spaces and the ends are trimmed; getText returns
        // the raw displayName instead.
        if (displayName == null) {
            return null;
        } else
            return  displayName.replace("\n", " ").replace("\r", " ").trim();
    }

    @Override
    public String getSecondText() {
        return modelCode;
    }

    @Override
    public String getText() {
        return displayName;
    }

    public String getModelName(){return modelName;}

    /**
     * Drops the last three characters and appends a space and a fixed symbol, so "1990.00" yields
     * "1990" followed by the symbol. An empty price gives "". The price must be non-null with at
     * least three characters for the isEmpty call and the delete range.
     */
    public String getPrice()
    {
        if (price.isEmpty()) {
            return "";
        }
        StringBuilder bu = new StringBuilder(price);
        bu.delete(price.length()-3, price.length());
        return bu + " \u20bd";
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public CardType getCardType() {
        return CardType.product;
    }

    /**
     * Returns the main image, not the url field; saveToDb passes this value to putProductImage.
     */
    @Override
    public String getUrl() {
        return mainImage;
    }

    @Override
    public boolean isNew() {
        return isNew;
    }

    @Override
    public boolean isPromotion() {
        return isPromotion;
    }

    /**
     * Products carry no like count; the value is always 0.
     */
    @Override
    public int getLikes() {
        return 0;
    }

    @Override
    public boolean isFavourite() {
        return isInFavourite;
    }

    @Override
    public boolean inCompare() {
        return isCompare;
    }

    /**
     * Replaces each child array with rows fetched by product id from its own table; needed after
     * the Cursor constructor, which fills none of them. Colors and bundled products are already
     * loaded by that constructor.
     */
    public void loadFullInfo()
    {
        promos = Database.getInst().getChildPromoProd(id);//promos
        specificationsLocal = Database.getInst().getChildSpecifications(id);//получаем список характеристик продукта
        features = Database.getInst().getChildFeature(id);//получаем список полезных свойств продукта
        gallery = Database.getInst().getChildMedias(id);//получаем галерею картинок
        relatedProducts = Database.getInst().getProductChildProduct(id);//сопутствующие товары
        relatedArticles = Database.getInst().getProductChildSfArticles(id);//сопутствующие статьи
        viewSpecs = Database.getInst().getViewSpecs(id);//видовые характеристики
        markets = Database.getInst().getMarkets(id);//маркеты продукта
        badges = Database.getInst().getBadges(id);//плашки продукта
    }

    /**
     * Lighter load that fetches only badges and gallery.
     */
    public void loadShortInfo()
    {
        badges = Database.getInst().getBadges(id);
        gallery = Database.getInst().getChildMedias(id);//получаем галерею картинок
    }

    /**
     * Loads just specifications, features and view specs, reading through the given database
     * handle.
     */
    public void loadSubInfoForCompare(final SQLiteDatabase db)
    {
        specificationsLocal = Database.getInst().getChildSpecifications(id, db);//получаем список характеристик продукта
        features = Database.getInst().getChildFeature(id, db);//получаем список полезных свойств продукта
        viewSpecs = Database.getInst().getViewSpecs(id, db);//видовые характеристики
    }

    public Specification[] getSpecifications()
    {
        // Flattening runs only while specificationsLocal is null; the result is cached there. Each
        // spec gets its block's title copied onto it: blocks of 3 and 2 specs give 5 entries, the
        // first 3 with the first block's title. Blocks with null specifications are skipped.
        if (specificationsLocal == null && sp != null)
        {
            ArrayList<Specification> list = new ArrayList<>();
            for (SpecificationsBlock b : sp)
            {
                if (b.specifications != null)
                    for (int i=0; i<b.specifications.length; i++)
                    {
                        b.specifications[i].blockTitle = b.title;
                        list.add(b.specifications[i]);
                    }
            }
            specificationsLocal = list.toArray(new Specification[list.size()]);
        }
        return specificationsLocal;
    }

    //сохраняем продукт в БД
    public void saveToDb(SQLiteDatabase db, ImageUrlUtils.CatalogContainer container)
    {
        // A null db makes the method open the writable database and its own transaction; with a
        // given db it writes into the caller's transaction and neither commits nor ends it.
        Database inst = Database.getInst();
        // Any exception is logged, and thrown on when the caller owns the transaction. In its own
        // transaction it is swallowed: the commit is then never
        // marked, so endTransaction rolls back all the writes.
        boolean mustClose = db == null;
        if (mustClose) db = inst.getWritableDatabase();
        if (mustClose) db.beginTransaction();
        try
        {
            // Computed before any write. Old child rows are deleted only for a full product (some
            // promos, features, specs, related products or articles) saved without a container. A
            // short product, or a save with a container, adds child rows without removing earlier
            // ones.
            boolean isCleanNeeded = !isShort() && container == null;
            // The product row goes first; each child section then optionally clears and writes
            // rows keyed by this id.
            inst.saveProduct(db, this);

            if (isCleanNeeded)
            {
                inst.deleteProductSubPromos(db, this.id);
            }

            if (promos != null)
            {
                for (Promo p : promos)
                {
                    ImageUrlUtils.CatalogContainer.putPromosProd(inst, db,container, id, p);
                }
            }

            if (isCleanNeeded)
            {
                inst.removeFeatures(db, this.id);
            }

            if (features != null)
            {
                for (Features f : features)
                {
                    ImageUrlUtils.CatalogContainer.putFeature(inst, db,container, id, f);
                }
            }

            if (isCleanNeeded)
            {
                inst.removeMedia(db, this.id);
            }

            if (gallery != null)
            {
                // Media is cleared whenever the new gallery is non-empty, even when isCleanNeeded
                // is false, so a short product with images still replaces its old gallery. An
                // empty array leaves existing media in place.
                boolean isMediaCleanNeeded = gallery.length > 0;
                if (isMediaCleanNeeded)
                {
                    inst.removeMedia(db, this.id);
                }
                for (Media m : gallery)
                {
                    ImageUrlUtils.CatalogContainer.putMedia(inst, db, container,id, m);
                }
            }

            if (isCleanNeeded)
            {
                inst.deleteProductSubProducts(db, this.id);
            }

            if (relatedProducts != null)
            {
                for (Product p : relatedProducts)
                {
                    // Each related product gets both a link row and its own product row, so
                    // reading the related item later finds its data.
                    inst.saveProductToProduct(db, this.id, p.id);
                    inst.saveProduct(db, p);
                }
            }

            if (bundledProducts != null)
            {
                for (Product p : bundledProducts)
                {
                    // Bundled links and rows are written without any delete step in this method,
                    // whatever isCleanNeeded is.
                    inst.saveProductToProductBundle(db, this.id, p.id);
                    inst.saveBundledProduct(db, p);
                }
            }

            if (isCleanNeeded)
            {
                inst.deleteProductSubArticles(db, id);
            }

            if (relatedArticles != null)
            {
                for (SfArticle a : relatedArticles)
                {
                    inst.saveProductToArticle(db, this.id, a);
                }
            }

            if (isCleanNeeded)
            {
                inst.removeSpecifications(db, id);
            }

            // Goes through getSpecifications so Gson blocks in sp are flattened before saving.
            final Specification[] specs = getSpecifications();
            if (specs != null)
            {
                inst.saveSpecifications(db, specs, this.id);
                for (Specification s : specs)
                {
                    ImageUrlUtils.CatalogContainer.putSpecification(inst, db,container, id, s);
                }
            }

            // View specs, markets and badges are passed on even when null; how null is handled is
            // up to these database methods.
            inst.saveViewSpecs(db, viewSpecs, this.id);
            inst.saveMarkets(db, markets, this.id);
            inst.saveBadges(db, badges, this.id);

            if (category != null)
            {
                category.saveToDb(db, container);
            }

            // Registers the main image with the container; this also runs when the container is
            // null.
            ImageUrlUtils.CatalogContainer.putProductImage(container, getUrl());

            // Marked successful only when this method owns the transaction and every write above
            // has passed.
            if (mustClose)
                db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            L.e(e);
            if (!mustClose) throw new RuntimeException(e);
        }
        finally
        {
            if (mustClose)
                db.endTransaction();
        }
    }

    public ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();
        // Booleans become 1 or 0 below, and usp becomes JSON array text. A null or empty usp is
        // stored as "[]", which the Cursor constructor reads back as an empty array. Child arrays
        // are not included; saveToDb writes them to their own tables.
        JSONArray usp_js = new JSONArray();
        if (usp != null )
        {
            if (usp.length > 0)
            {
                for (String a : usp)
                {
                    usp_js.put(a);
                }
            }
        }
        values.put("_id", id);
        values.put("model_code", modelCode);
        values.put("model_name", modelName);
        values.put("display_name", displayName);
        values.put("description", productDescription);
        values.put("key_words", keyWords);
        values.put("rating", rating);
        values.put("main_image", mainImage);
        values.put("main_category_id", mainCategoryId);
        values.put("main_category_name", mainCategoryName);
        values.put("spec_image", specImage);
        values.put("is_new", isNew?1:0);
        values.put("is_promotion", isPromotion?1:0);
        values.put("is_order", isOrder?1:0);
        values.put("in_stock", inStock?1:0);
        values.put("is_pre_order", isPreOrder?1:0);
        // position_value always goes to server_position, so a "_position" value read via
        // isSortByPos becomes the server position if the product is saved again.
        values.put("server_position", position_value);
        values.put("price", price);
        values.put("pricePartner", pricePartner);
        values.put("usp", usp_js.toString());
        values.put("selected_product_id", selectedProductId);
        values.put("required", isRequired?1:0);
        values.put("parent_product_id", parentProductId);
        values.put("bundled_price", bundledPrice);
        values.put("is_in_cart", 0);
        values.put("url", url);
        return values;
    }

    @Override
    public int hashCode()
    {
        // The cast keeps the low 32 bits of the id, so equal ids give equal hashes, consistent
        // with equals; ids differing only in higher bits share a hash.
        return (int) id;
    }

    @Override
    public boolean equals(Object o)
    {
        // Identity is the id alone: two products with the same id are equal even if prices or
        // flags differ, so a HashSet holds only one of them.
        return o instanceof Product && ((Product) o).id == id;
    }

    public boolean isShort()
    {
        // True when promos, features, specifications, related products and related articles are
        // all null or empty; gallery, badges, colors and bundled products are ignored. The
        // getSpecifications calls may flatten sp as a side effect.
        return (promos == null || promos.length == 0)
                && (features == null || features.length == 0)
                && (getSpecifications() == null || getSpecifications().length == 0)
                && (relatedProducts == null || relatedProducts.length == 0)
                && (relatedArticles == null || relatedArticles.length == 0);
    }

    public void setShort()
    {
        // Clears the arrays isShort checks. isShort is then true unless sp still holds blocks,
        // because getSpecifications rebuilds specificationsLocal from sp.
        promos = null;                              //акционное предложение
        specificationsLocal = null;        //характеристики
        features = null;
        relatedProducts = null;
        relatedArticles = null;
    }

public boolean hasPromos()
{
    return promos!=null && promos.length>0;
}

    /**
     * Checks usp, not viewSpecs: true only when usp has a first entry that is non-empty.
     */
    public boolean hasViewSpecs(){return usp!=null && usp.length>0 && !TextUtils.isEmpty(usp[0]);}

    public boolean hasRelatedProducts()
    {
        return relatedProducts!=null && relatedProducts.length>0;
    }

    public boolean hasBundledProducts()
    {
        return bundledProducts!=null && bundledProducts.length>0;
    }

    public boolean hasRelatedArticles()
    {
        return relatedArticles!=null && relatedArticles.length>0;
    }

    public boolean needReloadMedia()
    {
        // A product built from a row has a null gallery until loadFullInfo or loadShortInfo runs,
        // so this returns true for it; a gallery with one item also counts.
        return  gallery == null || gallery.length <=1 || colors == null;
    }

    public boolean hasProductPrice()
    {
        // Only the exact string "0" counts as no price. Through the JSON path "0.00" is cut to
        // "0", so it counts as none too, while "00" would count as a price.
        return !TextUtils.isEmpty(price) && !price.equals("0");
    }

    public boolean hasProductPricePartner()
    {
        return !TextUtils.isEmpty(pricePartner) && !pricePartner.equals("0");
    }

    public static class Review {
        private int offset;
        private int total;
        private Content[] content;

        /**
         * Parses one page of reviews from the keys "Offset", "TotalResults" and "Results".
         */
        public Review(JSONObject js)
        {
            offset = Utils.optInt(js, "Offset");
            total = Utils.optInt(js, "TotalResults");
            content = Utils.optProductReviewContent(js, "Results");
        }

        public Content[] getContent()
        {
            return content;
        }

        public boolean isEmpty()
        {
            return content == null || content.length ==0;
        }

        public int getRestReviewsNumber()
        {
            // Counts reviews left after this page, capped at 10. Total 35, offset 10, 10 loaded
            // gives 15, so 10 is returned. Total 25, offset 10, 10 loaded gives 5. No lower bound
            // is applied.
            int res = total - offset;
            if (content != null)
            {
                res -= content.length;
            }
            return res >= 10 ? 10 : res;
        }

        public static class Content {
            private final double rating;
            private final String author;
            private final String reviewText;
            private final String submissionTime;

            public Content(JSONObject js)
            {
                rating = Utils.optDouble(js, "Rating");
                author = Utils.optString(js, "UserNickname");
                reviewText = Utils.optString(js, "ReviewText");
                submissionTime = formatTime(Utils.optString(js, "SubmissionTime"));
            }

            public double getRating(){return rating;}

            public String getAuthor(){return author;}

            public String getReviewText(){return reviewText;}

            public String getFormattedTime(){return  submissionTime;}

            //отрезает часовой пояс и переводит время в читаемый вид
            private String formatTime(String initialTime)
            {
                // Everything from the first '+' on is dropped before parsing; null becomes an
                // empty string, which fails to parse.
                int endIndex = initialTime == null ? -1 : initialTime.indexOf('+');
                String tmp = endIndex == -1 ? (initialTime == null ? "" : initialTime) : initialTime.substring(0, endIndex);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", new Locale("ru"));
                SimpleDateFormat formatToString = new SimpleDateFormat("HH:mm, dd MMM yyyy", new Locale("ru"));
                String str = "";
                try
                {
                    // If parsing fails, str stays empty and "" is returned. The result is
                    // lower-cased with the same Russian locale that names the months.
                    Date date = simpleDateFormat.parse(tmp);
                    str = formatToString.format(date);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
                return str.toLowerCase(new Locale("ru"));
            }
        }
    }

    public long getSelectedProductId()
    {
        return selectedProductId;
    }

    public void setSelectedProductId(long selectedProductId)
    {
        Log.d("myTag", " setSelectedProductId " + selectedProductId);
        this.selectedProductId = selectedProductId;
    }

    @Override
    public Badge[] getBadges()
    {
        List<Badge> list = new ArrayList<>();
        // When isNew or isPromotion is set, only generated badges are returned, one per flag, with
        // Integer.MAX_VALUE and one less as the second argument; stored badges are then ignored.
        // Otherwise stored badges are copied, and with none the result is null rather than an
        // empty array.
        if (isNew || isPromotion)
        {
            if (isNew) list.add(new Badge(this.id,Integer.MAX_VALUE, "\u041d\u043e\u0432\u0438\u043d\u043a\u0430", "ea4587"));
            if (isPromotion) list.add(new Badge(this.id, Integer.MAX_VALUE - 1, "\u0410\u043a\u0446\u0438\u044f", "ff5063"));
        } else if (badges!=null && badges.length > 0)
        {
            list.addAll(Arrays.asList(badges));
        } else return null;
        return list.toArray(new Badge[list.size()]);
    }

    public boolean isRequired()
    {
        return isRequired;
    }

    public long getParentProductId()
    {
        return parentProductId;
    }

    public void setParentProductId(long parentProductId)
    {
        this.parentProductId = parentProductId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order is the Parcel constructor's read order; displayName comes after usp, not
        // beside modelName.
        dest.writeLong(id);
        dest.writeString(modelCode);
        dest.writeString(modelName);
        dest.writeString(productDescription);
        dest.writeString(keyWords);
        dest.writeDouble(rating);
        dest.writeStringArray(categoryIds);
        dest.writeLong(mainCategoryId);
        dest.writeString(mainImage);
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeByte((byte) (isPromotion ? 1 : 0));
        dest.writeStringArray(usp);
        dest.writeString(displayName);
        dest.writeTypedArray(gallery, flags);
        dest.writeTypedArray(colors, flags);
        dest.writeString(price);
        dest.writeString(pricePartner);
        dest.writeTypedArray(badges, flags);
        dest.writeByte((byte) (isOrder ? 1 : 0));
        dest.writeByte((byte) (inStock ? 1 : 0));
        dest.writeByte((byte) (isPreOrder ? 1 : 0));
        dest.writeFloat(bundledPrice);
        dest.writeByte((byte) (isRequired ? 1 : 0));
        dest.writeLong(parentProductId);
        dest.writeLong(selectedProductId);
        dest.writeString(url);
    }

    /**
     * Parcelable entry point; createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
