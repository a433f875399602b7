/*
 * Carries one set of search hits as public arrays of categories, products and articles, and moves
 * them through an Android Parcel as three typed arrays.
 */
package ru.jalbetor.catalog.utils;

import android.os.Parcel;
import android.os.Parcelable;

import ru.jalbetor.catalog.model.Category;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.model.sfiles.SfArticle;

public class SearchContainer implements Parcelable {

    public Category[] categories;
    public Product[] products;
    public SfArticle[] articles;

    public SearchContainer() {
    }

    public SearchContainer(Parcel in) {
        // The read order must match the write order in writeToParcel: products, then categories,
        // then articles, which differs from the field order. A null array is written as a null
        // marker and read back as null.
        products = in.createTypedArray(Product.CREATOR);
        categories = in.createTypedArray(Category.CREATOR);
        articles = in.createTypedArray(SfArticle.CREATOR);
    }

    public static final Parcelable.Creator<SearchContainer> CREATOR = new Parcelable.Creator<SearchContainer>() {
        @Override
        public SearchContainer createFromParcel(Parcel in) {
            return new SearchContainer(in);
        }

        @Override
        public SearchContainer[] newArray(int size) {
            return new SearchContainer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedArray(products, flags);
        out.writeTypedArray(categories, flags);
        out.writeTypedArray(articles, flags);
    }
}
