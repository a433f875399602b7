/*
 * Holds an order together with its feedback as two public, mutable fields.
 */
package ru.jalbetor.catalog.container;

import ru.jalbetor.catalog.model.Feedback;
import ru.jalbetor.catalog.model.preorder.Order;

public class OrderContainer {
    public Order order;
    public Feedback feedback;
}
