/*
 * Parses a store response into StoreCategory and Store arrays and answers the FilterMapAnswer
 * queries over them. An absent or empty JSON array leaves the matching field null. As a result,
 * getPointItems and getCategories can return null, while getCategoriesParcelable returns an empty
 * array instead. sort keeps the stores whose flags match any key of a filter map.
 */
package ru.jalbetor.catalog.model.map;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.jalbetor.catalog.utils.Utils;

public class StoresAnswer implements FilterMapAnswer {
    public Store[] stores;
    public final StoreCategory[] categories;

    public StoresAnswer(JSONObject json) {
        JSONArray categoryArray = json.optJSONArray(CATEGORY);
        if (categoryArray == null || categoryArray.length() == 0) {
            categories = null;
        } else {
            int length = categoryArray.length();
            categories = new StoreCategory[length];
            for (int i = 0; i < categories.length; i++) {
                categories[i] = new StoreCategory(categoryArray.optJSONObject(i));
            }
        }

        JSONArray dataArray = json.optJSONArray(DATA);
        if (dataArray == null || dataArray.length() == 0) {
            stores = null;
        } else {
            int length = dataArray.length();
            stores = new Store[length];
            for (int i = 0; i < stores.length; i++) {
                stores[i] = new Store(dataArray.optJSONObject(i));
            }
        }
    }

    @Override
    public boolean isEmpty() {
        return Utils.isEmpty(categories) && Utils.isEmpty(stores);
    }

    @Override
    public Parcelable[] getCategoriesParcelable() {
        if (Utils.isEmpty(categories)) return new Parcelable[0];

        return categories;
    }

    @Override
    public PointItem[] getPointItems() {
        return stores;
    }

    @Override
    public CategoryItem[] getCategories() {
        return categories;
    }

    /**
     * Compares the id with each category code, ignoring case, and returns the first match's name,
     * or null when none matches.
     */
    @Override
    public String getCategoryNameById(String id) {
        if (Utils.isEmpty(categories)) return null;

        for (int i = 0; i < categories.length; i++) {
            StoreCategory item = categories[i];

            if (item.getId().equalsIgnoreCase(id)) {
                return item.getName();
            }
        }
        return null;
    }

    /**
     * Keeps array order and adds each store at most once; a store is kept when any filter key
     * names one of its set flags. Example: keys {"IT", "PHOTO"} keep a store with IT true and
     * PHOTO false. An empty map returns an empty array, not every store.
     */
    public Store[] sort(Map<String, TableFilter> mapFilters) {
        if (mapFilters.isEmpty() || Utils.isEmpty(stores)) {
            return new Store[0];
        }

        List<Store> list = new ArrayList<>();
        for (int i = 0; i < stores.length; i++) {
            Store store = stores[i];
            Iterator<String> iterator = mapFilters.keySet().iterator();

            while (iterator.hasNext()) {
                String categoryName = iterator.next();

                if (store.hasCategory(categoryName)) {
                    list.add(store);
                    break;
                }
            }
        }
        return list.toArray(new Store[list.size()]);
    }

}
