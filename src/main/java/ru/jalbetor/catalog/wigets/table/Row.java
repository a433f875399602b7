package ru.jalbetor.catalog.wigets.table;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.jalbetor.catalog.utils.Utils;

/**
 * One row of a TableView: getSize() cells of one height, each with a view type for reuse.
 */
public abstract class Row {

    private int height = 0;
    // The display width unless set
    private int screenWidth = Utils.getDisplaySize().x;

    public abstract View getView(int position, LayoutInflater inflater, View convertView, ViewGroup parent);

    public abstract int getSize();

    public abstract int getViewType(int position);

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }
}
