/*
 * A bottom bar widget that shows a cart badge, a text line and a button, and slides in and out
 * from below. The view methods set the count and text on the inflated children and pass show, hide
 * and show-then-hide requests to an attached BottomSheetAnimator. Without an animator they only
 * toggle visibility. The animator builds each request as a translationY AnimatorSet and keeps the
 * sets in a FIFO queue. It starts the next set only when the running one ends, so calls such as
 * show() then hide() play one after the other. attachAnimator must be called before any animation
 * can happen.
 */
package ru.jalbetor.catalog.wigets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

import ru.jalbetor.catalog.R;

public class CartBottomSheet extends RelativeLayout {
    private static final int SHOW_DURATION = 300;

    private View topShadow;
    private CartMenuItem cartMenuItem;
    private AppCompatTextView textView;
    private AppCompatButton button;
    private RelativeLayout rlContent;
    private BottomSheetAnimator bottomSheetAnimator;

    private boolean hideAnimationInProgress = false;


    public CartBottomSheet(Context context) {
        super(context);
    }

    public CartBottomSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CartBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Children are looked up once here, so setters called before inflation finishes would hit null
     * fields. The badge is made non-clickable so it does not consume taps itself.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        topShadow = findViewById(R.id.topShadow);
        cartMenuItem = findViewById(R.id.cartMenuItem);
        textView = findViewById(R.id.textView);
        button = findViewById(R.id.appCompatButtonGoToCart);
        rlContent = findViewById(R.id.content);

        cartMenuItem.setClickable(false);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public void setCount(int count) {
        cartMenuItem.setCount(count);
    }

    /**
     * Updates the badge and fills in the plural resource for the count. For example, count 3 picks
     * the quantity form for 3 and puts 3 into that form's format placeholder.
     */
    public void setCountAndText(int count) {
        cartMenuItem.setCount(count);
        textView.setText(String.format(getResources().getQuantityString(R.plurals.cart_bottom_sheet_items_count, count), count));
    }

    public void setCountAdded() {
        cartMenuItem.setCountAdded();
    }

    public void attachAnimator(BottomSheetAnimator animator) {
        this.bottomSheetAnimator = animator;
    }

    /**
     * Returns the content layout's laid-out height, which is 0 before the first layout pass.
     */
    public int getHeightWithoutShadow() {
        return rlContent.getHeight();
    }

    /**
     * Visibility is set before queuing so the slide runs on a visible view; the show set starts at
     * translationY equal to the view's height and ends at 0.
     */
    public void show() {
        setVisibility(VISIBLE);
        if (bottomSheetAnimator != null) {
            bottomSheetAnimator.enqueue(bottomSheetAnimator.showAnimatorSet());
        }
    }

    /**
     * Clears the pending sets and ends the running one, so the 0 ms show set that follows jumps
     * straight to translationY 0.
     */
    public void showFast() {
        setVisibility(VISIBLE);
        if (bottomSheetAnimator != null) {
            bottomSheetAnimator.clearQueue();
            bottomSheetAnimator.enqueue(bottomSheetAnimator.showFastAnimatorSet());
        }
    }

    /**
     * Without an animator the view hides at once; with one, the hide waits behind whatever is
     * already queued.
     */
    public void hide() {
        if (bottomSheetAnimator != null) {
            bottomSheetAnimator.enqueue(bottomSheetAnimator.hideAnimatorSet());
        } else {
            setVisibility(INVISIBLE);
        }
    }

    /**
     * The fallback path uses the same fixed 1500 ms pause as the animated path, and it also hides
     * the top shadow.
     */
    public void showHide() {
        if (bottomSheetAnimator != null) {
            bottomSheetAnimator.enqueue(bottomSheetAnimator.showHideAnimatorSet());
        } else {
            setVisibility(VISIBLE);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setVisibility(INVISIBLE);
                    topShadow.setVisibility(View.GONE);
                }
            }, 1500);
        }

    }

    /**
     * When updateHeight is true, the shadow is shown and clicks are turned off; in the animated
     * path, the show-hide set's end listener turns clickable back on.
     */
    public void showHide(boolean updateHeight) {
        if (updateHeight) {
            topShadow.setVisibility(View.VISIBLE);
            setClickable(false);
        }
        showHide();
    }

    /**
     * Turns the bar into a short "added" notice: the badge shows +1, the text comes from resources
     * and the shadow is hidden.
     */
    public void setUpAsNotification() {
        setCountAdded();
        setText(getContext().getString(R.string.cart_bottom_sheet_item_added));
        topShadow.setVisibility(View.GONE);
    }

    /**
     * Wrapper для BottomSheet анимаций вместе с типом анимации
     */
    static class AnimatorSetWrapper {

        public enum Type {
            SHOW, HIDE, SHOW_HIDE
        }

        public AnimatorSet animatorSet;
        public Type type;

        public AnimatorSetWrapper(AnimatorSet animatorSet, Type type) {
            this.animatorSet = animatorSet;
            this.type = type;
        }

        public AnimatorSet getAnimatorSet() {
            return animatorSet;
        }

        public Type getType() {
            return type;
        }
    }

    /**
     * Owns the animation queue for one view. animationInProgress is set and cleared by the
     * listeners added in startQueue, and it decides whether the head of the queue may start.
     */
    public static class BottomSheetAnimator {
        private View bottomSheet;
        private Point screenSize;
        private AnimatorSetWrapper.Type type;
        private Queue<AnimatorSetWrapper> animationQueue;
        private boolean animationInProgress = false;
        private AnimatorSetWrapper currentAnimation;
        private long timeSinceLastAnimationQueued = 0;

        public BottomSheetAnimator(View bottomSheet, Point screenSize) {
            this.bottomSheet = bottomSheet;
            this.screenSize = screenSize;
            this.animationQueue = new LinkedList<>();
        }

        /**
         * Each factory reads bottomSheet.getHeight() when it is called. A set built before layout,
         * when the height is 0, therefore animates over 0 px.
         */
        public AnimatorSetWrapper showAnimatorSet() {
            AnimatorSet set = new AnimatorSet();
            set
                    .setDuration(SHOW_DURATION)
                    .play(ObjectAnimator.ofFloat(bottomSheet, View.TRANSLATION_Y, bottomSheet.getHeight(), 0));
            set.setInterpolator(new DecelerateInterpolator());
            set.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Visibility is forced on at start because a previous hide leaves the view
                    // INVISIBLE.
                    bottomSheet.setVisibility(VISIBLE);
                }
            });
            return new AnimatorSetWrapper(set, AnimatorSetWrapper.Type.SHOW);
        }

        /**
         * Same path as showAnimatorSet but with duration 0; showFast uses it to snap into place.
         */
        public AnimatorSetWrapper showFastAnimatorSet() {
            AnimatorSet set = new AnimatorSet();
            set
                    .setDuration(0)
                    .play(ObjectAnimator.ofFloat(bottomSheet, View.TRANSLATION_Y, bottomSheet.getHeight(), 0));
            set.setInterpolator(new DecelerateInterpolator());
            set.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    bottomSheet.setVisibility(VISIBLE);
                }
            });
            return new AnimatorSetWrapper(set, AnimatorSetWrapper.Type.SHOW);
        }

        /**
         * Slides from the current translation down by the view's height, then marks the view
         * INVISIBLE on end so it stops drawing and receiving touches.
         */
        public AnimatorSetWrapper hideAnimatorSet() {
            AnimatorSet set = new AnimatorSet();
            set
                    .setDuration(SHOW_DURATION)
                    .play(ObjectAnimator.ofFloat(bottomSheet, View.TRANSLATION_Y, bottomSheet.getHeight()));
            set.setInterpolator(new AccelerateInterpolator());
            set.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    bottomSheet.setVisibility(INVISIBLE);
                }
            });
            return new AnimatorSetWrapper(set, AnimatorSetWrapper.Type.HIDE);
        }

        /**
         * Chains a show and a hide with 1500 ms between them into one set, so the queue treats the
         * whole notice as a single entry. Visibility is set here at build time, not when the set
         * starts.
         */
        public AnimatorSetWrapper showHideAnimatorSet() {

            bottomSheet.setVisibility(VISIBLE);

            AnimatorSet animatorSet = new AnimatorSet();

            AnimatorSet sequentialAnimatorSet = hideAnimatorSet().getAnimatorSet();

            sequentialAnimatorSet.setStartDelay(1500);

            animatorSet.playSequentially(showAnimatorSet().getAnimatorSet(), sequentialAnimatorSet);
            animatorSet.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation, boolean isReverse) {
                }

                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    bottomSheet.setVisibility(INVISIBLE);
                    bottomSheet.setClickable(true);

                }
            });

            return new AnimatorSetWrapper(animatorSet, AnimatorSetWrapper.Type.HIDE);

        }

        /**
         * Appends the set and tries to start it. If a set is already running, the new one waits in
         * the queue until the running set's end listener calls startQueue again.
         */
        public void enqueue(AnimatorSetWrapper wrapper) {

            if (wrapper.getType() != AnimatorSetWrapper.Type.HIDE && wrapper.getType() == AnimatorSetWrapper.Type.SHOW) {
                System.currentTimeMillis();
            }

            animationQueue.add(wrapper);
            startQueue();

        }

        /**
         * element() throws NoSuchElementException on an empty queue; the exception is caught, so
         * running out of work ends quietly. The head is removed only after start(), and the
         * listener added here calls startQueue from onAnimationEnd, which is what moves the queue
         * forward.
         */
        private void startQueue() {
            try {
                AnimatorSetWrapper wrapper = animationQueue.element();
                AnimatorSet set = wrapper.getAnimatorSet();
                if (set != null && !animationInProgress) {
                    set.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            animationInProgress = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            animationInProgress = false;
                            startQueue();
                        }
                    });
                    if (!animationInProgress) {
                        type = wrapper.type;
                        set.start();
                        animationQueue.remove(wrapper);
                        currentAnimation = wrapper;
                    }
                }
            } catch (NoSuchElementException ignore) {
            }
        }

        /**
         * Drops everything still waiting, then finishes the running animation at once.
         */
        public void clearQueue() {
            animationQueue.clear();
            // end() fires onAnimationEnd, which clears animationInProgress and calls startQueue on
            // the now empty queue.
            if (animationInProgress) {
                currentAnimation.animatorSet.end();
            }
        }
    }

}
