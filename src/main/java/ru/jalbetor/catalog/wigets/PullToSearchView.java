/*
 * Lets the user pull the content child down to reveal the search child behind it, and slide it
 * back up. onInterceptTouchEvent decides whether a vertical drag belongs to this view.
 * onTouchEvent then moves the content by half the finger movement, kept between 0 and the search
 * view's measured height. On release, one of two animations finishes the move to fully open or
 * fully closed. The drag handlers, the animations, onLayout, open() and close() all share
 * mCurrentTargetOffsetTop as the content's current top, and mFrom as the starting point of the
 * running animation.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;

import ru.jalbetor.catalog.R;

public class PullToSearchView extends FrameLayout {

    /**
     * Used as the duration of both the opening and the closing animation.
     */
    private static final int ANIMATE_TO_START_DURATION = 300;
    private static final float DECELERATE_INTERPOLATION_FACTOR = 2f;
    private View mSearchView;
    private View mContentView;

    private int mSearchViewId;
    private int mContentViewId;
    private DecelerateInterpolator mDecelerateInterpolator;
    private int mTouchSlop;
    private float mInitialMotionY;
    private float mInitialMotionX;
    /**
     * Largest allowed content offset, which is the search view's height; it is refreshed on every
     * measure pass.
     */
    private float mFinalOffsetTop;
    private float mLastMotionY;

    private boolean mIsBeingDragged;
    /**
     * Closed position of the content; it is never reassigned, so it stays 0.
     */
    private int mOriginalOffsetTop = 0;
    /**
     * Content's current top, read back after every offset change; onLayout uses it so that a
     * relayout keeps the pulled-down position.
     */
    private int mCurrentTargetOffsetTop;
    /**
     * Top that the running animation starts from; it is set just before either animation starts.
     */
    protected int mFrom;


    public PullToSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Does not use Transformation; on each frame it moves the content view directly through
     * moveToStart.
     */
    private final Animation mAnimateToStartPosition = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            moveToStart(interpolatedTime);
        }
    };

    private final Animation mAnimateToEndPosition = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            moveToEnd(interpolatedTime);
        }
    };

    private void init(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToSearchView);

        mSearchViewId = a.getResourceId(R.styleable.PullToSearchView_searchView, 0);
        mContentViewId = a.getResourceId(R.styleable.PullToSearchView_contentView, 0);
        a.recycle();
        // Only the ids are checked here, because the children are not inflated yet;
        // onFinishInflate checks that the children exist.
        if (mSearchViewId == 0)
            throw new IllegalArgumentException("The searchView attribute is required and must refer "
                    + "to a valid child.");

        if (mContentViewId == 0)
            throw new IllegalArgumentException("The contentView attribute is required and must refer "
                    + "to a valid child.");

        mDecelerateInterpolator = new DecelerateInterpolator(DECELERATE_INTERPOLATION_FACTOR);
        // Minimum finger travel, in pixels, before a move counts as a drag.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        mSearchView = findViewById(mSearchViewId);
        if (mSearchView == null) {
            throw new IllegalArgumentException("The searchView attribute is must refer to an" +
                    " existing child.");
        }
        mContentView = findViewById(mContentViewId);
        if (mContentView == null) {
            throw new IllegalArgumentException("The contentView attribute is must refer to an" +
                    " existing child.");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, a 120 px tall search view lets the content be pulled down at most 120 px.
        mFinalOffsetTop = mSearchView.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (mContentView == null) {
            return;
        }

        // super.onLayout has already placed every child, including the search view; only the
        // content is then moved down by the current offset and given the full inner size.
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int childLeft = paddingLeft;
        final int childTop = paddingTop + mCurrentTargetOffsetTop;
        final int childWidth = width - getPaddingLeft() - getPaddingRight();
        final int childHeight = height - getPaddingTop() - getPaddingBottom();
        mContentView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);

    }

    /**
     * Ignoring this call means children cannot stop this view from intercepting, so every gesture
     * is checked here.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
        // Intentionally ignored.
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        // Stays 0 for every event except MOVE, so those events only reach the second check below.
        float deltaY = 0;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mIsBeingDragged = false;
                mInitialMotionX = ev.getX();
                mInitialMotionY = ev.getY();
                mLastMotionY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:

                final float xDiff = ev.getX() - mInitialMotionX;
                deltaY = ev.getY() - mInitialMotionY;
                // A drag starts only when vertical travel exceeds the slop while horizontal travel
                // stays under it. With a slop of 8, a move of (3, 12) starts a drag and a move of
                // (10, 12) does not.
                if (!mIsBeingDragged && (Math.abs(xDiff) < mTouchSlop) &&(Math.abs(deltaY) > mTouchSlop)) {
                    mIsBeingDragged = true;
                }
                mLastMotionY = ev.getY();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                break;

            case MotionEvent.ACTION_UP:
                mIsBeingDragged = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        if (mIsBeingDragged) {
            // A downward pull is taken only when the content is scrolled to its top. An upward
            // push is taken only while the content is offset, so a closed list still scrolls
            // normally.
            if (deltaY > 0) return (!canChildScrollUp());
            return mCurrentTargetOffsetTop != mOriginalOffsetTop;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {

            case MotionEvent.ACTION_DOWN: {
                mIsBeingDragged = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float y = ev.getY();
                float scale = 0.5f;
                // The content follows at half the finger's speed: a 40 px finger move shifts it 20
                // px.
                float delta = (y - mLastMotionY) * scale;

                if (mIsBeingDragged) {

                    if (delta > 0) {
                        // Stops at the open position. For example, at offset 100 with a limit of
                        // 120, a delta of 30 becomes 20.
                        if (mCurrentTargetOffsetTop + delta > mFinalOffsetTop) {
                            delta = mFinalOffsetTop - mCurrentTargetOffsetTop;
                        }
                    } else {
                        if (mCurrentTargetOffsetTop + delta < mOriginalOffsetTop) {
                            delta = mOriginalOffsetTop - mCurrentTargetOffsetTop;
                        }
                    }
                    // The cast drops the fractional part of the delta before the view is moved.
                    setTargetOffsetTopAndBottom((int) delta);
                }
                // Updated even when no drag is active, so a later drag measures from the latest
                // point.
                mLastMotionY = y;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                final float y = ev.getY();
                float scale = 0.5f;
                // Uses the total travel since the down event recorded in onInterceptTouchEvent.
                // Any net downward travel opens the view and anything else closes it, however
                // short the travel was.
                float delta = (y - mInitialMotionY) * scale;

                mIsBeingDragged = false;

                if (delta > 0) {
                    animateOffsetToEndPosition(mCurrentTargetOffsetTop);
                } else {
                    animateOffsetToStartPosition(mCurrentTargetOffsetTop);
                }
                return false;
            }
        }
        // Returning true for DOWN and MOVE keeps the rest of the gesture coming to this view.
        return true;
    }


    private void animateOffsetToStartPosition(int from) {
        mFrom = from;
        mAnimateToStartPosition.reset();
        mAnimateToStartPosition.setDuration(ANIMATE_TO_START_DURATION);
        mAnimateToStartPosition.setInterpolator(mDecelerateInterpolator);
        // Cancels any running animation, which would otherwise keep moving the view while the new
        // one runs.
        mContentView.clearAnimation();
        mContentView.startAnimation(mAnimateToStartPosition);
    }

    private void animateOffsetToEndPosition(int from) {
        mFrom = from;
        mAnimateToEndPosition.reset();
        mAnimateToEndPosition.setDuration(ANIMATE_TO_START_DURATION);
        mAnimateToEndPosition.setInterpolator(mDecelerateInterpolator);
        mContentView.clearAnimation();
        mContentView.startAnimation(mAnimateToEndPosition);
    }

    private void moveToStart(float interpolatedTime) {
        // Interpolates linearly from mFrom toward 0. With mFrom 120 and an interpolated time of
        // 0.5, the target is 60. The offset is taken relative to the current top, so each frame
        // closes only the remaining gap.
        int targetTop = mFrom + (int) ((mOriginalOffsetTop - mFrom) * interpolatedTime);
        int offset = targetTop - mContentView.getTop();
        setTargetOffsetTopAndBottom(offset);
    }

    private void moveToEnd(float interpolatedTime) {
        // Same as moveToStart, but heads toward mFinalOffsetTop. For example, from 30 toward 120
        // at 0.5 the target is 75.
        int targetTop = mFrom + (int) ((mFinalOffsetTop - mFrom) * interpolatedTime);
        int offset = targetTop - mContentView.getTop();
        setTargetOffsetTopAndBottom(offset);
    }

    private void setTargetOffsetTopAndBottom(int offset) {
        mContentView.offsetTopAndBottom(offset);
        // Stores the top the view actually has, so later deltas and layouts start from it.
        mCurrentTargetOffsetTop = mContentView.getTop();
    }

    public boolean canChildScrollUp() {
        // A direction of -1 asks whether the content can still scroll toward its top.
        return ViewCompat.canScrollVertically(mContentView, -1);
    }

    /**
     * Animates from wherever the content is now; if it is already at 0, nothing moves.
     */
    public void close() {
        this.animateOffsetToStartPosition(mCurrentTargetOffsetTop);
    }

    public void open() {
        this.animateOffsetToEndPosition(mCurrentTargetOffsetTop);
    }
}
