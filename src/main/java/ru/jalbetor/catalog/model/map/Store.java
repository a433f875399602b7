/*
 * Models one store that is read from JSON, passed between Android components as a Parcelable, and
 * shown through the PointItem interface. Five boolean fields record which product categories the
 * store carries, and hasCategory maps a filter key to one of them; StoresAnswer.sort relies on
 * this to select stores. The Parcel constructor and writeToParcel must read and write the same
 * fields in the same order.
 */
package ru.jalbetor.catalog.model.map;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.jalbetor.catalog.utils.Utils;

public class Store implements Parcelable, FilterMapAnswer.PointItem {
    public int id;
    public int shopCounter;
    public String name;
    public String address;
    public String city;
    public double latitude;
    public double longitude;
    public String weekDays;
    public String phone;
    public int companyId;
    public String companyName;
    public String mcsCode;
    public int isGoldenRing;

    /**
     * Category flags named after the five filter codes that hasCategory accepts.
     */
    public boolean AV;
    public boolean HA;
    public boolean IT;
    public boolean MOBILE;
    public boolean PHOTO;
    public String[] productGroups;

    public Store(JSONObject json) {
        this.id = Utils.optInt(json, "Id");
        this.shopCounter = Utils.optInt(json, "ShopCounter");
        this.name = Utils.optString(json, "Name");
        this.address = Utils.optString(json, "Address");
        this.city = Utils.optString(json, "City");
        this.latitude = Utils.optDouble(json, "Latitude");
        this.longitude = Utils.optDouble(json, "Longitude");
        this.weekDays = Utils.optString(json, "WeekDays");
        this.phone = Utils.optString(json, "Phone");

        this.companyId = Utils.optInt(json, "CompanyId");
        this.companyName = Utils.optString(json, "CompanyName");
        this.mcsCode = Utils.optString(json, "MCS_Code");
        this.isGoldenRing = Utils.optInt(json, "IsGoldenRing");

        this.AV = Utils.optBoolean(json, "AV");
        this.HA = Utils.optBoolean(json, "HA");
        this.IT = Utils.optBoolean(json, "IT");
        this.MOBILE = Utils.optBoolean(json, "MOBILE");
        this.PHOTO = Utils.optBoolean(json, "PHOTO");

        // Group strings are kept apart from the five flags. getGroups returns them, but
        // hasCategory does not use them.
        productGroups = Utils.optStrings(json, "ProductGroups");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go at the same
     * position in both methods, or every later field reads the wrong data.
     */
    protected Store(Parcel in) {
        id = in.readInt();
        shopCounter = in.readInt();
        name = in.readString();
        address = in.readString();
        city = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        weekDays = in.readString();
        phone = in.readString();
        companyId = in.readInt();
        companyName = in.readString();
        mcsCode = in.readString();
        isGoldenRing = in.readInt();
        // Booleans travel as ints: 1 for true, 0 for false.
        AV = in.readInt() == 1;
        HA = in.readInt() == 1;
        IT = in.readInt() == 1;
        MOBILE = in.readInt() == 1;
        PHOTO = in.readInt() == 1;
        productGroups = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(shopCounter);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(weekDays);
        dest.writeString(phone);
        dest.writeInt(companyId);
        dest.writeString(companyName);
        dest.writeString(mcsCode);
        dest.writeInt(isGoldenRing);
        dest.writeInt(AV ? 1 : 0);
        dest.writeInt(HA ? 1 : 0);
        dest.writeInt(IT ? 1 : 0);
        dest.writeInt(MOBILE ? 1 : 0);
        dest.writeInt(PHOTO ? 1 : 0);
        dest.writeStringArray(productGroups);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Store> CREATOR = new Parcelable.Creator<Store>() {
        @Override
        public Store createFromParcel(Parcel in) {
            return new Store(in);
        }

        @Override
        public Store[] newArray(int size) {
            return new Store[size];
        }
    };

    /**
     * Location.distanceBetween writes the distance in meters into results[0].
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

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    /**
     * Stores are never plaza points and carry no rating, so isPlaza and getRating return fixed
     * values.
     */
    @Override
    public boolean isPlaza() {
        return false;
    }

    @Override
    public int getRating() {
        return 0;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it show up in this store.
     */
    @Override
    public String[] getGroups() {
        return productGroups;
    }

    /**
     * Ignores case, so "av" and "AV" both return the AV flag. Any key other than the five codes
     * returns false, so a numeric or unknown filter id never matches a store.
     */
    public boolean hasCategory(String category) {
        if (category.equalsIgnoreCase("AV")) {
            return AV;
        } else if (category.equalsIgnoreCase("HA")) {
            return HA;
        } else if (category.equalsIgnoreCase("IT")) {
            return IT;
        } else if (category.equalsIgnoreCase("MOBILE")) {
            return MOBILE;
        } else if (category.equalsIgnoreCase("PHOTO")) {
            return PHOTO;
        }
        return false;
    }
}
