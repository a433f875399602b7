/*
 * Pairs a search query string with a list of mixed SearchItem rows and parcels them so the list
 * can be rebuilt with the right concrete classes. writeToParcel emits the query, then the item
 * count, then each item's getType value followed by the item itself. The Parcel constructor reads
 * the same sequence back in that order.
 */
package ru.jalbetor.catalog.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import ru.jalbetor.catalog.listitems.ItemSearchResult;
import ru.jalbetor.catalog.listitems.SearchItem;
import ru.jalbetor.catalog.listitems.ShowListItemCardArticleRow;
import ru.jalbetor.catalog.menu.MenuDivider;
import ru.jalbetor.catalog.menu.MenuDividerText;

public class SearchResult implements Parcelable {

    public String query;
    public ArrayList<SearchItem> items = new ArrayList<>();

    public SearchResult() {
    }

    public SearchResult(Parcel in) {
        query = in.readString();
        items = new ArrayList<SearchItem>();
        // The count written before the items tells the loop how many type-and-item pairs to read;
        // without it the reader could not tell where the list ends.
        final int count = in.readInt();
        for (int i = 0; i < count; ++i) {
            // each item is preceded by its type, which selects the class loader
            switch ((SearchItem.Type) in.readSerializable()) {
                case menuDivider:
                    items.add((SearchItem) in.readParcelable(MenuDivider.class.getClassLoader()));
                    break;
                case itemSearchResult:
                    items.add((SearchItem) in.readParcelable(ItemSearchResult.class.getClassLoader()));
                    break;
                case articleSearchResult:
                    items.add((SearchItem) in.readParcelable(ShowListItemCardArticleRow.class.getClassLoader()));
                    break;
                case menuDividerText:
                    items.add((SearchItem) in.readParcelable(MenuDividerText.class.getClassLoader()));
                    break;
            }
        }
    }

    public SearchResult(String query, ArrayList<SearchItem> searchListItems) {
        this.query = query;
        // A null list is replaced with a new empty one, so items is never null after this
        // constructor and isEmpty can call size on it.
        items = searchListItems != null ? searchListItems : new ArrayList<SearchItem>();
    }

    public static final Parcelable.Creator<SearchResult> CREATOR = new Parcelable.Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel in) {
            return new SearchResult(in);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(query);
        out.writeInt(items.size());
        for (int i = 0; i < items.size(); ++i) {
            out.writeSerializable(items.get(i).getType());
            out.writeParcelable(items.get(i), flags);
        }
    }

    public boolean isEmpty() {
        // Returns true when the query is null or empty or when there are no items. A query of tv
        // with zero items counts as empty, and so does a filled list with an empty query.
        return TextUtils.isEmpty(query) || items.size() == 0;
    }
}
