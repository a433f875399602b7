/*
 * Null-tolerant readers for org.json objects. Each returns a default instead of throwing when the
 * object is null, the key is absent or the value is JSON null. The defaults differ by method:
 * Filter and FilterGroup readers return empty arrays, string and long arrays and Prices come back
 * null, numbers 0 and booleans false. Model objects are built with the given catalog node id.
 */
package ru.jalbetor.catalog.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.jalbetor.catalog.model.Filter;
import ru.jalbetor.catalog.model.FilterGroup;
import ru.jalbetor.catalog.model.Prices;

public class JSONUtils {

    /**
     * Elements that are not JSON objects are skipped, so the result can be shorter than the JSON
     * array.
     */
    public static Filter[] optFilterArray(final JSONObject json, final String name, final long catalogNodeId) {

        Filter[] filters;

        if (hasObject(json, name)) {
            final JSONArray array = json.optJSONArray(name);
            final List<Filter> list = new ArrayList<Filter>();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject childJSON = array.optJSONObject(i);
                if (childJSON != null) {
                    list.add(new Filter(childJSON, catalogNodeId));
                }
            }
            filters = list.toArray(new Filter[list.size()]);
        } else {
            // An absent key gives an empty array rather than null, so callers can iterate without
            // a check.
            filters = new Filter[]{};
        }

        return filters;
    }

    public static FilterGroup[] optFilterGroupsArray(final JSONObject json, final String name, final long catalogNodeId) {

        FilterGroup[] filterGroups;

        if (hasObject(json, name)) {
            final JSONArray array = json.optJSONArray(name);
            final List<FilterGroup> list = new ArrayList<FilterGroup>();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject childJSON = array.optJSONObject(i);
                if (childJSON != null) {
                    list.add(new FilterGroup(catalogNodeId, childJSON));
                }
            }
            filterGroups = list.toArray(new FilterGroup[list.size()]);
        } else {
            filterGroups = new FilterGroup[]{};
        }

        return filterGroups;
    }

    /**
     * Returns null when the key is absent, so callers must check before use.
     */
    public static Prices optPrices(final JSONObject json, final String name, final long catalogNodeId) {

        Prices prices;
        if (hasObject(json, name)) {
            final JSONObject optJSONObject = json.optJSONObject(name);
            prices = new Prices(catalogNodeId, optJSONObject);
        } else {
            prices = null;
        }

        return prices;
    }

    /**
     * A present value that is not an array gives an empty array, while an absent key gives null.
     * Elements are coerced to text, so 5 becomes "5".
     */
    public static String[] optStrings(final JSONObject json, final String name) {

        String[] images;

        if (hasObject(json, name)) {
            final JSONArray array = json.optJSONArray(name);
            final int length = array == null ? 0 : array.length();
            images = new String[length];
            for (int i = 0; i < length; i++) {
                images[i] = array.optString(i);
            }
        } else {
            images = null;
        }

        return images;
    }

    public static String[] optStringsArray(final JSONObject json, final String name) {

        String[] images;

        if (hasObject(json, name)) {
            final JSONArray array = json.optJSONArray(name);
            final List<String> list= new ArrayList<String>();
            for (int i = 0, length = array.length(); i < length; i++) {
                final String elem = array.optString(i);
                if (elem != null) list.add(elem);
            }
            images = list.toArray(new String[list.size()]);
        } else {
            images = null;
        }

        return images;
    }

    /**
     * A present value that is not an array gives an empty array; an element that is not numeric
     * becomes 0.
     */
    public static long[] optLongs(final JSONObject json, final String name) {

        long[] ids;

        if (hasObject(json, name)) {
            final JSONArray array = json.optJSONArray(name);
            final int length = array == null ? 0 : array.length();
            ids = new long[length];
            //noinspection ConstantConditions
            for (int i = 0; i < length; i++) {
                ids[i] = array.optLong(i);
            }
        } else {
            ids = null;
        }

        return ids;
    }

    public static long optLong(final JSONObject json, final String name) {

        // Gives 0 both when the key is absent and when it holds 0, so the two cases can't be told
        // apart.
        return json == null ? 0 : json.optLong(name);
    }

    public static String optString(final JSONObject json, final String name) {

        // The null check returns a Java null for JSON null, where optString alone would return the
        // text "null".
        return json != null && json.has(name) && !json.isNull(name) ? json.optString(name) : null;
    }

    public static double optDouble(final JSONObject json, final String name) {

        // Absent or JSON null gives 0; a present value that can't be read as a number gives NaN
        // from optDouble.
        return json != null && json.has(name) && !json.isNull(name) ? json.optDouble(name) : 0;
    }

    public static boolean optBoolean(final JSONObject json, final String name) {

        // False when the object is null, the key is absent or the value can't be read as a
        // boolean.
        return json != null && json.optBoolean(name);
    }

    public static int optInt(JSONObject json, String name) {

        return json == null ? 0 : json.optInt(name);
    }

    private static boolean hasObject(JSONObject json, String name) {

        // True only when the key exists and its value is not JSON null; every reader above relies
        // on this check.
        return json != null && json.has(name) && !json.isNull(name);
    }
}
