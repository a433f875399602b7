/*
 * Joins the JsonCreator and Parcelable.Creator contracts in one abstract type for T.
 */
package ru.jalbetor.catalog.utils;

import android.os.Parcelable;

public abstract class BaseCreator<T> implements JsonCreator<T>, Parcelable.Creator<T> {
}
