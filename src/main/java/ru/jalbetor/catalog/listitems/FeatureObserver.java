/*
 * Declares one callback, onPause, for objects to be told about a pause.
 */
package ru.jalbetor.catalog.listitems;

public interface FeatureObserver {

    void onPause();
}
