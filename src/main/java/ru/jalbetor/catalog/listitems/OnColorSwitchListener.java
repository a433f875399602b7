/*
 * Callback that receives the Color that is current after a switch.
 */
package ru.jalbetor.catalog.listitems;

import ru.jalbetor.catalog.model.Color;

public interface OnColorSwitchListener {
    public void onColorSwitched(Color currentColor);
}
