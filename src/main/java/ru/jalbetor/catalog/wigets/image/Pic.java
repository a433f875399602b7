/*
 * Describes an image as a base URL plus one or more relative entries: the first entry is the main
 * image, and a cursor steps through all entries so a caller can try alternatives in order.
 * Equality and hashing use only the full main URL, and the object travels through a Parcel field
 * by field.
 */
package ru.jalbetor.catalog.wigets.image;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

@SuppressWarnings("unused")
public class Pic implements Parcelable {

    public static final Creator<Pic> CREATOR = new Creator<Pic>() {

        @Override
        public Pic createFromParcel(Parcel source) {
            return new Pic(source);
        }

        @Override
        public Pic[] newArray(int size) {
            return new Pic[size];
        }
    };

    final String[] urls;
    final String baseUrl;
    final int mainIndex;
    int currentIndex = 0;
    final boolean isOneLaunchImage;

    public Pic(String baseUrl, boolean isOneLaunchImage, String... urls) {
        this.urls = urls;
        // With no entries both indices are -1, so the main and current getters return null and
        // isEmpty reports true.
        this.mainIndex = urls.length > 0 ? 0 : -1;
        this.currentIndex = this.mainIndex;
        this.baseUrl = baseUrl;
        this.isOneLaunchImage = isOneLaunchImage;
    }

    public Pic(String baseUrl, String... urls) {
        this(baseUrl, false, urls);
    }

    /**
     * Fields are read in the same order writeToParcel writes them, and changing one side without
     * the other mixes up the values.
     */
    public Pic(Parcel source) {
        urls = source.createStringArray();
        mainIndex = source.readInt();
        currentIndex = source.readInt();
        baseUrl = source.readString();
        isOneLaunchImage = source.readInt() == 1;
    }

    public static boolean isEmpty(Pic pic) {
        return pic == null || TextUtils.isEmpty(pic.getMainUrl());
    }

    public boolean isOneLaunchImage() {
        return isOneLaunchImage;
    }

    /**
     * Cache keys are the raw entries, without the base URL.
     */
    public String getCacheKeyMain() {
        return mainIndex >= 0 ? urls[mainIndex] : null;
    }

    public String getCacheKeyCurrent() {
        return (currentIndex >= 0 && currentIndex < urls.length) ? urls[currentIndex] : null;
    }

    public String getMainUrl() {
        return mainIndex >= 0 ? baseUrl + urls[mainIndex] : null;
    }

    public boolean moveToStart() {
        currentIndex = mainIndex;
        return currentIndex >= 0;
    }

    /**
     * Example: base "b/" with entries "x" and "y" starts at index 0 ("b/x"); one call moves to 1
     * and returns true ("b/y"), the next moves to 2 and returns false, leaving getCurrentUrl null
     * until moveToStart.
     */
    public boolean moveToNext() {
        currentIndex++;
        return currentIndex >= 0 && currentIndex < urls.length;
    }

    public String getCurrentUrl() {
        return (currentIndex >= 0 && currentIndex < urls.length) ? baseUrl + urls[currentIndex] : null;
    }

    @Override
    public int hashCode() {
        String mainUrl = getMainUrl();
        return mainUrl == null ? 0 : mainUrl.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Pic && TextUtils.equals(getMainUrl(), ((Pic) o).getMainUrl());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(urls);
        dest.writeInt(mainIndex);
        dest.writeInt(currentIndex);
        dest.writeString(baseUrl);
        dest.writeInt(isOneLaunchImage ? 1 : 0);
    }

    @Override
    public String toString() {
        return getMainUrl();
    }
}
