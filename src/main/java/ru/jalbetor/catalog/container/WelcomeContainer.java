/*
 * Carries the theme and city arrays as one Parcelable value. Both arrays are written as typed
 * arrays, themes first. The Parcel constructor reads them with each type's CREATOR in that same
 * order, so the two sides must change together.
 */
package ru.jalbetor.catalog.container;

import android.os.Parcel;
import android.os.Parcelable;

import ru.jalbetor.catalog.model.Theme;
import ru.jalbetor.catalog.model.preorder.City;

public class WelcomeContainer implements Parcelable {
    public final Theme[] themes;
    public final City[] cities;

    /**
     * Starts with empty arrays rather than null, so callers can iterate without null checks.
     */
    public WelcomeContainer() {
        themes = new Theme[0];
        cities = new City[0];
    }

    public WelcomeContainer(Theme[] themes, City[] cities) {
        this.themes = themes;
        this.cities = cities;
    }

    /**
     * The read order must match writeToParcel: themes first, then cities.
     */
    protected WelcomeContainer(Parcel in) {
        themes = in.createTypedArray(Theme.CREATOR);
        cities = in.createTypedArray(City.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(themes, flags);
        dest.writeTypedArray(cities, flags);
    }

    public static final Creator<WelcomeContainer> CREATOR = new Creator<WelcomeContainer>() {
        @Override
        public WelcomeContainer createFromParcel(Parcel in) {
            return new WelcomeContainer(in);
        }

        @Override
        public WelcomeContainer[] newArray(int size) {
            return new WelcomeContainer[size];
        }
    };
}
