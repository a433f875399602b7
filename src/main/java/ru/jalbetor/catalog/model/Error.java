/*
 * Carries a server error record (code, description, line, file) that can be filled by Gson through
 * the annotated keys, by the JSON constructor, or from a parcel.
 */
package ru.jalbetor.catalog.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import ru.jalbetor.catalog.utils.JsonCreator;

public class Error implements Parcelable {

    @SerializedName("error_code")
    public final int errorCode;
    @SerializedName("error_description")
    public final String errorDescription;
    @SerializedName("error_line")
    public final int errorLine;
    @SerializedName("error_file")
    public final String errorFile;

    public Error(Parcel in) {
        this.errorCode = in.readInt();
        this.errorDescription = in.readString();
        this.errorLine = in.readInt();
        this.errorFile = in.readString();
    }

    /**
     * Uses optInt and optString, so a missing key yields 0 or an empty string rather than
     * throwing.
     */
    public Error(JSONObject json, int i) {
        this.errorCode = json.optInt("error_code");
        this.errorDescription = json.optString("error_description");
        this.errorLine = json.optInt("error_line");
        this.errorFile = json.optString("error_file");
    }

    public static final Creator<Error> CREATOR = new Creator<Error>() {
        @Override
        public Error createFromParcel(Parcel in) {
            return new Error(in);
        }

        @Override
        public Error[] newArray(int size) {
            return new Error[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order int, string, int, string must match the reads in the Parcel constructor.
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorDescription);
        dest.writeInt(this.errorLine);
        dest.writeString(this.errorFile);
    }

    /**
     * Factory that builds an Error from a JSONObject through the JSON constructor and makes typed
     * arrays for results.
     */
    public static final JsonCreator<Error> JSON_CREATOR = new JsonCreator<Error>() {

        @Override
        public Error createFromJson(JSONObject json, int index) {
            return new Error(json, index);
        }

        @Override
        public Error[] newArray(int size) {
            return new Error[size];
        }
    };
}
