/*
 * Callback that receives a selected Color.
 */
package ru.jalbetor.catalog.listitems;

import ru.jalbetor.catalog.model.Color;

public interface OnColorSelectListener {
    public void onColorSelect(Color color);
}
