/*
 * Receives the single location, real or fallback, that a LocationController request resolves to.
 */
package ru.jalbetor.catalog.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
