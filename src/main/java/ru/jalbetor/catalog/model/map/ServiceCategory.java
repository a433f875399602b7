/*
 * A named group of Data entries that is read from JSON and can be passed in a Parcel.
 * ServiceCentresAnswer builds one per category object and calls getCategoryName to turn a numeric
 * id into its display name.
 */
package ru.jalbetor.catalog.model.map;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.jalbetor.catalog.utils.Utils;

public class ServiceCategory implements FilterMapAnswer.CategoryItem, Parcelable{
    public static final String NAME = "name";
    public final String name;
    public final Data[] data;

    /**
     * dataName selects which array in the object holds the entries. A missing or empty array
     * leaves data null rather than empty.
     */
    public ServiceCategory(JSONObject json, String dataName) {
        this.name = Utils.optString(json, NAME);
        JSONArray jsonArray = json.optJSONArray(dataName);
        if (jsonArray == null || jsonArray.length() == 0) {
            data = null;
        } else {
            int length = jsonArray.length();
            data = new Data[length];

            for (int i = 0; i < length; i++) {
                data[i] = new Data(jsonArray.optJSONObject(i));
            }
        }
    }

    /**
     * Reads fields in the order writeToParcel writes them: name first, then the typed Data array.
     */
    protected ServiceCategory(Parcel in) {
        name = in.readString();
        data = in.createTypedArray(Data.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedArray(data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getId() {
        return "";
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The id string goes through Integer.parseInt, so a non-numeric id throws
     * NumberFormatException. The first Data entry with a matching id wins; for example, "12"
     * returns the name of the entry whose id is 12.
     */
    public String getCategoryName(String id) {
        if (Utils.isEmpty(data)) return null;

        int intId = Integer.parseInt(id);

        for (int i = 0; i < data.length; i++) {
            if (data[i].id == intId) {
                return data[i].name;
            }
        }
        return null;
    }

    public static final Parcelable.Creator<ServiceCategory> CREATOR = new Parcelable.Creator<ServiceCategory>() {
        @Override
        public ServiceCategory createFromParcel(Parcel in) {
            return new ServiceCategory(in);
        }

        @Override
        public ServiceCategory[] newArray(int size) {
            return new ServiceCategory[size];
        }
    };
}
