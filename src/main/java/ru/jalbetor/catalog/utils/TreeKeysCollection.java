/*
 * Stores values under a three-part key, two strings and an int, held as nested maps from the first
 * string to the second string to a SparseArray keyed by the int. put builds missing levels on
 * demand and replaces any value already at the same triple. get returns null as soon as any level
 * is missing.
 */
package ru.jalbetor.catalog.utils;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TreeKeysCollection<T> {
    private final Map<String, Map<String, SparseArray<T>>> maps;

    public TreeKeysCollection() {
        maps = new HashMap<>();
    }

    /**
     * The key sets hold the trimmed keys, and this and the other first-key methods do not trim, so
     * callers must pass trimmed keys here.
     */
    public Set<String> firstKeyKeySet() {
        return maps.keySet();
    }

    public Set<String> secondKeyKeySet(String firstKey) {
        Map<String, SparseArray<T>> map = maps.get(firstKey);
        return map == null ? null : map.keySet();
    }

    public boolean hasFirstKey(String firstKey) {
        return maps.containsKey(firstKey);
    }

    public void removeFirstKey(String firstKey) {
        maps.remove(firstKey);
    }

    public void put(String firstKey, String secondKey, int key, T value) {
        // Both string keys are trimmed, so put(" a ", "b", 5, x) and get("a", "b", 5) reach the
        // same value; null keys stay null and are legal HashMap keys.
        String fKey = firstKey == null ? null : firstKey.trim();
        String sKey = secondKey == null ? null : secondKey.trim();

        Map<String, SparseArray<T>> currMap = maps.get(fKey);
        if (currMap == null) {
            currMap = new HashMap<>();
            maps.put(fKey, currMap);
        }

        SparseArray<T> valuesAtKey = currMap.get(sKey);
        if(valuesAtKey == null) {
            valuesAtKey = new SparseArray<>();
            currMap.put(sKey, valuesAtKey);
        }

        valuesAtKey.put(key, value);
    }

    public T get(String firstKey, String secondKey, int key) {
        String fKey = firstKey == null ? null : firstKey.trim();
        String sKey = secondKey == null ? null : secondKey.trim();

        Map<String, SparseArray<T>> currMap = maps.get(fKey);
        if (currMap == null) {
            return null;
        }
        SparseArray<T> valuesAtKey = currMap.get(sKey);
        return valuesAtKey == null ? null : valuesAtKey.get(key);
    }
}
