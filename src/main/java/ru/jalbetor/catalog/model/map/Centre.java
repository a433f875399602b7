/*
 * Models one service centre read from a JSON object and exposes it to map and list code through
 * the PointItem interface. The constructor copies each JSON field using the key constants at the
 * top of the class. getGroups turns the integer productCategories into sorted, distinct string ids
 * and keeps the result. hasCategory matches a filter key against those strings, and
 * ServiceCentresAnswer.sort relies on it to select centres.
 */
package ru.jalbetor.catalog.model.map;

import android.location.Location;
import android.util.SparseArray;

import org.json.JSONObject;

import ru.jalbetor.catalog.utils.Utils;

public class Centre implements FilterMapAnswer.PointItem {
    /**
     * JSON keys read by the constructor. The flag keys are snake_case and the others are
     * PascalCase, so each one must match its JSON field exactly.
     */
    public final String ID = "Id";
    public final String SHIPTO = "Shipto";
    public final String SOLDTO = "Soldto";
    public final String TRADEMARK = "Trademark";
    public final String NAME = "Name";
    public final String COUNTRY = "Country";
    public final String CITY_NAME = "CityName";
    public final String CITY_ID = "CityId";
    public final String ADDRESS = "Address";
    public final String PHONE = "Phone";
    public final String METRO = "Metro";
    public final String LATITUDE = "Latitude";
    public final String LONGITUDE = "Longitude";
    public final String WEEK_DAYS = "WeekDays";
    public final String SATUR_DAYS = "SaturDays";
    public final String HOLI_DAYS = "HoliDays";
    public final String IS_PLAZA = "is_plaza";
    public final String IS_VIP = "is_vip";
    public final String IS_PREODER = "is_preorder";
    public final String IS_B2B = "is_b2b";
    public final String IS_AIRC_INSTALL = "is_airc_install";
    public final String IS_INHOME = "is_inhome";
    public final String STAR_RATING = "StarRating";
    public final String ASC_AUTHORITIES = "AscAuthorities";
    public final String PRODUCT_CATEGORIES = "ProductCategories";


    public final int id;
    public final String shipto;
    public final String soldto;
    public final String trademark;
    public final String name;
    public final String country;
    public final String cityName;
    public final int cityId;
    public final String address;
    public final String phone;
    public final String metro;
    public final double latitude;
    public final double longitude;
    public final String weekDays;
    public final String saturDays;
    public final String holiDays;
    public final int isPlaza;
    public final int isVIP;
    public final int isPreorder;
    public final int isB2B;
    public final int isAircInstall;
    public final int isInhome;
    public final int starRating;
    public final int[] productCategories;
    private String[] productGroups;

    /**
     * Numeric flags such as isPlaza are kept as ints. isPlaza() treats only the value 1 as true.
     */
    public Centre(JSONObject json) {
        this.id = Utils.optInt(json, ID);
        this.shipto = Utils.optString(json, SHIPTO);
        this.soldto = Utils.optString(json, SOLDTO);
        this.trademark = Utils.optString(json, TRADEMARK);
        this.name = Utils.optString(json, NAME);
        this.country = Utils.optString(json, COUNTRY);
        this.cityName = Utils.optString(json, CITY_NAME);
        this.cityId = Utils.optInt(json, CITY_ID);
        this.address = Utils.optString(json, ADDRESS);
        this.phone = Utils.optString(json, PHONE);
        this.metro = Utils.optString(json, METRO);
        this.latitude = Utils.optDouble(json, LATITUDE);
        this.longitude = Utils.optDouble(json, LONGITUDE);
        this.weekDays = Utils.optString(json, WEEK_DAYS);
        this.saturDays = Utils.optString(json, SATUR_DAYS);
        this.holiDays = Utils.optString(json, HOLI_DAYS);
        this.isPlaza = Utils.optInt(json, IS_PLAZA);
        this.isVIP = Utils.optInt(json, IS_VIP);
        this.isPreorder = Utils.optInt(json, IS_PREODER);
        this.isB2B = Utils.optInt(json, IS_B2B);
        this.isAircInstall = Utils.optInt(json, IS_AIRC_INSTALL);
        this.isInhome = Utils.optInt(json, IS_INHOME);
        this.starRating = Utils.optInt(json, STAR_RATING);
        this.productCategories = Utils.optInts(json, PRODUCT_CATEGORIES);
    }


    /**
     * Location.distanceBetween writes the distance in meters into results[0]. The caller's point
     * is the start and this centre is the end.
     */
    @Override
    public float distanceTo(double latitude, double longitude) {
        float[] results = new float[1];
        Location.distanceBetween(latitude, longitude, this.latitude, this.longitude, results);
        return results[0];
    }

    @Override
    public String getCompanyName() {
        return name;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public String getSchedule() {
        return weekDays;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    /**
     * Example: productCategories [7, 3, 7] gives ["3", "7"]. A non-empty productGroups left by an
     * earlier call is returned as is, so the array is built once per centre. An empty input
     * returns a fresh empty array and stores nothing.
     */
    @Override
    public String[] getGroups() {
        if (!Utils.isEmpty(productGroups)) {
            return productGroups;
        }

        if (productCategories == null || productCategories.length == 0) {
            return new String[0];
        }

        // SparseArray keys give distinct, sorted category ids
        SparseArray<Object> sparseArray = new SparseArray<>();
        for (int i = 0; i < productCategories.length; i++) {
            sparseArray.put(productCategories[i], null);
        }

        // keyAt walks the keys in ascending order, so the output does not keep the JSON order.
        int size = sparseArray.size();
        String[] groups = new String[size];
        for (int i = 0; i < size; i++) {
            groups[i] = String.valueOf(sparseArray.keyAt(i));
        }

        productGroups = groups;
        return productGroups;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public int getRating() {
        return starRating;
    }

    @Override
    public boolean isPlaza() {
        return isPlaza == 1;
    }


    /**
     * Compares, ignoring case, against the string ids from getGroups. The argument must therefore
     * be a decimal id such as "7", not a category name. A null category never matches, because
     * equalsIgnoreCase(null) is false.
     */
    public boolean hasCategory(String category) {
        String[] groups = getGroups();

        for (int i = 0; i < groups.length; i++) {
            if (groups[i].equalsIgnoreCase(category)) {
                return true;
            }
        }
        return false;
    }


}
