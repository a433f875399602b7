/*
 * Filters a product array locally against a map from each selected filter to its chosen values;
 * sendEvent reports each applied filter. filterProducts keeps a product only when matches accepts
 * it for every map entry. matches picks a check by filter kind: a price range on product.price, a
 * binary yes check, a numeric range on the specification, or name matching against the
 * comma-separated parts of the specification. Numbers are taken from free text by parseNumber, so
 * units and spaces around them do not matter.
 */
package ru.jalbetor.catalog.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.jalbetor.catalog.commons.Application;
import ru.jalbetor.catalog.model.Filter;
import ru.jalbetor.catalog.model.FilterItem;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.model.Specification;
import ru.jalbetor.catalog.model.Value;

/**
 * Offline filtering: keeps the products that match every chosen filter, the way the server does
 * for "category/N/specifications?...". A filter is matched against the product specification with
 * the filter's name as title.
 */
public class FilterUtils {

    private static final Pattern NUMBER = Pattern.compile("-?\\d+(?:[.,]\\d+)?");

    public static Product[] filterProducts(Product[] products, Map<Filter, Value[]> selected) {
        // With null or empty input the same array instance is returned. Otherwise a new array,
        // possibly empty, is built.
        if (products == null || selected == null || selected.isEmpty()) {
            return products;
        }
        List<Product> result = new ArrayList<>();
        for (Product product : products) {
            boolean matches = true;
            for (Map.Entry<Filter, Value[]> entry : selected.entrySet()) {
                // Stops at the first filter the product fails.
                if (!matches(product, entry.getKey(), entry.getValue())) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                result.add(product);
            }
        }
        return result.toArray(new Product[result.size()]);
    }

    /**
     * A filter without chosen values, or a binary filter set to "Нет", does not restrict (the
     * request sends nothing for it either).
     */
    private static boolean matches(Product product, Filter filter, Value[] values) {
        if (Utils.isEmpty(values)) {
            return true;
        }
        // Price is checked before any specification lookup because it reads product.price, not a
        // specification.
        if (filter.getType() == FilterItem.ITEM_PRICE) {
            return inRange(parseNumber(product.price), values);
        }
        String specValue = getSpecValue(product, filter.name);
        if (filter.isBinary()) {
            // Only a first value whose id equals BINARY_ID_YES restricts. The product must then
            // have a specification whose trimmed value equals BINARY_VALUE_YES, ignoring case. A
            // missing specification gives equalsIgnoreCase(null), which is false.
            return !String.valueOf(Value.BINARY_ID_YES).equals(values[0].id)
                    || Value.BINARY_VALUE_YES.equalsIgnoreCase(trim(specValue));
        }
        if (filter.isRange()) {
            return inRange(parseNumber(specValue), values);
        }
        // For a list filter, a product without that specification is never kept.
        if (specValue == null) {
            return false;
        }
        // A multi specification lists all the product's values: "128 ГБ, 256 ГБ".
        for (String part : specValue.split(", ")) {
            // Example: spec "128 ГБ, 256 ГБ" with chosen value "256 ГБ" matches on the second
            // part. Both sides are trimmed and compared ignoring case, and the text is split only
            // on a comma followed by a space.
            for (Value value : values) {
                if (value.name != null && value.name.trim().equalsIgnoreCase(part.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The value with id 0 is the lower bound, the other one the upper bound.
     */
    private static boolean inRange(Double number, Value[] values) {
        // A value without any number fails every range filter that has values, even when none of
        // the bounds parse.
        if (number == null) {
            return false;
        }
        for (Value value : values) {
            Double bound = parseNumber(value.name);
            // A bound without a number is skipped, which leaves that side of the range open.
            if (bound == null) {
                continue;
            }
            // Any id other than RANGE_MIN counts as the upper bound, and both bounds are
            // inclusive. Example: a min of 10000 and a max of 20000 with a price of "12990.00"
            // gives 12990, which is neither below 10000 nor above 20000, so the product is kept.
            if (String.valueOf(Value.RANGE_MIN).equals(value.id) ? number < bound : number > bound) {
                return false;
            }
        }
        return true;
    }

    private static String getSpecValue(Product product, String title) {
        Specification[] specifications = product.getSpecifications();
        if (specifications != null) {
            for (Specification specification : specifications) {
                // The first specification whose trimmed title equals the trimmed filter name,
                // ignoring case, wins.
                if (specification.title != null && specification.title.trim().equalsIgnoreCase(trim(title))) {
                    return specification.value;
                }
            }
        }
        return null;
    }

    /**
     * The first number in the text: "55", "12990.00", "6,1 дюйма".
     */
    private static Double parseNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // Plain and non-breaking spaces are removed first, so "12 990" reads as 12990. A decimal
        // comma becomes a point, so "6,1 дюйма" gives 6.1.
        Matcher matcher = NUMBER.matcher(text.replace(" ", "").replace("\u00a0", ""));
        return matcher.find() ? Double.valueOf(matcher.group().replace(',', '.')) : null;
    }

    private static String trim(String text) {
        return text == null ? null : text.trim();
    }

    /**
     * One event per applied filter: "gavirt/alert/Filter/<name>/<values>".
     */
    public static void sendEvent(ActiveFilters activeFilters) {
        // Example: a filter named Color with values Red and Blue sends
        // "gavirt/alert/Filter/Color/Red,Blue". With null values only the name is sent.
        for (Map.Entry<Filter, Value[]> entry : activeFilters.getMap().entrySet()) {
            StringBuilder event = new StringBuilder("gavirt/alert/Filter/").append(entry.getKey().name);
            Value[] values = entry.getValue();
            if (values != null) {
                for (int i = 0; i < values.length; i++) {
                    event.append(i == 0 ? "/" : ",").append(values[i].name);
                }
            }
            Application.sendEvent(event.toString());
        }
    }
}
