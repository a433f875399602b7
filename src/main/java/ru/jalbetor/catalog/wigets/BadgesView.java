/*
 * Holds colored text badges and shows them either as a vertical list or, when the layout was
 * declared horizontal, as rows that wrap. init records the declared orientation and then forces
 * this view vertical. In horizontal mode each child is a horizontal row LinearLayout holding
 * badges; in vertical mode the badges are direct children. addBadge appends badges, and onMeasure
 * sums the first row's badge widths; if they exceed the available width, addAnotherLines moves
 * overflowing badges into new rows and returns the grown height. Text size and color given to the
 * setters are stored and applied to existing badges and to those created later.
 */
package ru.jalbetor.catalog.wigets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import ru.jalbetor.catalog.R;

public class BadgesView extends LinearLayout {

    /**
     * A unit and size of -1 and a color of TRANSPARENT mean unset; with these values, the setters
     * and createBadgeView leave the badge defaults alone.
     */
    private int mUnit = -1;
    private float mTextSize = -1;
    private int mTextColor = Color.TRANSPARENT;
    private boolean isHorizontal;

    public BadgesView(Context context) {
        super(context);
        init();
    }

    public BadgesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BadgesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The superclass constructor has already applied the declared orientation, so it must be
        // read here before setOrientation overwrites it.
        isHorizontal = getOrientation() == LinearLayout.HORIZONTAL;
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!isHorizontal)
            return;

        int width = getMeasuredWidth();

        int badgesWidth = 0;
        // Only the first row is summed; a missing row means no badges have been added yet.
        LinearLayout badgesContainer = (LinearLayout) getChildAt(0);
        if (badgesContainer == null)
            return;
        int count = badgesContainer.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                TextView badge = (TextView) badgesContainer.getChildAt(i);
                badgesWidth += calculateBadgeWidth(badge);
            }

            // badges do not fit in one line: move them to new lines and grow the height
            if (badgesWidth > width) {
                // For example, a width of 300 and a badge total of 700 give 700 / 300 = 2
                // splitting passes in addAnotherLines.
                int height = addAnotherLines(badgesWidth, width);
                setMeasuredDimension(width, height);
            }
        }
    }

    /**
     * Sets the text size for a all badges view.
     *
     * @param size The scaled pixel size.
     */
    public void setTextSize(float size) {
        mTextSize = size;
        // Passes unit -1, which also resets any unit set earlier, so badges get the
        // single-argument setTextSize.
        setTextSize(-1, size);
    }

    /**
     * Sets the text size for all badges in the given unit. A unit of -1 uses
     * the default unit of the badge view.
     *
     * @param unit The desired dimension unit.
     * @param size The desired size in the given units.
     */
    public void setTextSize(int unit, float size) {
        mUnit = unit;
        mTextSize = size;

        List<TextView> badges = getBadges();
        int count = badges.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                TextView text = badges.get(i);
                if (mUnit > -1 && mTextSize != -1)
                    text.setTextSize(mUnit, mTextSize);

                if (mUnit == -1 && mTextSize != -1)
                    text.setTextSize(mTextSize);
            }
        }
    }

    public void setTextColor(int color) {
        mTextColor = color;
        List<TextView> badges = getBadges();
        int count = badges.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                TextView text = badges.get(i);
                // TRANSPARENT is the unset marker, so a transparent color is never applied to
                // badges.
                if (mTextColor != Color.TRANSPARENT)
                    text.setTextColor(mTextColor);
            }
        }
    }

    private List<TextView> getBadges() {
        List<TextView> badges = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is cast, so in horizontal mode each child must be a LinearLayout row and
            // each row child a TextView.
            if (isHorizontal) {
                LinearLayout row = (LinearLayout) getChildAt(i);
                for (int j = 0; j < row.getChildCount(); j++)
                    badges.add((TextView) row.getChildAt(j));
            } else {
                badges.add((TextView) getChildAt(i));
            }
        }
        return badges;
    }

    private float calculateBadgeWidth(TextView badge) {
        int badgeMargin = (int) getResources().getDimension(R.dimen.card_badge_margin);
        // Text width plus three badge margins: with a margin of 8 and 100 px of text, 124.
        return badge.getPaint().measureText(badge.getText().toString()) + badgeMargin * 3;
    }

    private int addAnotherLines(int badgesWidth, int maxWidth) {
        int badgeMargin = (int) getResources().getDimension(R.dimen.card_badge_margin);
        // Integer division gives the number of new rows. Pass j splits row j and appends the
        // overflow as a new last row, so a later pass splits that new row again if it still
        // overflows.
        int lines = badgesWidth / maxWidth;
        int top = getMeasuredHeight();
        // add new LinearLayouts for badges
        for (int j = 0; j < lines; j++) {
            LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            LinearLayout container = new LinearLayout(getContext());
            param.setMargins(0, badgeMargin, 0, 0);
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setLayoutParams(param);

            LinearLayout badgesContainer = (LinearLayout) this.getChildAt(j);
            int count = badgesContainer.getChildCount();
            int width = 0;
            for (int i = 0; i < count; i++) {
                TextView badge = (TextView) badgesContainer.getChildAt(i);
                width += calculateBadgeWidth(badge);

                // Once the running total passes maxWidth it keeps growing, so this badge and every
                // later one in the row move to the new row.
                if (width > maxWidth) {
                    badgesContainer.removeViewAt(i);
                    container.addView(badge);
                    // the next badge has shifted into the removed position
                    i--;
                    count--;
                }
            }
            // A spec of 0 is UNSPECIFIED, so both rows take their unconstrained size; the new
            // row's height plus its top margin is added to the running height.
            badgesContainer.measure(0, 0);
            this.addView(container);

            container.measure(0, 0);
            top += container.getMeasuredHeight() + badgeMargin;
        }

        return top;
    }

    public void addBadge(String text, int badgeColor) {
        TextView badge_view = createBadgeView(text, badgeColor);
        // vertical badges cards view
        if (!isHorizontal) {
            addView(badge_view);
        }
        // horizontal badges in packs view
        else {
            // New badges always go to the last row, and the first row is created when there is
            // none.
            LinearLayout badgesContainer = (LinearLayout) getChildAt(getChildCount() - 1);

            if (badgesContainer == null) {
                LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                badgesContainer = new LinearLayout(getContext());
                badgesContainer.setOrientation(LinearLayout.HORIZONTAL);
                badgesContainer.setLayoutParams(param);
                addView(badgesContainer);
            }
            badgesContainer.addView(badge_view);
        }
    }

    private TextView createBadgeView(String badgeTitle, int badgeColor) {
        int badgeHeight = (int) getResources().getDimension(R.dimen.card_badge_height);
        int badgeMargin = (int) getResources().getDimension(R.dimen.card_badge_margin);
        int badgeTextSize = (int) getResources().getDimension(R.dimen.card_badge_text_size);
        TextView badge_text = new TextView(getContext());
        // Each badge has a fixed height and weight 17; badges in rows are spaced by a right
        // margin, and badges in the vertical list by a top margin.
        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, badgeHeight, 17.0f);
        param.setMargins(0, isHorizontal ? 0: badgeMargin, isHorizontal ? badgeMargin: 0, 0);
        badge_text.setLayoutParams(param);

        // The padding of text
        badge_text.setPadding(badgeMargin, 0, badgeMargin, 0);

        // The text title setting
        badge_text.setMedium(true);
        badge_text.setTextColor(Color.WHITE);
        badge_text.setText(badgeTitle.toUpperCase());
        badge_text.setBackgroundColor(badgeColor);

        // The text size setting
        badge_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, badgeTextSize);
        // The pixel size from resources is the default; any size stored through setTextSize
        // overrides it, and then any stored color is applied.
        if (mUnit > -1 && mTextSize != -1)
            badge_text.setTextSize(mUnit, mTextSize);

        if (mUnit == -1 && mTextSize != -1)
            badge_text.setTextSize(mTextSize);

        if (mTextColor != Color.TRANSPARENT)
            badge_text.setTextColor(mTextColor);

        return badge_text;
    }

    public void deleteBadges() {
        // Rows are removed too, so the next horizontal addBadge starts a fresh first row; the
        // stored text size and color are kept.
        removeAllViews();
    }
}
