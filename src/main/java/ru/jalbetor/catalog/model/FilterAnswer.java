/*
 * Wraps a filter query response for one category: spec groups, a price range and matching
 * products. It parses the JSON, can be parcelled, and flattens itself into FilterItem rows for a
 * list, putting a generated price header and price range filter first when prices exist, then each
 * group header followed by its filters. The price labels come from string resources at
 * construction time.
 */
package ru.jalbetor.catalog.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.androidbus.core.Bus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.utils.JSONUtils;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.utils.Utils;

public class FilterAnswer implements Parcelable {

    private static final String STATUS = "status";
    private static final String SPECIFICATIONS = "specifications";
    private static final String PRICES = "prices";
    private static final String PRODUCTS = "products";

    /**
     * Field initializers run for every constructor, including the parcel one, so Bus must already
     * hold a context whenever an instance is created.
     */
    private final String price = Bus.getContext().getString(R.string.item_filter_price);
    private final String recommendPrice = Bus.getContext().getString(R.string.item_filter_recommend_price);

    private final String status;
    private final long categoryId;

    public final FilterGroup[] filterGroups;
    public final Prices prices;
    public final Product[] products;

    /**
     * A failure reading prices is swallowed and leaves prices null, which later skips the price
     * rows.
     */
    public FilterAnswer(long categoryId, JSONObject json) {
        this.categoryId = categoryId;
        this.status = JSONUtils.optString(json, STATUS);
        this.filterGroups = JSONUtils.optFilterGroupsArray(json, SPECIFICATIONS, categoryId);

        Prices prices = null;
        try {
            prices = JSONUtils.optPrices(json, PRICES, categoryId);
        } catch (Exception e) {
            // do nothing
        }
        this.prices = prices;

        this.products = Utils.optTypedArray(json,  PRODUCTS, Product.JSON_CREATOR);
    }

    /**
     * Builds an answer from parts already in memory; status is null.
     */
    public FilterAnswer(long categoryId, FilterGroup[] filterGroups, Prices prices, Product[] products) {
        this.categoryId = categoryId;
        this.status = null;
        this.filterGroups = filterGroups;
        this.prices = prices;
        this.products = products;
    }

    public static final Creator<FilterAnswer> CREATOR = new Creator<FilterAnswer>() {
        @Override
        public FilterAnswer createFromParcel(Parcel in) {
            return new FilterAnswer(in);
        }

        @Override
        public FilterAnswer[] newArray(int size) {
            return new FilterAnswer[size];
        }
    };

    /**
     * Reads categoryId, status, groups, prices and products in the order writeToParcel writes
     * them; a missing or empty array becomes an empty array, never null.
     */
    private FilterAnswer(Parcel in) {
        categoryId = in.readLong();
        status = in.readString();

        Parcelable[] tmp = in.readParcelableArray(FilterGroup.class.getClassLoader());
        if (tmp != null && tmp.length > 0) {
            filterGroups = new FilterGroup[tmp.length];
            for (int i = 0; i < filterGroups.length; i++) {
                filterGroups[i] = (FilterGroup) tmp[i];
            }
        } else {
            filterGroups = new FilterGroup[0];
        }

        prices = in.readParcelable(Prices.class.getClassLoader());

        tmp = in.readParcelableArray(FilterGroup.class.getClassLoader());
        if (tmp != null && tmp.length > 0) {
            products = new Product[tmp.length];
            for (int i = 0; i < products.length; i++) {
                products[i] = (Product) tmp[i];
            }
        } else {
            products = new Product[0];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(categoryId);
        dest.writeString(status);
        dest.writeParcelableArray(filterGroups, flags);
        dest.writeParcelable(prices, flags);
        dest.writeParcelableArray(products, flags);
    }

    /**
     * True for a null or empty array.
     */
    public boolean hasNotFilterGroups() {
        return filterGroups == null || filterGroups.length <= 0;
    }

    /**
     * Example: with prices, group G1 holding basic f1 and non-basic f2, and G2 with no basic
     * filter, the result is price header, price filter, G1, f1.
     */
    public List<FilterItem> createListOfBasicFilterItems() {
        final List<FilterItem> result = new ArrayList<>();
        if (prices != null) {
            fillPrices(result);
        }
        if (hasNotFilterGroups()) {
            return result;
        }
        for (FilterGroup filterGroup : filterGroups) {
            if (filterGroup.hasBasicFilters()) {
                result.addAll(filterGroup.createListOfBasicItems());
            }
        }
        return result;
    }

    /**
     * Same layout as the basic list, but every group with filters contributes all of them.
     */
    public List<FilterItem> createListOfAllFilterItems() {
        final List<FilterItem> result = new ArrayList<>();
        if (prices != null) {
            fillPrices(result);
        }
        if (hasNotFilterGroups()) {
            return result;
        }
        for (FilterGroup filterGroup : filterGroups) {
            if (filterGroup.hasFilters()) {
                result.addAll(filterGroup.createListOfItems());
            }
        }
        return result;
    }

    /**
     * Adds a header group named with the price label, then a range filter built from the price
     * bounds. The filter is created as a range, which sets ITEM_RANGE, then retagged ITEM_PRICE so
     * getType reports a price row. An exception after the header is added logs and leaves only the
     * header.
     */
    private void fillPrices(List<FilterItem> result) {
        try {
            final JSONObject priceGroup = new JSONObject();
            priceGroup.put("name", price);
            result.add(new FilterGroup(categoryId, priceGroup));
            final JSONObject jRecommendPrice = new JSONObject();
            jRecommendPrice.put("group", "");
            jRecommendPrice.put("name", recommendPrice);
            jRecommendPrice.put("type", Filter.Type.range);
            jRecommendPrice.put("isBasic", true);
            jRecommendPrice.put("isActive", true);
            jRecommendPrice.put("min_range_value", prices.minRangeValue);
            jRecommendPrice.put("max_range_value", prices.maxRangeValue);
            final Filter recommendPriceFilter = new Filter(jRecommendPrice, categoryId);
            recommendPriceFilter.ITEM_TYPE = Filter.ITEM_PRICE;
            result.add(recommendPriceFilter);
        } catch (Exception e) {
            L.e(e);
        }
    }
}
