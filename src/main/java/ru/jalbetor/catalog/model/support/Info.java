package ru.jalbetor.catalog.model.support;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import ru.jalbetor.catalog.utils.Utils;

/**
 * A support contact: its type (phone, email, chat or a social network) and its value (a number or
 * an address).
 */
public class Info implements Parcelable {

    public enum Type {
        phone, email, chat, vkontakte, facebook
    }

    //region fields
    public final String type;
    public final String value;
    //endregion

    //region CONST
    public static final String TYPE = "type";
    public static final String VALUE = "value";
    //endregion

    //region constructors
    public Info(JSONObject json) {
        this.type = Utils.optString(json, TYPE);
        this.value = Utils.optString(json, VALUE);
    }
    //endregion

    /**
     * Null for a missing or unknown type.
     */
    public Type getType() {
        try {
            return Type.valueOf(type);
        } catch (Exception e) {
            return null;
        }
    }

    //region parcel

    protected Info(Parcel in) {
        type = in.readString();
        value = in.readString();
    }

    public static final Creator<Info> CREATOR = new Creator<Info>() {
        @Override
        public Info createFromParcel(Parcel in) {
            return new Info(in);
        }

        @Override
        public Info[] newArray(int size) {
            return new Info[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(value);
    }

    //endregion
}
