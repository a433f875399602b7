/*
 * Shared contract for a parsed map response, which supplies PointItem entries and CategoryItem
 * filters. StoresAnswer and ServiceCentresAnswer read the same top-level JSON keys: DATA for the
 * points and CATEGORY for the categories.
 */
package ru.jalbetor.catalog.model.map;

import android.os.Parcelable;

public interface FilterMapAnswer {
    String DATA = "data";
    String CATEGORY = "category";

    CategoryItem[] getCategories();

    PointItem[] getPointItems();

    Parcelable[] getCategoriesParcelable();

    String getCategoryNameById(String id);

    boolean isEmpty();


    public interface PointItem {
        String getCompanyName();

        String getAddress();

        String getSchedule();

        String getPhone();

        String[] getGroups();

        float distanceTo(double latitude, double longitude);

        double getLatitude();

        double getLongitude();

        int getRating();

        boolean isPlaza();
    }

    public interface CategoryItem {
        String getId();

        String getName();
    }
}
