/*
 * Orders cities by name with String.compareTo, which is case-sensitive.
 */
package ru.jalbetor.catalog.model.preorder;

import java.util.Comparator;

public class CityComparator implements Comparator<City> {

    @Override
    public int compare(City lhs, City rhs) {
        return lhs.name.compareTo(rhs.name);
    }
}
