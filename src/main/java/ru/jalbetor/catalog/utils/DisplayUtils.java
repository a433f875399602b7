package ru.jalbetor.catalog.utils;

import android.graphics.Point;

/**
 * Screen size in pixels, read again when the size changes (rotation, split screen).
 */
public class DisplayUtils {
    private static final DisplayUtils inst = new DisplayUtils();

    public int screenWidth;
    public int screenHeight;

    public static DisplayUtils getInstance() {
        return inst;
    }

    public void initScreenSize() {
        Point size = Utils.getDisplaySize();
        screenWidth = size.x;
        screenHeight = size.y;
    }

    public void onSizeChanged() {
        initScreenSize();
    }
}
