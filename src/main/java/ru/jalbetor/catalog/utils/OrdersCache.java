/*
 * A process-wide singleton list of orders; both methods lock on the instance. addOrders appends,
 * keeping duplicates. getOrders returns a copy, so callers can iterate it while other threads add.
 */
package ru.jalbetor.catalog.utils;

import java.util.ArrayList;
import java.util.List;

import ru.jalbetor.catalog.model.preorder.Order;

/**
 * Orders loaded from the server during this run of the app
 */
public class OrdersCache {
    private static final OrdersCache inst = new OrdersCache();

    private final List<Order> orders = new ArrayList<Order>();

    public static OrdersCache getInstance() {
        return inst;
    }

    public synchronized List<Order> getOrders() {
        return new ArrayList<Order>(orders);
    }

    public synchronized void addOrders(List<Order> list) {
        orders.addAll(list);
    }
}
