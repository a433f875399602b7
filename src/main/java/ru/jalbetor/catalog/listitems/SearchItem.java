/*
 * A list item that can be written to a Parcel and reports which kind of search-list entry it is.
 */
package ru.jalbetor.catalog.listitems;

import android.os.Parcelable;

public interface SearchItem extends Parcelable, ShowListItem{

    public static enum Type{menuDivider, menuDividerText, itemSearchResult, articleSearchResult}

    public Type getType();
}
