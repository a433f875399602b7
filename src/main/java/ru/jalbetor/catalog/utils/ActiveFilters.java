/*
 * Keeps the currently applied filters as a map from each Filter to its chosen Values, and lets
 * that map survive an Android Parcel round trip. writeToParcel stores the entry count, then each
 * key followed by its value array. The private Parcel constructor reads them back in the same
 * order, and CREATOR exposes that constructor to the framework.
 */
package ru.jalbetor.catalog.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import ru.jalbetor.catalog.model.Filter;
import ru.jalbetor.catalog.model.Value;

/**
 * Хранилище всех активных фильтров
 */
public class ActiveFilters implements Parcelable {

    private Map<Filter, Value[]> activeFiltersMap = new HashMap<>();

    public ActiveFilters() { }

    public ActiveFilters(ActiveFilters activeFilters) {
        // Copies only the map: the new instance shares the same Filter keys and Value arrays with
        // the source.
        this.activeFiltersMap = new HashMap<>(activeFilters.activeFiltersMap);
    }

    private ActiveFilters(Parcel in) {
        activeFiltersMap = new HashMap<>();

        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            Filter filter = in.readParcelable(Filter.class.getClassLoader());
            Parcelable[] parcels = in.readParcelableArray(Value.class.getClassLoader());

            // Entries written with a null or empty array are skipped, so a filter saved with an
            // empty array is absent after restore.
            if (parcels == null || parcels.length <= 0) {
                continue;
            }

            // readParcelableArray returns Parcelable[], so each element is cast into a new
            // Value[].
            Value[] values = new Value[parcels.length];
            for (int i1 = 0; i1 < parcels.length; i1++) {
                values[i1] = (Value) parcels[i1];
            }

            activeFiltersMap.put(filter, values);
        }


    }

    public static final Creator<ActiveFilters> CREATOR = new Creator<ActiveFilters>() {
        @Override public ActiveFilters createFromParcel(Parcel in) {
            return new ActiveFilters(in);
        }

        @Override public ActiveFilters[] newArray(int size) {
            return new ActiveFilters[size];
        }
    };

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // сохраняется размер мапы, потом для каждого элемента записывается ключ и массив значений
        dest.writeInt(activeFiltersMap.size());
        for (Filter key : activeFiltersMap.keySet()) {
            dest.writeParcelable(key, 0);
            dest.writeParcelableArray(activeFiltersMap.get(key), 0);
        }
    }

    /**
     * Returns the live map, so changes made through it alter this object.
     */
    public Map<Filter, Value[]> getMap() {
        return activeFiltersMap;
    }

    /**
     * Replaces any array already stored for the same filter.
     */
    public void putFilter(Filter filter, Value[] values) {
        activeFiltersMap.put(filter, values);
    }

    public Value[] getFilter(Filter filter) {
        return activeFiltersMap.get(filter);
    }

    public boolean isEmpty() {
        return (activeFiltersMap == null || activeFiltersMap.size() == 0);
    }

    public void removeFilter(Filter filter) {
        activeFiltersMap.remove(filter);
    }
}
