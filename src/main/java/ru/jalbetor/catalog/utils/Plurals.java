package ru.jalbetor.catalog.utils;

import android.content.Context;

/**
 * Russian plural forms from a string-array of three items: one, few, many (each with %d).
 */
public class Plurals {

    /**
     * 1, 21, 101 → one; 2-4, 22-24 → few; 0, 5-20, 25-30, 111-114 → many.
     */
    public static CharSequence getQuantityString(Context context, int count, int arrayResId) {
        String[] forms = context.getResources().getStringArray(arrayResId);
        int n = Math.abs(count) % 100;
        int index;
        if (n % 10 == 1 && n != 11) {
            index = 0;
        } else if (n % 10 >= 2 && n % 10 <= 4 && (n < 12 || n > 14)) {
            index = 1;
        } else {
            index = 2;
        }
        return String.format(forms[index], count);
    }
}
