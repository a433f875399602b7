/*
 * Builds one product review row with the author, date, text and a row of star images for the
 * rating. Each child of review_rating is one star, and a negative rating hides the stars.
 */
package ru.jalbetor.catalog.listitems;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.wigets.TextView;

public class ItemProductReview implements ShowListItem {
    private final Product.Review.Content review;
    public ItemProductReview(Product.Review.Content review) {
        this.review = review;
    }

    @Override
    public int getViewType() {
        return ITEM_PRODUCT_REVIEW;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_product_review, parent, false);
        }
        TextView author = convertView.findViewById(R.id.review_author);
        TextView date = convertView.findViewById(R.id.review_date);
        TextView text = convertView.findViewById(R.id.review_text);
        author.setText(review.getAuthor());
        date.setText(review.getFormattedTime());
        text.setText(review.getReviewText());
        double rating = review.getRating();
        ViewGroup viewGroupRating = convertView.findViewById(R.id.review_rating);

        // make ColorMatrix to create gray image
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(matrix);

        // Star i is full when rating >= i, half when the rating lies above i-1 but below i, and
        // empty otherwise. With rating 3.5 and five stars, stars 1 to 3 are full, star 4 is half
        // and star 5 is empty. A rating of exactly 0 gives all empty stars drawn in gray. Any
        // other rating clears the filter, which a recycled view may still carry.
        if (rating >= 0) {

            // Every child must be an ImageView, as each one is cast to one.
            for (int i=1; i <= viewGroupRating.getChildCount(); i++) {
                ((ImageView)viewGroupRating.getChildAt(i-1)).setColorFilter(rating == 0 ? grayColorFilter : null); // set gray if rating = 0

                ((ImageView)viewGroupRating.getChildAt(i-1)).setImageResource(
                        rating >= i ?      R.drawable.prod_rating_star_full
                                : rating > (i - 1) ? R.drawable.prod_rating_star_half
                                : R.drawable.prod_rating_star_empty);
            }
            viewGroupRating.setVisibility(View.VISIBLE);
        } else {
            viewGroupRating.setVisibility(View.GONE);
        }
        return convertView;
    }
}
