/*
 * Holds a reply's status and error_description strings, with no behavior.
 */
package ru.jalbetor.catalog.model;

public class Response {
    public String status;
    public String error_description;
}
