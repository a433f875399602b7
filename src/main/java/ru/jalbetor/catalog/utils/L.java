/*
 * Wraps android.util.Log under one tag. Arguments are joined with StringBuilder.append, so a null
 * prints as "null", and a Throwable also appears in the text through its toString.
 */
package ru.jalbetor.catalog.utils;

import android.util.Log;

/**
 * Logging: the arguments are joined into one message, a Throwable among them is logged with its
 * stack trace.
 */
public class L {
    private static final String TAG = "catalog";

    public static void e(Object... args) {
        Log.e(TAG, message(args), throwable(args));
    }

    public static void d(Object... args) {
        Log.d(TAG, message(args), throwable(args));
    }

    public static void json(String json) {
        // A null json is logged as the text "null".
        Log.d(TAG, String.valueOf(json));
    }

    private static String message(Object[] args) {
        StringBuilder sb = new StringBuilder();
        if (args != null) {
            for (Object arg : args) {
                sb.append(arg);
            }
        }
        return sb.toString();
    }

    /**
     * Only the first Throwable is attached. With none, null is passed and Log prints just the
     * message.
     */
    private static Throwable throwable(Object[] args) {
        if (args != null) {
            for (Object arg : args) {
                if (arg instanceof Throwable) {
                    return (Throwable) arg;
                }
            }
        }
        return null;
    }
}
