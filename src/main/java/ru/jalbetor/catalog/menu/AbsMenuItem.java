/*
 * Base for side-menu list items. It holds the id of the currently selected category, which the
 * adapter pushes in before each bind, and picks the highlight background color when the item's own
 * getId matches it.
 */
package ru.jalbetor.catalog.menu;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.listitems.ShowListItem;

public abstract class AbsMenuItem implements ShowListItem {
    private long selectedCategoryId = -19;

    public abstract interface OnMenuItemClicked {
        void onMenuItemClicked(long id, AbsMenuItem item, Object object);
    }

    protected int getColor() {
        return isSelected()? R.color.background_light_color : R.color.background_color;
    }

    protected boolean isSelected () {
        return getId() == selectedCategoryId;
    }

    protected void setSelectedCategory (long selectedCategory) {
        this.selectedCategoryId = selectedCategory;
    }

}
