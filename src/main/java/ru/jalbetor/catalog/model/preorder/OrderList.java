package ru.jalbetor.catalog.model.preorder;

public class OrderList {
    public Order[] orders;
}
