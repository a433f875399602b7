/*
 * Plain mutable holder of six public string fields, no behavior.
 */
package ru.jalbetor.catalog.model.support;

public class Instruction {
    public String name, ext, size, date, file, language;
}
