/*
 * Cross-fades a new image over the current one whenever the shown image actually changes. setImage
 * compares the drawables, notifies the listener and cancels any running fade. It then either sets
 * the drawable at once, or starts a ValueAnimator that raises the new drawable's alpha from 0 to
 * 255 while the old image stays beneath it in a LayerDrawable. When the animator ends or is
 * cancelled, updateOnFinish installs the new drawable alone at full alpha and calls
 * onFinishedSetDrawable. Exceptions thrown while drawing are logged through L instead of
 * propagating.
 */
package ru.jalbetor.catalog.wigets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.androidbus.core.Bus;

import ru.jalbetor.catalog.utils.L;

public class ImageViewAlpha extends ImageView implements ValueAnimator.AnimatorUpdateListener , Animator.AnimatorListener {

    /**
     * Read per instance from the platform's short animation time through Bus.getContext(), so that
     * context must be available before any of these views is constructed.
     */
    public final int DEFAULT_ANIMATION_DURATION = Bus.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

    protected ValueAnimator alphaAnimator;
    /**
     * Drawable installed while a fade runs: the new drawable alone when nothing was shown before,
     * otherwise a LayerDrawable with the old image at index 0 and the new one at index 1; null
     * when no fade is running.
     */
    protected Drawable alphaDrawable;
    /**
     * Decides whether the plain setImageDrawable(Drawable) override fades; the two-argument
     * overload ignores it.
     */
    private boolean isAlpha = true;
    private int animationDuration = DEFAULT_ANIMATION_DURATION;
    protected ImageViewAlphaUpdateListener imageViewAlphaUpdateListener;

    public interface ImageViewAlphaUpdateListener {
        void onImageChanged(Drawable newDrawable);
    }

    public ImageViewAlpha(Context context) {
        super(context);
    }

    public ImageViewAlpha(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewAlpha(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageViewAlphaUpdateListener(ImageViewAlphaUpdateListener imageViewAlphaUpdateListener) {
        this.imageViewAlphaUpdateListener = imageViewAlphaUpdateListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            L.e(e);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (Exception e) {
            L.e(e);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            L.e(e);
        }
    }

    public void setAnimationDuration(int duration) {
        this.animationDuration = duration;
    }

    public void setIsAlpha(boolean alpha){
        this.isAlpha = alpha;
    }
    
    protected void onFinishedSetDrawable(Drawable drawable) {
    }

    /**
     * Treats the image as unchanged for the same instance, for equal drawables, and for two
     * BitmapDrawables with equal bitmaps (two null bitmaps count as equal); replacing a drawable
     * with null counts as a change.
     */
    protected boolean imageHasChanged(Drawable newDrawable) {
        Drawable existingDrawable = getDrawable();
        if (existingDrawable == newDrawable) {
            return false;
        }
        if (existingDrawable != null && existingDrawable.equals(newDrawable)) {
            return false;
        }
        if (existingDrawable instanceof BitmapDrawable && newDrawable instanceof BitmapDrawable) {
            Bitmap existingBitmap = ((BitmapDrawable) existingDrawable).getBitmap();
            Bitmap newBitmap = ((BitmapDrawable) newDrawable).getBitmap();
            if (equalsBitmap(existingBitmap, newBitmap)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null bitmap equals only another null; otherwise this relies on Bitmap.equals.
     */
    public static boolean equalsBitmap(Bitmap lhs, Bitmap rhs) {
        if (lhs == null) {
            return rhs == null;
        }
        return lhs.equals(rhs);
    }

    @Override
    public void setImageDrawable(Drawable newDrawable) {
        setImage(newDrawable, isAlpha);
    }

    public void setImageDrawable(Drawable newDrawable, boolean isAnimation) {
        setImage(newDrawable, isAnimation);
    }

    protected void setImage(Drawable newDrawable, boolean shouldAnimate) {
        if (!imageHasChanged(newDrawable)) {
            return;
        }
        // The listener hears only about non-null images, and it hears before the view changes;
        // clearing the image does not notify it.
        if (imageViewAlphaUpdateListener != null && newDrawable != null)
            imageViewAlphaUpdateListener.onImageChanged(newDrawable);
        if (alphaAnimator != null) {
            // Cancelling notifies this class's onAnimationCancel, which finishes the previous fade
            // first, so a new fade layers over the fully shown previous image rather than a
            // half-faded LayerDrawable.
            alphaAnimator.cancel();
            alphaAnimator = null;
        }

        if (shouldAnimate && newDrawable != null) {
            // mutate() keeps setAlpha(0) from changing other drawables that share this one's
            // state.
            newDrawable.mutate();
            newDrawable.setAlpha(0);
            Drawable existingDrawable = getDrawable();
            if (existingDrawable == null) {
                alphaDrawable = newDrawable;
            } else {
                alphaDrawable = new LayerDrawable(new Drawable[] { existingDrawable, newDrawable });
            }

            // 0 to 255 is the full Drawable alpha range, so the last update leaves the new image
            // opaque.
            ValueAnimator animator = ValueAnimator.ofInt(0, 255);
            alphaAnimator =  animator;
            alphaAnimator.setDuration(animationDuration);
            alphaAnimator.addUpdateListener(this);
            alphaAnimator.addListener(this);
            alphaAnimator.start();
            super.setImageDrawable(alphaDrawable);
        } else {
            // Taken when fading is off or the drawable is null; the subclass hook runs at once
            // instead of after a fade.
            super.setImageDrawable(newDrawable);
            onFinishedSetDrawable(newDrawable);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Integer newValue = (Integer) animation.getAnimatedValue();
        Drawable toUpdate = alphaDrawable;
        // During a cross-fade only the top layer, the new image, changes alpha; the old image
        // stays opaque beneath it.
        if (toUpdate instanceof LayerDrawable) {
            toUpdate = ((LayerDrawable) toUpdate).getDrawable(1);
        }
        if (toUpdate != null)
            toUpdate.setAlpha(newValue);
        invalidate();
    }

    /**
     * Used both on normal end and on cancel: it takes the new drawable out of the layer, forces
     * full alpha and leaves it as the only image.
     */
    protected void updateOnFinish() {
        Drawable finishedDrawable = alphaDrawable;
        if (finishedDrawable instanceof LayerDrawable) {
            finishedDrawable = ((LayerDrawable) finishedDrawable).getDrawable(1);
        }
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
            alphaAnimator = null;
        }

        if (finishedDrawable != null) {
            finishedDrawable.setAlpha(255);
        }
        alphaDrawable = null;
        super.setImageDrawable(finishedDrawable);
        onFinishedSetDrawable(finishedDrawable);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Ends from an animator that is no longer current are ignored; after a cancel the field is
        // already null, so the end event that follows does not finish twice.
        if (animation == alphaAnimator)
            updateOnFinish();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Clearing the field first keeps updateOnFinish from cancelling again and makes the
        // following end callback a no-op.
        alphaAnimator = null;
        updateOnFinish();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }
}
