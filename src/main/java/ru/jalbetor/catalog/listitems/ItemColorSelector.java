/*
 * Shows a row of up to five colour swatches with the active one selected. The item is the click
 * listener for every swatch and forwards the Color kept in the clicked button's tag to
 * OnColorSwitchListener. A click does not change activeColor; the caller calls setActiveColor,
 * which re-fills the last bound holder at once so the selection moves without a list refresh. The
 * holder creates its five ColoredButtons once, and fill shows, colours or hides them on each bind.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.Color;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.ColoredButton;

public class ItemColorSelector implements ShowListItem, View.OnClickListener {

    /**
     * Null becomes an empty array, so fill gets a non-null array from this item and an empty one
     * hides every swatch.
     */
    private final Color[] colors;
    /**
     * Holder from the most recent getView; setActiveColor redraws through it, and it is null until
     * the first bind.
     */
    private HolderColorSelector lastHolderColorSelector;
    private OnColorSwitchListener onColorSwitchListener;
    private Color activeColor;
    private boolean needBottomPadding = false;

    public ItemColorSelector(Color[] colors, Color activeColor, boolean needBottomPadding) {
        this.colors = (colors == null) ? new Color[0] : colors;
        this.activeColor = activeColor;
        this.needBottomPadding = needBottomPadding;
    }

    @Override
    public View getView(LayoutInflater inflater, View oldView, ViewGroup parent) {
        HolderColorSelector holder;
        View view;
        if (oldView == null) {
            view = inflater.inflate(R.layout.layout_color_selector, parent, false);
            holder = new HolderColorSelector(view);
            view.setTag(holder);
        } else {
            view = oldView;
            holder = (HolderColorSelector) view.getTag();
        }

        holder.fill(colors, activeColor, this, needBottomPadding);
        lastHolderColorSelector = holder;
        return view;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Color that fill stored on the swatch. With no listener set the click does
        // nothing.
        Color color = (Color) v.getTag();
        if (onColorSwitchListener != null) {
            onColorSwitchListener.onColorSwitched(color);
        }
    }

    public Color getActiveColor() {
        return activeColor;
    }

    public void setActiveColor(Color activeColor) {
        this.activeColor = activeColor;
        if (lastHolderColorSelector != null) {
            // Without a bound holder only the field changes; the next getView draws it.
            lastHolderColorSelector.fill(colors, activeColor, this, needBottomPadding);
        }
    }

    public void setOnColorSwitchListener(OnColorSwitchListener onColorSwitchListener) {
        this.onColorSwitchListener = onColorSwitchListener;
    }

    @Override
    public int getViewType() {
        return ITEM_COLOR_SELECTOR;
    }

    @Override
    public long getId() {
        return 0;
    }

    public static class HolderColorSelector {
        final LinearLayout container;
        final LinearLayout llColorSelector;

        public HolderColorSelector(View view) {
            // Shared by buttons 1 to 4: full width with a 14 dp left margin. Button 0 keeps
            // default params, so no gap comes before the first swatch.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) Utils.dipToPixels(14);
            container = view.findViewById(R.id.container);
            llColorSelector = view.findViewById(R.id.llColorSelector);
            // Always five buttons, so at most five colours appear; with seven colours the last two
            // are never shown.
            for (int i = 0; i < 5; i++) {
                ColoredButton button = new ColoredButton(view.getContext());
                if (i > 0) {
                    button.setLayoutParams(lp);
                }
                this.container.addView(button);
            }
        }

        /**
         * The constructor adds five children, so this is false unless they are removed elsewhere.
         */
        public boolean isEmpty() {
            return container.getChildCount() == 0;
        }

        private void fill(Color[] colors, Color activeColor, View.OnClickListener onClickListener, boolean needBottomPadding) {
            // ItemColorSelector passes a non-null array, so its binds never reach this branch; an
            // empty array instead shows the container with every button hidden.
            if (colors == null) {
                container.setVisibility(View.GONE);
            } else {
                container.setPadding(container.getPaddingLeft(), container.getPaddingTop(), container.getPaddingRight(), container.getPaddingBottom());
                // The bottom padding is set on every bind, either the dimension or zero, so a
                // recycled view does not keep the previous item's padding.
                llColorSelector.setPadding(llColorSelector.getPaddingLeft(),
                        llColorSelector.getPaddingTop(),
                        llColorSelector.getPaddingRight(),
                        needBottomPadding ? llColorSelector.getContext().getResources().getDimensionPixelSize(R.dimen.prod_info_left_right_padding) : 0);

                container.setVisibility(View.VISIBLE);

                for (int i = 0; i < 5; i++) {
                    ColoredButton button = (ColoredButton) container.getChildAt(i);
                    // With three colours, buttons 0 to 2 are bound and shown and buttons 3 and 4
                    // are set to GONE.
                    if (i < colors.length) {
                        Color color = colors[i];
                        button.setTag(color);
                        button.setOnClickListener(onClickListener);
                        button.setColor(Utils.parseColor(color.color));
                        // With no active colour no button is selected, so a recycled view does
                        // not keep the state of the earlier bind.
                        button.setSelected(activeColor != null && activeColor.equals(color));
                        button.setVisibility(View.VISIBLE);
                    } else {
                        button.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
