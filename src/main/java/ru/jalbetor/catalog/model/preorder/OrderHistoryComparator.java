/*
 * Sorts history entries newest first: larger added values come earlier, and equal values compare
 * as 0.
 */
package ru.jalbetor.catalog.model.preorder;

import java.util.Comparator;

public class OrderHistoryComparator implements Comparator<History> {

    @Override
    public int compare(History lhs, History rhs) {
        return (lhs.added < rhs.added) ? 1 : (lhs.added > rhs.added) ? -1 : 0;
    }
}
