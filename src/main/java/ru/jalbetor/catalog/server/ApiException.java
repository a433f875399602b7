/*
 * Checked exception type with an empty constructor and one that takes a detail message.
 */
package ru.jalbetor.catalog.server;

@SuppressWarnings("unused")
public class ApiException extends Exception {
    public ApiException() {
        super();
    }

    public ApiException(String detailMessage) {
        super(detailMessage);
    }
}
