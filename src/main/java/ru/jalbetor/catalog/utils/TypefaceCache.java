/*
 * Loads font files from the app's assets and keeps one Typeface per file name in a static map, so
 * each file is read from assets at most once. The TypedArray overload picks a built-in file from a
 * numeric code and otherwise falls back to the given file name.
 */
package ru.jalbetor.catalog.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {

    public static final String ROBOTO_LIGHT = "Roboto-Light.ttf";
    public static final String ROBOTO_REGULAR = "Roboto-Regular.ttf";
    public static final String ROBOTO_BOLD = "Roboto-Bold.ttf";
    public static final String ROBOTO_MEDIUM = "Roboto-Medium.ttf";
    public static final String SAMSUNG_ICONS = "samsungUtilityIcons.ttf";
    public static final String ROUBLE = "rouble.ttf";

    public static final Map<String, Typeface> TYPEFACE_MAP = new HashMap<String, Typeface>();

    public static Typeface getTypeface(Context context, TypedArray ta, String fileName) {
        if(ta == null) {
            return null;
        }

        // Only index 0 of the array is read; codes 1 to 6 pick the files above, and any other
        // value, including the default 0 when the attribute is absent, uses fileName.
        switch (ta.getInt(0, 0)) {
            case 1:
                return TypefaceCache.getTypeface(context, ROBOTO_LIGHT);
            case 2:
                return TypefaceCache.getTypeface(context, ROBOTO_REGULAR);
            case 3:
                return TypefaceCache.getTypeface(context, ROBOTO_BOLD);
            case 4:
                return TypefaceCache.getTypeface(context, ROBOTO_MEDIUM);
            case 5:
                return TypefaceCache.getTypeface(context, SAMSUNG_ICONS);
            case 6:
                return TypefaceCache.getTypeface(context, ROUBLE);
        }

        return TypefaceCache.getTypeface(context, fileName);
    }

    public static Typeface getTypeface(Context context, String fileName) {
        if (!TYPEFACE_MAP.containsKey(fileName)) {
            // If the asset is missing, createFromAsset throws and nothing is cached for that name.
            TYPEFACE_MAP.put(fileName, Typeface.createFromAsset(context.getAssets(), fileName));
        }
        return TYPEFACE_MAP.get(fileName);
    }
}
