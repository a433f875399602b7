/*
 * Holds two counters, a launch count and a star count, built from JSON, from explicit values or
 * from a Parcel, and written to a Parcel.
 */
package ru.jalbetor.catalog.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import ru.jalbetor.catalog.utils.Utils;

public class Review implements Parcelable {

    /**
     * These key constants serve both as Gson names on the fields and as keys for the JSON
     * constructor, so both parsing paths read the same names.
     */
    public static final String NUMBER_LAUNCHERS = "numberLaunches";

    public static final String NUMBER_STARS = "numberStars";

    public static final Creator<Review> CREATOR = new Creator<Review>() {
        @Override
        public Review createFromParcel(Parcel source) {
            return new Review(source);
        }

        @Override
        public Review[] newArray(int size) {
            return new Review[size];
        }
    };
    @SerializedName(NUMBER_LAUNCHERS)
    public final int numberLaunches;
    @SerializedName(NUMBER_STARS)
    public final int numberStars;

    public Review(JSONObject b) {
        numberLaunches = Utils.optInt(b, NUMBER_LAUNCHERS);
        numberStars = Utils.optInt(b, NUMBER_STARS);
    }

    public Review(int numberLaunches, int numberStars) {
        this.numberLaunches = numberLaunches;
        this.numberStars = numberStars;
    }

    /**
     * Reads the two ints in the order writeToParcel writes them; changing one order without the
     * other swaps the values.
     */
    public Review(Parcel p) {
        numberLaunches = p.readInt();
        numberStars = p.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(numberLaunches);
        dest.writeInt(numberStars);
    }
}
