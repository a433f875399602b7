package ru.jalbetor.catalog.utils;

/**
 * The request for an app review. Nothing in the app starts it, so stop has nothing to end.
 */
public class ReviewInfo {
    private static final ReviewInfo inst = new ReviewInfo();

    public static ReviewInfo getInstance() {
        return inst;
    }

    public void stop() {
    }
}
