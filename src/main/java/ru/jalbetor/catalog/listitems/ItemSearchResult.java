/*
 * Shows one product found by search as a list row with its image, name, model line and price, and
 * highlights each case-insensitive occurrence of the search query in the name and model text. The
 * item carries the product and the query, can be written to a Parcel and rebuilt from it, and
 * binds its data into a recycled row through a Holder cached in the view's tag. Tapping a row
 * closes the search screen at once. After twice the platform short animation time it opens the
 * product's info fragment, closes the menu and sends an analytics event.
 */
package ru.jalbetor.catalog.listitems;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidbus.core.Bus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.Application;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.fragments.FragmentProductInfo;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.TextView;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;

public class ItemSearchResult implements SearchItem {

    private final Product product;
    private final String query;

    public ItemSearchResult(Product product, String query) {
        this.product = product;
        this.query = query;
    }

    /**
     * Rebuilds the item from a Parcel, reading fields in the same order writeToParcel writes them:
     * product first, then query. Changing one order without the other would mix the values up.
     */
    private ItemSearchResult(Parcel in) {
        product = in.readParcelable(Product.class.getClassLoader());
        query = in.readString();
    }

    @Override
    public View getView(LayoutInflater inflater, View converView, ViewGroup root) {
        View view;
        Holder holder;
        if (converView == null) {
            view = inflater.inflate(R.layout.layout_search_result, root, false);
            holder = new Holder(view);
            view.setTag(holder);
        } else {
            view = converView;
            holder = (Holder) view.getTag();
        }
        holder.fill(product, query);
        return view;
    }

    @Override
    public Type getType() {
        return Type.itemSearchResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(product, flags);
        dest.writeString(query);
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getViewType() {
        return ITEM_SEARCH_RESULT;
    }

    private static class Holder implements View.OnClickListener {
        AsyncImageView asyncImageView;
        TextView textViewName;
        TextView textViewModel;
        TextView textViewPrice;
        /**
         * Product bound most recently by fill, read later by onClick; it stays null until the
         * first fill, and clicks before then do nothing.
         */
        Product lastProduct = null;

        public Holder(View view) {
            asyncImageView = view.findViewById(R.id.search_image);
            textViewName = view.findViewById(R.id.search_text_name);
            textViewName.setFadeEnabled(false);
            textViewModel = view.findViewById(R.id.search_text_model);
            textViewPrice = view.findViewById(R.id.search_text_price);
            textViewModel.setFadeEnabled(false);
            view.setOnClickListener(this);
        }

        /**
         * Each field either sets or hides its view, because a recycled holder still shows the
         * previous product's values.
         */
        public void fill(Product product, String query) {
            lastProduct = product;
            asyncImageView.setUrl(ImageUrlUtils.createSearchUrl(product.getUrl()));
            String name = product.getText();
            String price = product.getPrice();
            String model = product.getModelName();
            if (TextUtils.isEmpty(name)) {
                textViewName.setText(name);
            } else {
                Spannable spannable = new SpannableString(name);
                // The escaped query sits in one group with an inline case-insensitive flag, so
                // regex metacharacters in the query match as plain characters. Without the
                // Unicode-case flag, Java folds only US-ASCII case. For example, query "ab"
                // against name "ABC abx" yields two matches, 0–2 and 4–6, and each is colored
                // black.
                Pattern pattern = Pattern.compile("((?i)" + escape(query) + ")");
                Matcher matcher = pattern.matcher(name);
                while (matcher.find()) {
                    spannable.setSpan(new ForegroundColorSpan(Color.BLACK), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                textViewName.setText(spannable);
            }
            if (TextUtils.isEmpty(model)) {
                textViewModel.setVisibility(View.GONE);
            } else {
                // The model is first formatted through a string resource, so the query is searched
                // in the formatted text, and a match may fall in the resource's own wording as
                // well as in the model name.
                model = textViewModel.getContext().getString(R.string.item_search_model, model);
                Spannable spannable = new SpannableString(model);
                Pattern pattern = Pattern.compile("((?i)" + escape(query) + ")");
                Matcher matcher = pattern.matcher(model);
                boolean styleWasApplied = false;
                while (matcher.find()) {
                    styleWasApplied = true;
                    spannable.setSpan(new ForegroundColorSpan(Color.BLACK), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                textViewModel.setText(spannable);
                // The model line stays visible only when at least one match was found; otherwise
                // it is hidden even though its text was set.
                textViewModel.setVisibility(styleWasApplied ? View.VISIBLE : View.GONE);
            }
            if (TextUtils.isEmpty(price)) {
                textViewPrice.setVisibility(View.GONE);
            } else {
                textViewPrice.setVisibility(View.VISIBLE);
                textViewPrice.setText(price);
            }
        }

        @Override
        public void onClick(final View v) {
            if (lastProduct != null && (v.getContext() instanceof MainActivity)) {
                // The delay is twice the platform short animation duration, so a 200 ms setting
                // gives 400 ms. The search fragment is closed right away below, and the product
                // screen opens only after this delay.
                int delay = Bus.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime) * 2;
                Utils.runOnUiDelay(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread after the delay and reads lastProduct at that
                        // moment, not at click time.
                        Utils.showFragment(FragmentProductInfo.create(lastProduct.getId(), lastProduct.getText(), lastProduct.modelCode,
                                true, 1, -1L, null), (MainActivity) v.getContext(), true);
                        ((MainActivity) v.getContext()).closeMenu();
                        Application.sendEvent("gavirt/alert/SearchProduct");
                    }
                }, delay);

                if (v.getContext() instanceof MainActivity) {
                    ((MainActivity) v.getContext()).closeSearchFragment();
                }
            }
        }

        // Turns every character into a \\uXXXX escape so the query matches literally in a regex
        public static String escape(String s) {
            char[] arr = s.toCharArray();
            StringBuilder builder = new StringBuilder();
            for (char a : arr) {
                builder.append("\\u");
                builder.append(toHex(a, 4));
            }
            return builder.toString();
        }

        /**
         * Left-pads the hex form of i with zeros up to len digits and never trims it: toHex(97, 4)
         * gives "0061". A char's value never exceeds "ffff", so four digits always suffice for
         * escape.
         */
        public static String toHex(int i, int len) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(Integer.toHexString(i));
            while (stringBuilder.length() < len) {
                stringBuilder.insert(0, '0');
            }
            return stringBuilder.toString();
        }
    }

    /**
     * Creator used by the Parcelable machinery to rebuild items through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ItemSearchResult> CREATOR = new Parcelable.Creator<ItemSearchResult>() {
        @Override
        public ItemSearchResult createFromParcel(Parcel in) {
            return new ItemSearchResult(in);
        }

        @Override
        public ItemSearchResult[] newArray(int size) {
            return new ItemSearchResult[size];
        }
    };

}
