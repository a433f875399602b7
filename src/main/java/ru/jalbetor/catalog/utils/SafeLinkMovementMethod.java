/*
 * Keeps one lazily created instance, as LinkMovementMethod in this package does. onTouchEvent is
 * overridden so that a link click whose intent finds no activity is logged instead of propagating
 * the exception.
 */
package ru.jalbetor.catalog.utils;

import android.content.ActivityNotFoundException;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A link movement method that ignores a tapped link no application can open.
 */
public class SafeLinkMovementMethod extends android.text.method.LinkMovementMethod {

    private static SafeLinkMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new SafeLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (ActivityNotFoundException e) {
            L.e(e);
            // Returning true marks the touch as handled, so the TextView does not process it
            // further.
            return true;
        }
    }
}
