/*
 * Carries an array of themes with a notifications flag between Android components as a Parcelable.
 * writeToParcel writes the flag as an int first and the array second, and the Parcel constructor
 * reads them back in that same order, so the two must change together. Equality compares the flag
 * and then the themes in order.
 */
package ru.jalbetor.catalog.utils;

import android.os.Parcel;
import android.os.Parcelable;

import ru.jalbetor.catalog.model.Theme;

public class ThemesContainer implements Parcelable {
    public final Theme[] themes;
    public final boolean notificationsIsOn;

    public ThemesContainer(Theme[] themes, boolean notificationsIsOn) {
        this.themes = themes;
        this.notificationsIsOn = notificationsIsOn;
    }

    public ThemesContainer(Parcel in) {
        // Read order must match writeToParcel: the flag int first, then the array.
        this.notificationsIsOn = in.readInt() == 1;

        Parcelable[] parcelables = in.readParcelableArray(Theme.class.getClassLoader());

        // A null or empty array read back becomes an empty array, so a rebuilt container never has
        // null themes.
        if (parcelables != null && parcelables.length != 0) {
            themes = new Theme[parcelables.length];

            for (int i = 0; i < parcelables.length; i++) {
                themes[i] = (Theme) parcelables[i];
            }
        } else {
            themes = new Theme[0];
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ThemesContainer)) {
            return false;
        }
        ThemesContainer that = ((ThemesContainer) o);

        if (that.notificationsIsOn != this.notificationsIsOn) {
            return false;
        } else {
            if (this.themes.length != that.themes.length) {
                return false;
            }
            // Themes are compared position by position, so the same themes in a different order
            // are not equal.
            for (int i = 0; i < themes.length; i++) {
                if (!themes[i].equals(that.themes[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Only length and flag are hashed, which stays consistent with equals since equal
        // containers share both; three themes with notifications on give 31 * 3 + 1 = 94.
        return 31 * (themes == null ? 0 : themes.length) + (notificationsIsOn ? 1 : 0);
    }

    public static final Creator<ThemesContainer> CREATOR = new Creator<ThemesContainer>() {
        @Override
        public ThemesContainer createFromParcel(Parcel in) {
            return new ThemesContainer(in);
        }

        @Override
        public ThemesContainer[] newArray(int size) {
            return new ThemesContainer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.notificationsIsOn ? 1 : 0);
        if (themes != null && themes.length != 0) {
            dest.writeParcelableArray(themes, flags);
        } else {
            dest.writeParcelableArray(themes, flags);
        }
    }
}
