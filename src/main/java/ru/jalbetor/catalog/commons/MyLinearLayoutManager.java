/*
 * LinearLayoutManager that sizes the RecyclerView to fit its content. It measures the first item
 * at its natural size and multiplies that by the item count along the layout orientation, so the
 * result matches the content only when all items have the same size. An EXACTLY spec replaces the
 * computed size on its axis, while AT_MOST and UNSPECIFIED keep it.
 */
package ru.jalbetor.catalog.commons;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyLinearLayoutManager extends LinearLayoutManager {
    /**
     * Reused buffer: index 0 holds the first item's width and index 1 its height, both including
     * margins.
     */
    private int[] mMeasuredDimension = new int[2];

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = MeasureSpec.getMode(widthSpec);
        final int heightMode = MeasureSpec.getMode(heightSpec);
        final int widthSize = MeasureSpec.getSize(widthSpec);
        final int heightSize = MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        if (getItemCount() > 0) {

            // Mode 0 is UNSPECIFIED, so the first item is measured at its natural size.
            measureScrapChild(recycler, 0,
                    MeasureSpec.makeMeasureSpec(0, 0),
                    MeasureSpec.makeMeasureSpec(0, 0),
                    mMeasuredDimension);

            if (getOrientation() == HORIZONTAL) {
                // For example, 5 items with a first item of 120x80 give a horizontal size of
                // 600x80, or a vertical size of 120x400.
                width = getItemCount() * mMeasuredDimension[0];
                height = mMeasuredDimension[1];
            } else {
                width = mMeasuredDimension[0];
                height = getItemCount() * mMeasuredDimension[1];
            }
        }
        // The cases fall through with no other statements, so only EXACTLY changes the value.
        // Under AT_MOST the computed size is kept even when it is larger than widthSize.
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                width = widthSize;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
        }
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = heightSize;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
        }
        setMeasuredDimension(width, height);
    }

    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        // The item is measured only when a child already exists at that position. Otherwise the
        // buffer keeps its previous values, which are 0,0 on the first pass.
        if (getChildCount() > position) {
            View view = recycler.getViewForPosition(position);
            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Combines the UNSPECIFIED parent spec with the item's layout params and the
                // padding to get the child's spec.
                int childWidthSpec = ViewGroup.getChildMeasureSpec(
                        widthSpec,
                        getPaddingLeft() + getPaddingRight(),
                        p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(
                        heightSpec,
                        getPaddingTop() + getPaddingBottom(),
                        p.height);
                view.measure(childWidthSpec, childHeightSpec);
                measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                // The measured view goes back to the recycler, so it is not kept by this measuring
                // pass.
                recycler.recycleView(view);
            }
        }
    }
}
