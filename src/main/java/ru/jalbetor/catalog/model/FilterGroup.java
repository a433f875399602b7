/*
 * Groups filters under a named header for one category, loaded from JSON with its filters, from a
 * filter_group table row without them, or from a parcel. As a FilterItem it is always a HEADER row
 * with no values text, and it flattens into a list that starts with itself followed by all its
 * filters or only the basic ones.
 */
package ru.jalbetor.catalog.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import ru.jalbetor.catalog.database.Table;
import ru.jalbetor.catalog.utils.JSONUtils;

public class FilterGroup implements FilterItem, Parcelable {

    public static final String TABLE_NAME = "filter_group";

    public static final String NAME = "name";
    public static final String SPEC = "specs";

    public final long categoryId;
    public final String name;
    public Filter[] filters;

    /**
     * id is the category id; it is stored and passed down to each parsed filter.
     */
    public FilterGroup(long id, JSONObject json) {
        this.categoryId = id;
        this.name = json.optString(NAME);
        this.filters = JSONUtils.optFilterArray(json, SPEC, id);
    }

    /**
     * Only category_id and name are read; filters stays null.
     */
    public FilterGroup(Cursor cursor) {
        this.categoryId = cursor.getLong(cursor.getColumnIndex("category_id"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
    }

    public static String getCreateSql() {
        return new Table(TABLE_NAME)
                .withIntegerColumn("category_id")
                .withTextColumn("name")
                .createSql();
    }

    public static String getDropSql() {
        return new Table(TABLE_NAME).dropSql();
    }

    public static final Creator<FilterGroup> CREATOR = new Creator<FilterGroup>() {
        @Override
        public FilterGroup createFromParcel(Parcel in) {
            return new FilterGroup(in);
        }

        @Override
        public FilterGroup[] newArray(int size) {
            return new FilterGroup[size];
        }
    };

    /**
     * A null filters array in the parcel becomes an empty array, so hasFilters returns false
     * rather than failing.
     */
    private FilterGroup(Parcel in) {
        this.categoryId = in.readLong();
        this.name = in.readString();
        Parcelable[] tmp = in.readParcelableArray(Filter.class.getClassLoader());
        if (tmp != null) {
            this.filters = new Filter[tmp.length];
            for (int i = 0; i < filters.length; i++) {
                filters[i] = (Filter) tmp[i];
            }
        } else {
            this.filters = new Filter[]{};
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order categoryId, name, filters must match the Parcel constructor.
        dest.writeLong(categoryId);
        dest.writeString(name);
        dest.writeParcelableArray(filters, 0);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValues() {
        return null;
    }

    @Override
    public int getType() {
        return HEADER;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ContentValues getContentValues() {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("category_id", categoryId);
        contentValues.put("name", name);
        return contentValues;
    }

    public boolean hasFilters() {
        return filters != null && filters.length > 0;
    }

    /**
     * True as soon as one filter is basic; false when filters is null or empty.
     */
    public boolean hasBasicFilters() {
        if (!hasFilters()) {
            return false;
        }
        for (Filter filter : filters) {
            if (filter.isBasic) {
                return true;
            }
        }
        return false;
    }

    /**
     * The group itself always comes first, even when no filter is basic; FilterAnswer calls this
     * only after hasBasicFilters returns true.
     */
    public List<FilterItem> createListOfBasicItems() {
        final List<FilterItem> result = new ArrayList<>();
        result.add(this);
        if (!hasFilters()) {
            return result;
        }
        for (Filter filter : filters) {
            if (filter.isBasic) {
                result.add(filter);
            }
        }
        return result;
    }

    /**
     * Header first, then every filter in array order; with no filters the list holds only the
     * header.
     */
    public List<FilterItem> createListOfItems() {
        final List<FilterItem> result = new ArrayList<>();
        result.add(this);
        if (!hasFilters()) {
            return result;
        }
        Collections.addAll(result, filters);
        return result;
    }
}
