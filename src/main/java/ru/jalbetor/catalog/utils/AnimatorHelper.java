/*
 * Builds a set of fades that run together, or applies them instantly. Callers create an instance,
 * add alpha changes and an optional listener, then call start. When isAnimate is false every
 * duration is 0, so views jump straight to their end state.
 */
package ru.jalbetor.catalog.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.androidbus.core.Bus;

public class AnimatorHelper {
    private final boolean isAnimate;
    private final AnimatorSet mAnimatorSet = new AnimatorSet();
    /**
     * The system short animation duration in milliseconds, read once per instance from resources.
     */
    int SHORT_ANIM_TIME = Bus.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    private Animator.AnimatorListener listener = null;


    private AnimatorHelper(boolean isAnimate) {
        this.isAnimate = isAnimate;
    }

    public static AnimatorHelper create(boolean isAnimate) {
        return new AnimatorHelper(isAnimate);
    }

    public void start() {
        mAnimatorSet.setDuration(isAnimate ? SHORT_ANIM_TIME : 0).start();
    }

    public void cancel() {
        mAnimatorSet.cancel();
    }

    public AnimatorHelper addListener(Animator.AnimatorListener listener) {
        // Only one listener is kept. Every added fade shares it and reads it when the fade fires,
        // so it can be set before or after addAlpha.
        this.listener = listener;
        return this;
    }

    /**
     * @param to целевая прозрачность; при 0f вид скрывается после анимации
     */
    public AnimatorHelper addAlpha(final View v, final float to) {
        // The starting alpha is read now, not when start runs.
        final ObjectAnimator animator1 = ObjectAnimator
                .ofFloat(v, View.ALPHA, v.getAlpha(), to)
                .setDuration(isAnimate ? SHORT_ANIM_TIME : 0);
        animator1.setInterpolator(new AccelerateInterpolator());
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationStart(Animator animator) {
                // Makes a hidden view visible so that a fade-in can be seen.
                v.setVisibility(View.VISIBLE);
                if (listener != null)
                    listener.onAnimationStart(animator);
            }

            @Override public void onAnimationEnd(Animator animator) {
                // Fading to exactly 0 hides the view but keeps its layout space. Any other target
                // leaves the view visible.
                if (to == 0f)
                    v.setVisibility(View.INVISIBLE);
                if (listener != null)
                    listener.onAnimationEnd(animator);
            }
        });
        mAnimatorSet.play(animator1);
        return this;
    }
}
