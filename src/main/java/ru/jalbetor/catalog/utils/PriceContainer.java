package ru.jalbetor.catalog.utils;

/**
 * Result type of the price range screen, which loads nothing.
 */
public class PriceContainer {
}
