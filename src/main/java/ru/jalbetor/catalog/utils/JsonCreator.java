package ru.jalbetor.catalog.utils;

import org.json.JSONObject;

/**
 * Creates an object from its JSON; index is its position in the JSON array.
 */
public interface JsonCreator<T> {
    T createFromJson(JSONObject json, int index);

    T[] newArray(int size);
}
