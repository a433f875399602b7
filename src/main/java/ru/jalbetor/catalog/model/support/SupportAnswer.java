/*
 * Parses a support response JSON object into arrays of categories, promos and info entries.
 * Categories and promos come from Utils helpers under the keys categories and promo, while info is
 * parsed here by optInfo.
 */
package ru.jalbetor.catalog.model.support;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.jalbetor.catalog.model.Category;
import ru.jalbetor.catalog.model.Promo;
import ru.jalbetor.catalog.utils.Utils;

public class SupportAnswer {
    //region fields
    public final Category[] categories;
    public final Promo[] promos;
    public final Info[] info;

    //endregion

    //region CONST
    public static final String CATEGORIES = "categories";
    public static final String PROMO = "promo";
    public static final String INFO = "info";
    //endregion

    //region constructors
    public SupportAnswer(JSONObject json) {
        this.categories = Utils.optCategories(json, CATEGORIES);
        this.promos = Utils.optPromos(json, PROMO);
        this.info = optInfo(json, INFO);
    }

    /**
     * Returns null when source is null or the key is absent or JSON null. A non-array value gives
     * an empty array, because optJSONArray yields null for it. For {"info":[{},{}]} the result
     * holds two Info objects, one per element.
     */
    private Info[] optInfo(JSONObject source, String tag) {
        if (source == null || !source.has(tag) || source.isNull(tag)) {
            return null;
        }
        JSONArray array = source.optJSONArray(tag);
        int length = array == null ? 0 : array.length();
        Info[] infos = new Info[length];
        for (int i = 0; i < length; i++) {
            infos[i] = new Info(array.optJSONObject(i));
        }
        return infos;
    }
    //endregion
}
