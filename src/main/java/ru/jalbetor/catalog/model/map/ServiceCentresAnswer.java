/*
 * Parses a service-centre response into ServiceCategory and Centre arrays and answers the
 * FilterMapAnswer queries over them. Each array is null, not empty, when its JSON array is absent
 * or empty, so getters that return it directly can return null. getCentres and getPlazaCentres
 * split the centres by the plaza flag. sort keeps the centres that match any key of a filter map.
 */
package ru.jalbetor.catalog.model.map;

import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.jalbetor.catalog.utils.Utils;

public class ServiceCentresAnswer implements FilterMapAnswer {
    public final ServiceCategory[] categories;
    public Centre[] centres;

    /**
     * Each category object's entries are read from its own DATA array, the same key used for the
     * top-level centre list.
     */
    public ServiceCentresAnswer(JSONObject json) {
        JSONArray categoryArray = json.optJSONArray(CATEGORY);
        if (categoryArray == null || categoryArray.length() == 0) {
            categories = null;
        } else {
            int catLength = categoryArray.length();
            categories = new ServiceCategory[catLength];
            for (int i = 0; i < categories.length; i++) {
                categories[i] = new ServiceCategory(categoryArray.optJSONObject(i), DATA);
            }
        }

        JSONArray dataArray = json.optJSONArray(DATA);
        if (dataArray == null ||
                dataArray.length() == 0) {
            centres = null;
        } else {
            int dataLength = dataArray.length();
            centres = new Centre[dataLength];
            for (int i = 0; i < centres.length; i++) {
                centres[i] = new Centre(dataArray.optJSONObject(i));
            }
        }
    }

    @Override
    public boolean isEmpty() {
        return Utils.isEmpty(categories) && Utils.isEmpty(centres);
    }

    /**
     * A ServiceCategory[] is returned as a Parcelable[] through array covariance. The empty case
     * returns a fresh array instead of null.
     */
    @Override
    public Parcelable[] getCategoriesParcelable() {
        if (Utils.isEmpty(categories)) return new Parcelable[0];

        return categories;
    }

    @Override
    public PointItem[] getPointItems() {
        return centres;
    }

    @Override
    public CategoryItem[] getCategories() {
        return categories;
    }

    /**
     * Asks each category in turn and returns the first non-empty name. null means no category
     * holds the id.
     */
    @Override
    public String getCategoryNameById(String id) {
        if (Utils.isEmpty(categories)) return null;

        for (int i = 0; i < categories.length; i++) {
            String categoryName = categories[i].getCategoryName(id);
            if (!TextUtils.isEmpty(categoryName)) {
                return categoryName;
            }
        }
        return null;
    }

    /**
     * Returns the centres whose isPlaza() is false, in array order; getPlazaCentres returns the
     * rest.
     */
    public List<Centre> getCentres() {
        if (Utils.isEmpty(centres)) return new ArrayList<>();

        List<Centre> list = new ArrayList<>();

        for (int i = 0; i < centres.length; i++) {
            if (!centres[i].isPlaza()) {
                list.add(centres[i]);
            }
        }
        return list;
    }

    public List<Centre> getPlazaCentres() {
        if (Utils.isEmpty(centres)) return new ArrayList<>();

        List<Centre> list = new ArrayList<>();

        for (int i = 0; i < centres.length; i++) {
            if (centres[i].isPlaza()) {
                list.add(centres[i]);
            }
        }
        return list;
    }

    /**
     * Filters rather than reorders: a centre is kept, once, if any filter key matches one of its
     * group ids. Example: keys {"3", "9"} and a centre with groups ["3", "7"] keep that centre. An
     * empty filter map returns no centres, not all of them.
     */
    public Centre[] sort(Map<String, TableFilter> mapFilters) {
        if (mapFilters.isEmpty() || Utils.isEmpty(centres)) {
            return new Centre[0];
        }

        List<Centre> list = new ArrayList<>();
        for (int i = 0; i < centres.length; i++) {
            Centre centre = centres[i];
            Iterator<String> iterator = mapFilters.keySet().iterator();

            while (iterator.hasNext()) {
                String categoryName = iterator.next();

                // break stops at the first match, so a centre is never added twice.
                if (centre.hasCategory(categoryName)) {
                    list.add(centre);
                    break;
                }
            }
        }
        return list.toArray(new Centre[list.size()]);
    }
}
