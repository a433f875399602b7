/*
 * List adapter for the menu. Before each row is bound, it copies the shared static selectedId into
 * AbsMenuItem rows so they can draw their highlight. It can also find the row for a menu item by
 * matching full and mini standard items against each other by icon resource.
 */
package ru.jalbetor.catalog.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.jalbetor.catalog.listitems.ShowListAdapter;
import ru.jalbetor.catalog.listitems.ShowListItem;

public class MenuAdapter extends ShowListAdapter {

    /**
     * Static, so one selection is shared by every MenuAdapter. The initial -19 matches no item
     * unless an item has that id, and a change shows only when rows are next rebound.
     */
    public static long selectedId = -19;

    public MenuAdapter(LayoutInflater inflater, List<ShowListItem> objects) {
        super(inflater, objects);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // The selection is set before super binds the view, so getColor and getResource see the
        // current value.
        if (showListItems.get(position) instanceof AbsMenuItem) {
            (((AbsMenuItem)(showListItems.get(position)))).setSelectedCategory(selectedId);
        }
        return super.getView(position, v, parent);
    }

    /**
     * Cross-type lookup: a MiniMenuStandard matches the first MenuStandard row with the same icon
     * resource, and a MenuStandard matches only MiniMenuStandard rows, never another MenuStandard.
     * Each branch returns -1 when nothing matches, and other items use the list's equality-based
     * indexOf.
     */
    public int indexOf(ShowListItem item) {
        int i;
        if (item instanceof MiniMenuStandard) {
            MiniMenuStandard standardMenu = (MiniMenuStandard) item;
            for (i = 0; i < showListItems.size(); i++) {
                ShowListItem item1 = showListItems.get(i);
                if (item1 instanceof MenuStandard) {
                    if (standardMenu.getIconResource() == ((MenuStandard) item1).getIconResource())
                        return i;
                }
            }
            return -1;
        } else if (item instanceof MenuStandard) {
            MenuStandard standardMenu = (MenuStandard) item;
            for (i = 0; i < showListItems.size(); i++) {
                ShowListItem item1 = showListItems.get(i);
                if (item1 instanceof MiniMenuStandard) {
                    if (standardMenu.getIconResource() == ((MiniMenuStandard) item1).getIconResource())
                        return i;
                }
            }
            return -1;
        } else {
            return showListItems.indexOf(item);
        }
    }

}
