/*
 * Two fire-and-forget View animations: a repeated full spin and a short horizontal shake.
 */
package ru.jalbetor.catalog.utils;

import android.animation.ObjectAnimator;
import android.view.View;

public class AnimationUtils {

    public static void animateInternetErrorPanel(View view) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "rotation", 0, 360);
        objectAnimator.setDuration(900);
        // The first run plus five repeats gives six turns, 6 × 900 ms = 5.4 s in all.
        objectAnimator.setRepeatCount(5);
        objectAnimator.start();
    }

    public static void shake(View view, float offset) {
        if (view != null) {
            // Moves left and right by offset twice, then returns to 0, over 400 ms.
            ObjectAnimator.ofFloat(view, "translationX", 0, -offset, offset, -offset, offset, 0).setDuration(400).start();
        } else {
            throw new NullPointerException("View is null");
        }
    }

}
