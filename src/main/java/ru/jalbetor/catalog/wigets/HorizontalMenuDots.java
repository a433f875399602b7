/*
 * Horizontal row of text items that moves items not fitting on the line into a popup menu opened
 * by an overflow icon. onFinishInflate appends the icon as the last child and adds one hidden menu
 * item per text child, with item id and order equal to the child index; measuring, layout, drawing
 * and clicks all rely on that match. onLayout places visible children left to right, hides those
 * that cross the right edge and shows their menu items, then shows the icon only if something
 * overflowed. Picking a menu item performs a click on the matching child.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.jalbetor.catalog.R;

public class HorizontalMenuDots extends LinearLayout implements PopupMenu.OnMenuItemClickListener {
    private PopupMenu popupMenu;
    private ImageView dots;
    private List<Integer> invisibleItems;

    public HorizontalMenuDots(Context context) {
        super(context);
    }

    public HorizontalMenuDots(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalMenuDots(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HorizontalMenuDots(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Places the view inside the given box shrunk by its margins; the cast needs LinearLayout
     * params.
     */
    private static void layoutView(View v, int l, int t, int r, int b) {
        LayoutParams params = (LayoutParams) v.getLayoutParams();
        int left = l + params.leftMargin;
        int top = t + params.topMargin;
        int right = r - params.rightMargin;
        int bottom = b - params.bottomMargin;
        v.layout(left, top, right, bottom);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        invisibleItems = new ArrayList<>();
        addView(dots = new ImageView(getContext()));
        dots.setTag("dots");
        dots.setImageResource(R.drawable.ic_more);
        popupMenu = new PopupMenu(getContext(), dots);
        popupMenu.setOnMenuItemClickListener(this);
        // The icon was just added last, so every child before it gets a menu item and must be a
        // TextView for the cast.
        int dotsIndex = getChildCount() - 1;
        for (int i = 0; i < dotsIndex; i++) {
            popupMenu.getMenu().add(0, i, i, ((TextView) getChildAt(i)).getText()).setVisible(false);
        }
        dots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int width = resolveSize(0, widthMeasureSpec);
        // Height is a fixed dimension, whatever the spec or the children ask for.
        int height = getResources().getDimensionPixelSize(R.dimen.prod_menu_height);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // The i == count - 1 test short-circuits for the icon, which has no menu item, so
            // getItem is only called with a text child's index.
            if (child.getVisibility() != View.VISIBLE
                    && (i == count - 1 || !popupMenu.getMenu().getItem(i).isVisible())) {
                invisibleItems.add(i);
            } else {
                // Shown children are measured against an even share of the width, unspecified, so
                // they take their natural size.
                child.measure(MeasureSpec.makeMeasureSpec(width / count, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int dotsIndex = getChildCount() - 1;
        int left = getPaddingLeft();
        int top = t + getPaddingTop();
        // Right edge in local coordinates: the view width minus right padding.
        int right = r - l - getPaddingRight();
        int bottom = b - getPaddingBottom();
        // These steps turn bottom and top into local coordinates. Example: t 100, b 200, padding 8
        // gives bottom 92 and top 8.
        bottom = bottom + getPaddingTop() - top;
        top = getPaddingTop();
        boolean more = false;
        for (int i = 0; i < dotsIndex; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                int childRight = left + child.getMeasuredWidth();
                // Half the spare height, used to center the child vertically between top and
                // bottom.
                int delta = (bottom - top - child.getMeasuredHeight()) / 2;
                layoutView(child, left, top + delta, childRight, bottom - delta);
                // An item stays inline only while its right edge is left of the limit; e.g. right
                // 300, a child starting at 250 with width 80 ends at 330, so it becomes GONE and
                // its menu item shows. GONE children are skipped on later passes, so this method
                // does not bring them back.
                if (left < right && childRight < right) {
                    popupMenu.getMenu().getItem(i).setVisible(false);
                } else {
                    child.setVisibility(GONE);
                    popupMenu.getMenu().getItem(i).setVisible(true);
                    more = true;
                }
                left += child.getMeasuredWidth();
            }
        }
        dots.setVisibility(more ? VISIBLE : GONE);
        // The icon is pinned to the right edge at full height.
        layoutView(dots, right - dots.getMeasuredWidth(), top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int dotsIndex = getChildCount() - 1;
        for (int i = 0; i < dotsIndex; i++) {
            TextView child = (TextView) getChildAt(i);
            // Children recorded in invisibleItems keep their menu item hidden; the rest get their
            // menu title refreshed from the current text on each draw.
            if (null == child || invisibleItems.contains(i)) {
                popupMenu.getMenu().getItem(i).setVisible(false);
            } else {
                popupMenu.getMenu().getItem(i).setTitle(child.getText());
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The item id is the child index, so the click reaches the text child even while it is
        // GONE; returning false leaves the event to other handlers.
        getChildAt(item.getItemId()).performClick();
        return false;
    }
}
