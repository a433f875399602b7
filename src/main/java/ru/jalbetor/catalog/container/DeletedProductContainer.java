/*
 * Wraps either a catalog product or an article so both can travel as one Parcelable value. Each
 * public constructor sets one field and leaves the other null. isProduct, getText and
 * writeToParcel all branch on whether the product field is set. The parcel form is an int flag
 * followed by the single wrapped object, and the Parcel constructor reads them back in that same
 * order.
 */
package ru.jalbetor.catalog.container;

import android.os.Parcel;
import android.os.Parcelable;

import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.model.sfiles.SfArticle;

public class DeletedProductContainer implements Parcelable {
    private final Product product;
    private final SfArticle article;

    public DeletedProductContainer(Product product) {
        this.product = product;
        article = null;
    }

    public DeletedProductContainer(SfArticle article) {
        this.article = article;
        product = null;
    }

    /**
     * Delegates to whichever field is set. The product is used when present, otherwise the
     * article.
     */
    public String getText() {
        return isProduct() ? product.getText() : article.getText();
    }

    public Product getProduct() {
        return product;
    }

    public SfArticle getArticle() {
        return article;
    }

    public boolean isProduct() {
        return product != null;
    }

    /**
     * Reads the flag first, then exactly one parcelable. A flag of 1 yields a product and a null
     * article; any other value yields an article and a null product.
     */
    public DeletedProductContainer(Parcel in) {
        boolean isProduct = in.readInt() == 1;
        product = isProduct ? in.<Product>readParcelable(Product.class.getClassLoader()) : null;
        article = !isProduct ? in.<SfArticle>readParcelable(SfArticle.class.getClassLoader()) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: a product-backed container writes 1 and then the product, so reading it back
        // gives isProduct true again.
        dest.writeInt(isProduct() ? 1 : 0);
        dest.writeParcelable(isProduct() ? product : article, flags);
    }

    public static final Parcelable.Creator<DeletedProductContainer> CREATOR = new Parcelable.Creator<DeletedProductContainer>() {
        public DeletedProductContainer createFromParcel(Parcel in) {
            return new DeletedProductContainer(in);
        }

        public DeletedProductContainer[] newArray(int size) {
            return new DeletedProductContainer[size];
        }
    };
}
