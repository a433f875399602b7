/*
 * A category filter entry for stores, built from the JSON name and code fields and able to be
 * passed in a Parcel. Its code serves as the category id, which StoresAnswer compares with a
 * requested id.
 */
package ru.jalbetor.catalog.model.map;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.jalbetor.catalog.utils.Utils;

public class StoreCategory implements FilterMapAnswer.CategoryItem, Parcelable{
    public static final String NAME = "name";
    public static final String CODE = "code";
    public final String name;
    public final String code;

    public StoreCategory(JSONObject json) {
        this.name = Utils.optString(json, NAME);
        this.code = Utils.optString(json, CODE);
    }

    /**
     * Reads name, then code, the order writeToParcel writes them.
     */
    protected StoreCategory(Parcel in) {
        name = in.readString();
        code = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StoreCategory> CREATOR = new Parcelable.Creator<StoreCategory>() {
        @Override
        public StoreCategory createFromParcel(Parcel in) {
            return new StoreCategory(in);
        }

        @Override
        public StoreCategory[] newArray(int size) {
            return new StoreCategory[size];
        }
    };

    /**
     * The code doubles as the id, so getCategoryNameById looks categories up by code.
     */
    @Override
    public String getId() {
        return code;
    }

    @Override
    public String getName() {
        return name;
    }
}
