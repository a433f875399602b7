package ru.jalbetor.catalog.utils;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager whose smooth scrolls take a fixed total time, smoothDuration milliseconds,
 * spread over the estimated distance instead of running at the default per-pixel speed.
 */
public class ScrollableLayoutManager extends LinearLayoutManager {

    private final int duration;

    public ScrollableLayoutManager(Context context, int orientation, boolean reverseLayout, int smoothDuration) {
        super(context, orientation, reverseLayout);
        duration = smoothDuration;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        // If no children are attached, nothing is scrolled.
        View currentView = recyclerView.getChildAt(0);
        if (currentView != null) {
            int currentPosition = recyclerView.getChildLayoutPosition(currentView);
            // Estimates the distance as the number of items between the first visible one and the
            // target, times the first child's size along the orientation. For example, moving from
            // position 2 to 5 with 300 px children gives |(2-5)*300| = 900 px.
            int delta = (currentPosition - position) * (getOrientation() == VERTICAL ? currentView.getHeight() : currentView.getWidth());
            if (delta == 0) {
                // The target is already the first visible item, so only its current offset along
                // the orientation is left to cover.
                delta = (int) Math.abs(getOrientation() == VERTICAL ? currentView.getY() : currentView.getX());
            } else{
                delta = Math.abs(delta);
            }
            SmoothScroller scroller = new SmoothScroller(recyclerView.getContext(), delta, duration);
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }
    }

    private class SmoothScroller extends LinearSmoothScroller {
        /**
         * Kept as a float so that dx / distanceInPixels is a real fraction and not integer
         * division.
         */
        private final float distanceInPixels;
        private final float duration;

        public SmoothScroller(Context context, int distanceInPixels, int duration) {
            super(context);
            this.distanceInPixels = distanceInPixels;
            this.duration = duration;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // The direction comes from the outer layout manager, which knows the orientation and
            // reverseLayout.
            return ScrollableLayoutManager.this
                    .computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            // Time grows with the share of the estimated distance. With 900 px and 600 ms, a dx of
            // 300 takes 200 ms.
            float proportion = dx / distanceInPixels;
            return (int) (duration * proportion);
        }
    }
}
