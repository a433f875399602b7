/*
 * Mini-menu variant: items whose id matches the selection get the selected drawable, and all
 * others get the plain background color.
 */
package ru.jalbetor.catalog.menu;

import ru.jalbetor.catalog.R;

public abstract class AbsMiniMenuItem extends AbsMenuItem {

    protected int getResource() {
        return isSelected()? R.drawable.mini_menu_selected_item : R.color.background_color;
    }

}
