/*
 * Models a catalog category and its tree of subcategories, products and promos. It is filled from
 * JSON, Gson, a database cursor or a Parcel. saveToDb writes the whole tree recursively into
 * SQLite, and loadSubInfo reads the child arrays back. Equality and hashing use only the id, while
 * checkModify compares content to decide whether a category changed.
 */
package ru.jalbetor.catalog.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.database.Table;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.utils.JSONUtils;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.utils.Utils;

public class Category implements CardItem, Parcelable {

    public static final int DEFAULT_PARENT_ID = 0;
    public static final String TABLE_NAME = "category";

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel p) {
            return new Category(p);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
    /**
     * Adds the icon column to a category table created without it; getCreateSql already includes
     * icon.
     */
    public static final String ALTER_ICON = "ALTER TABLE category ADD icon TEXT DEFAULT 0";

    @SerializedName("id")
    public final long id;

    /**
     * Stays 0 unless the cursor, Parcel or JSON constructor assigns it.
     */
    @SerializedName("parent_id")
    public long parentId = DEFAULT_PARENT_ID;

    @SerializedName("title")
    public final String title;

    @SerializedName("image")
    public final String image;

    @SerializedName("icon")
    public final String icon;

    @SerializedName("subcategories")
    public Category[] subCategories;

    /**
     * Not written by toContentValues; it travels only through Parcels, and saveToDb saves it
     * recursively when set.
     */
    public Category parent_category;

    @SerializedName("allow_filters")
    public final boolean allowFilter;

    @SerializedName("products")
    public Product[] products;

    @SerializedName("promo")
    public Promo[] promos;

    //support fields
    public Product[] clearProducts;
    /**
     * isOn and canChangeIsOn are kept only in Parcels, never in the database columns.
     */
    public boolean isOn = false;
    public boolean canChangeIsOn = true;
    public int position_value;
    public String code;

    /**
     * With this constructor parentId stays 0, code stays null and position_value stays 0.
     */
    public Category(long id, Promo[] promo, String title, String image, String icon, Category[] subCategories, Product[] products, boolean allowFilter) {
        this.id = id;
        this.promos = promo;
        this.title = title;
        this.image = image;
        this.icon = icon;
        this.subCategories = subCategories;
        this.allowFilter = allowFilter;
        this.products = products;
    }

    /**
     * Child arrays stay null here, so isShort() returns true until loadSubInfo fills them.
     */
    public Category(Cursor c) {
        this.id = c.getLong(c.getColumnIndex("_id"));
        this.title = c.getString(c.getColumnIndex("title"));
        this.image = c.getString(c.getColumnIndex("image"));
        this.icon = c.getString(c.getColumnIndex("icon"));
        this.code = c.getString(c.getColumnIndex("code"));
        this.subCategories = null;
        this.products = null;
        this.promos = null;
        // parent_id is read as an int and widened to long, so ids beyond the int range would not
        // survive this path.
        this.parentId = c.getInt(c.getColumnIndex("parent_id"));
        this.position_value = c.getInt(c.getColumnIndex("server_position"));
        this.allowFilter = c.getInt(c.getColumnIndex("allow_filters")) == 1;
    }

    /**
     * Field order must mirror writeToParcel exactly, including the nested typed arrays and the
     * trailing allowFilter int.
     */
    public Category(Parcel p) {
        this.id = p.readLong();
        this.title = p.readString();
        this.image = p.readString();
        this.icon = p.readString();
        this.subCategories = p.createTypedArray(Category.CREATOR);
        this.parent_category = p.readParcelable(Category.class.getClassLoader());
        this.products = p.createTypedArray(Product.CREATOR);
        this.promos = p.createTypedArray(Promo.CREATOR);
        this.parentId = p.readLong();
        this.isOn = p.readInt() != 0;
        this.canChangeIsOn = p.readInt() != 0;
        this.position_value = p.readInt();
        this.code = p.readString();
        this.allowFilter = p.readInt() == 1;
    }

    public Category(JSONObject o, int server_position) {
        this(o, server_position, true);
    }

    /**
     * When hardShort is true, every parsed product is switched to its short form with setShort();
     * a missing products array returns before the loop.
     */
    public Category(JSONObject o, int server_position, boolean hardShort) {
        this.id = JSONUtils.optLong(o, "id");
        this.promos = Utils.optPromos(o, "promo");
        this.title = JSONUtils.optString(o, "title");
        this.image = JSONUtils.optString(o, "image");
        this.icon = JSONUtils.optString(o, "icon");
        this.allowFilter = JSONUtils.optBoolean(o, "allow_filters");
        this.subCategories = Utils.optCategories(o, "subcategories");
        this.products = Utils.optProducts(o, "products");
        this.code = JSONUtils.optString(o, "code");
        this.parentId = JSONUtils.optInt(o, "parent_id");
        this.position_value = server_position;
        if (!hardShort) return;
        if (products == null) return;
        for (int i = 0; i < products.length; i++) {
            products[i].setShort();
        }
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    public static String getCreateSql() {
        return new Table(TABLE_NAME).withIntegerColumn("_id").setNotNull().setPrimaryKey().withTextColumn("title").withTextColumn("image").withTextColumn("icon").withTextColumn("code").withIntegerColumn("server_position").withIntegerColumn("parent_id").withIntegerColumn("allow_filters").createSql();
    }

    /**
     * Returns true when old is null, the id differs, or title, image or icon differ (null-safe via
     * TextUtils). It also returns true when subcategories differ by Utils.equalsArrayPosition or
     * products or promos differ by Utils.equalsArray. code, parentId and position_value are not
     * compared.
     */
    public boolean checkModify(Category old) {
        return old == null || id != old.id ||
                !TextUtils.equals(title, old.title) ||
                !TextUtils.equals(image, old.image) ||
                !TextUtils.equals(icon, old.icon) ||
                !Utils.equalsArrayPosition(subCategories, old.subCategories) ||
                !Utils.equalsArray(products, old.products) ||
                !Utils.equalsArray(promos, old.promos);
    }

    @Override
    public String getText() {
        return title;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public CardType getCardType() {
        return CardType.category;
    }

    @Override
    public String getSecondText() {
        return null;
    }

    @Override
    public String getUrl() {
        return image;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public boolean isFavourite() {
        return false;
    }

    @Override
    public boolean isNew() {
        return false;
    }

    @Override
    public boolean isPromotion() {
        return false;
    }

    @Override
    public boolean inCompare() {
        return false;
    }

    /**
     * Returns a new empty array rather than null, so callers can iterate without a null check.
     */
    @Override
    public Badge[] getBadges() {
        return new Badge[0];
    }

    @Override
    public int getLikes() {
        return 0;
    }

    /**
     * allowFilter is stored as 1 or 0, matching the == 1 test in the cursor constructor; child
     * arrays are saved separately by saveToDb.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("title", title);
        cv.put("image", image);
        cv.put("icon", icon);
        cv.put("server_position", position_value);
        cv.put("code", code);
        cv.put("parent_id", parentId);
        cv.put("allow_filters", allowFilter ? 1 : 0);
        return cv;
    }

    /**
     * Replaces the three child arrays with what the database holds for this id; needed after
     * building from a cursor.
     */
    public void loadSubInfo() {
        subCategories = Database.getInst().getChildCat(this.id);
        products = Database.getInst().getChildProduct(this.id);
        promos = Database.getInst().getChildPromoCat(this.id);
    }

    /**
     * A null db makes this call open the writable database and own the transaction. Recursive
     * calls pass db down, so a whole tree is saved in one transaction. hardFresh holds when the
     * category has products or subcategories and no container is given: old subcategory, product
     * and promo links for this id are deleted before relinking. Otherwise links are kept, and
     * promo links are cleared only when a non-empty promos array arrives.
     */
    public void saveToDb(SQLiteDatabase db, ImageUrlUtils.CatalogContainer localCatalogContainer) {
        Database dbInst = Database.getInst();
        boolean startTransaction = db == null;
        if (startTransaction) db = dbInst.getWritableDatabase();
        if (startTransaction) db.beginTransaction();
        try {
            // Example: a category with no products and no subcategories is short, so hardFresh is
            // false and its existing links survive a save from a list response.
            boolean hardFresh = !isShort() && localCatalogContainer == null;
            dbInst.saveCategory(db, this);
            if (hardFresh) dbInst.deleteSubcategories(db, this.id);
            if (subCategories != null) {
                for (Category subCategory : subCategories) {
                    dbInst.saveCategoryToCategory(db, this.id, subCategory.id);
                    subCategory.saveToDb(db, localCatalogContainer);
                }
            }
            if (parent_category != null) {
                parent_category.saveToDb(db, localCatalogContainer);
            }
            if (hardFresh) dbInst.deleteCategorySubProducts(db, this.id);
            if (products != null) {
                for (Product product : products) {
                    // The link row records the product's position_value as its order within this
                    // category.
                    dbInst.saveCategoryToProduct(db, this.id, product.id, product.position_value);
                    product.saveToDb(db, localCatalogContainer);
                }
            }
            if (hardFresh) {
                dbInst.deleteCategorySubPromo(db, this.id);
            } else {
                if (promos != null) {
                    if (promos.length > 0) dbInst.deleteCategorySubPromo(db, this.id);
                }
            }
            if (promos != null) {
                for (Promo promo : promos) {
                    ImageUrlUtils.CatalogContainer.putPromosCat(dbInst, db, localCatalogContainer, this.id, promo);
                }
            }
            ImageUrlUtils.CatalogContainer.putCategoryImage(localCatalogContainer, getUrl());
            if (startTransaction) db.setTransactionSuccessful();
        } catch (Exception e) {
            L.e(e);
            if (!startTransaction) throw new RuntimeException(e);
        } finally {
            if (startTransaction) db.endTransaction();
        }
    }

    /**
     * Two categories with the same id are equal even if their titles or children differ.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Category && ((Category) o).id == this.id;
    }

    @Override
    public int hashCode() {
        // Casting the id to int truncates large ids, but equal ids still give equal hashes.
        return (int) id;
    }

    /**
     * True when both products and subcategories are null or empty; such a category counts as a
     * summary entry in saveToDb.
     */
    public boolean isShort() {
        return (products == null || products.length == 0) && (subCategories == null || subCategories.length == 0);
    }

    public boolean hasSubCategory() {
        return subCategories != null && subCategories.length > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.image);
        dest.writeString(this.icon);
        dest.writeTypedArray(subCategories, flags);
        dest.writeParcelable(this.parent_category, flags);
        dest.writeTypedArray(this.products, flags);
        dest.writeTypedArray(this.promos, flags);
        dest.writeLong(this.parentId);
        dest.writeInt(this.isOn ? 1 : 0);
        dest.writeInt(this.canChangeIsOn ? 1 : 0);
        dest.writeInt(this.position_value);
        dest.writeString(this.code);
        dest.writeInt(this.allowFilter ? 1 : 0);
    }

    public boolean hasProducts() {
        return products != null && products.length > 0;
    }

}
