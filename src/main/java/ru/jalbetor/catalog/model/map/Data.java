/*
 * A parcelable id/name pair, read either from a server JSON object through Utils.optInt and
 * optString, or from a Parcel through CREATOR. This lets it travel in intents and bundles.
 */
package ru.jalbetor.catalog.model.map;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.jalbetor.catalog.utils.Utils;

/**
 * One entry of a service category: its id and name.
 */
public class Data implements Parcelable {
    public static final String ID = "id";
    public static final String NAME = "name";
    public final int id;
    public final String name;

    public Data(JSONObject json) {
        // What a missing or mistyped key yields is decided by Utils.optInt and optString.
        this.id = Utils.optInt(json, ID);
        this.name = Utils.optString(json, NAME);
    }

    /**
     * Reads id and then name, the same order writeToParcel uses.
     */
    protected Data(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Data from a Parcel, and
     * newArray serves typed array reads.
     */
    public static final Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel in) {
            return new Data(in);
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };
}
