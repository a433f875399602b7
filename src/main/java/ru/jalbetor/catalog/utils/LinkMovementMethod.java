/*
 * getInstance creates the instance on its first call and returns that same object afterwards, for
 * use as a TextView movement method.
 */
package ru.jalbetor.catalog.utils;

import android.text.method.MovementMethod;

/**
 * Android's link movement method, one shared instance.
 */
public class LinkMovementMethod extends android.text.method.LinkMovementMethod {

    private static LinkMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new LinkMovementMethod();
        }
        return instance;
    }
}
