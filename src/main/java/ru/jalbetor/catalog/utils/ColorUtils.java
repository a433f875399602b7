/*
 * Lookups over an array of product colors: collecting every gallery item, and finding a color by
 * name or by product id.
 */
package ru.jalbetor.catalog.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nullable;

import ru.jalbetor.catalog.model.Color;
import ru.jalbetor.catalog.model.Media;

public class ColorUtils {

    public static final String TRANSPARENT_COLOR = "#00000000";

    public static List<Media> getAllMedia(Color[] colors) {
        List<Media> media = new LinkedList<>();
        // Galleries are appended in array order, so the first color's media come before the
        // second's.
        for (Color color : colors) {
            media.addAll(Arrays.asList(color.gallery));
        }

        return media;
    }

    @Nullable
    public static Color getColorByString(Color[] colors, String selectedColorName) {
        Color selectedColor = null;
        // The loop never exits early, so with duplicate names the last match wins.
        // TextUtils.equals also matches a null name to a color whose name is null.
        for (Color color : colors) {
            if (TextUtils.equals(selectedColorName, color.color)) {
                selectedColor = color;
            }
        }

        return selectedColor;
    }

    @Nullable
    public static Color getColorByProductId(Color[] colors, long id) {
        Color color = null;
        // The last match also wins when several colors share a product id. If none match, the
        // result is null.
        for (Color c : colors) {
            if (c.productId == id) {
                color = c;
            }
        }

        return color;
    }
}
