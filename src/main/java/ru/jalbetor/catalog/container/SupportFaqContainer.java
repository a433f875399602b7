/*
 * Holds instruction and article arrays for the support FAQ as public, mutable fields.
 */
package ru.jalbetor.catalog.container;

import ru.jalbetor.catalog.model.support.Article;
import ru.jalbetor.catalog.model.support.Instruction;

public class SupportFaqContainer {
    public Instruction[] instructions;
    public Article[] articlesCategory;
}
