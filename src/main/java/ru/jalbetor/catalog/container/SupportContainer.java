/*
 * Holds a single support answer in one public, mutable field.
 */
package ru.jalbetor.catalog.container;

import ru.jalbetor.catalog.model.support.SupportAnswer;

public class SupportContainer {
    public SupportAnswer supportAnswer;
}
