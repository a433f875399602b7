/*
 * Holds one promo, built from a database row, a JSON object or a Parcel, and written to a table
 * row or a Parcel. The JSON path fills nested product and category objects, while the Cursor and
 * Parcel paths fill the flat productIdL, categoryIdL and titleL fields. getTitle, getProductId and
 * getCategoryId prefer the nested objects and fall back to the flat fields. toContentValues goes
 * through those getters, so a promo read from JSON is saved as plain ids and a title. isNews,
 * isOffer and parseLink read the link to find its kind and number.
 */
package ru.jalbetor.catalog.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import ru.jalbetor.catalog.database.Table;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.utils.Utils;

public class Promo implements Parcelable {

    public static final String TABLE_NAME = "promos";
    public static final Parcelable.Creator<Promo> CREATOR = new Parcelable.Creator<Promo>() {
        @Override
        public Promo createFromParcel(final Parcel source) {
            return new Promo(source);
        }

        @Override
        public Promo[] newArray(final int size) {
            return new Promo[size];
        }
    };

    @SerializedName("id")
    public final long id;
    @SerializedName("link")
    public final String link;
    @SerializedName("image")
    public final String image;
    @SerializedName("product")
    public Product product;
    @SerializedName("category")
    public Category category;

    /**
     * Prefixes that isNews and isOffer search for; parseLink strips exactly their length from the
     * start of the link.
     */
    private final String NEWS = "news/";
    private final String OFFER = "offer/";
    /**
     * Set only by the Cursor and Parcel constructors; the JSON constructor leaves them at 0 and
     * null.
     */
    private long productIdL = 0;
    private long categoryIdL = 0;
    private String titleL = null;

    public Promo(final Cursor c) {
        id = c.getLong(c.getColumnIndex(Columns.ID));
        image = c.getString(c.getColumnIndex(Columns.IMAGE));
        link = c.getString(c.getColumnIndex(Columns.LINK));

        titleL = c.getString(c.getColumnIndex(Columns.TITLE));

        productIdL = c.getLong(c.getColumnIndex(Columns.PRODUCT));
        categoryIdL = c.getLong(c.getColumnIndex(Columns.CATEGORY));

    }

    /**
     * No title is read here, so getTitle uses the product or category text, or returns null when
     * both are absent.
     */
    public Promo(final JSONObject json) {
        id = Utils.optLong(json, Columns.ID);
        link = Utils.optString(json, Columns.LINK);
        image = Utils.optString(json, Columns.IMAGE);
        product = Utils.optProduct(json, Columns.PRODUCT);
        category = Utils.optCategory(json, Columns.CATEGORY);
    }

    /**
     * Order must match writeToParcel: id, the three flat fields, link, image, then product and
     * category.
     */
    public Promo(Parcel p) {
        id = p.readLong();
        productIdL = p.readLong();
        categoryIdL = p.readLong();
        titleL = p.readString();
        link = p.readString();
        image = p.readString();

        product = p.readParcelable(Product.class.getClassLoader());
        category = p.readParcelable(Category.class.getClassLoader());
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    public static String getCreateSql() {
        return new Table(TABLE_NAME) //
            .withIntegerColumn(Columns.ID).setPrimaryKey().setNotNull()//
            .withTextColumn(Columns.TITLE) //
            .withTextColumn(Columns.LINK)//
            .withTextColumn(Columns.IMAGE) //
            .withIntegerColumn(Columns.PRODUCT)//
            .withIntegerColumn(Columns.CATEGORY)//
            .createSql();
    }

    /**
     * Product wins over category; with neither, titleL is returned.
     */
    public String getTitle() {
        if (product != null)
            return product.getText();
        if (category != null)
            return category.getText();
        return titleL;
    }

    public long getProductId() {
        if (product != null)
            return product.getId();
        return productIdL;
    }

    public long getCategoryId() {
        if (category != null)
            return category.getId();
        return categoryIdL;
    }

    /**
     * Reading this row back gives a promo whose product and category are null, so the getters then
     * answer from the flat fields.
     */
    public ContentValues toContentValues() {
        final ContentValues cv = new ContentValues();
        cv.put(Columns.ID, id);
        cv.put(Columns.LINK, link);
        cv.put(Columns.IMAGE, image);
        cv.put(Columns.PRODUCT, getProductId());
        cv.put(Columns.CATEGORY, getCategoryId());
        cv.put(Columns.TITLE, getTitle());

        return cv;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof Promo && (((Promo) o).id == id);
    }

    /**
     * Truncating id to int keeps equal ids at equal hashes, which is all equals needs.
     */
    @Override
    public int hashCode() {
        return (int) id;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(id);
        dest.writeLong(productIdL);
        dest.writeLong(categoryIdL);
        dest.writeString(titleL);
        dest.writeString(link);
        dest.writeString(image);
        dest.writeParcelable(product, flags);
        dest.writeParcelable(category, flags);
    }

    /**
     * Matches "news/" anywhere in the link, not only at its start.
     */
    public boolean isNews() {
        return (!TextUtils.isEmpty(link)) && (link.indexOf(NEWS) != -1);
    }

    public boolean isOffer() {
        return (!TextUtils.isEmpty(link)) && (link.indexOf(OFFER) != -1);
    }

    /**
     * Drops as many leading characters as the prefix is long and parses the rest: "news/42" gives
     * 42 and "offer/7" gives 7. News is tested first. With neither prefix the default "-1" parses
     * to -1. A remainder that is not an int, such as "news/42/" or a number past the int range, is
     * logged and also gives -1.
     */
    public int parseLink() {
        String number = "-1";
        if (isNews()) {
            number = link.substring(NEWS.length());
        } else if (isOffer()) {
            number = link.substring(OFFER.length());
        }
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            L.e(e);
            return -1;
        }
    }

    public interface Columns {
        String ID = "_id";
        String TITLE = "title";
        String LINK = "link";
        String IMAGE = "image";
        String PRODUCT = "product";
        String CATEGORY = "category";
    }

    @Override
    public int describeContents() {
        return 0;
    }


}
