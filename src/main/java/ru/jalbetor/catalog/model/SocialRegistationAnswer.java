/*
 * Reply holder with a status, a token, the user as a raw JSON tree, and an error that carries a
 * reason and a message.
 */
package ru.jalbetor.catalog.model;

import com.google.gson.JsonObject;

public class SocialRegistationAnswer {
    public String status;
    public String token;
    public JsonObject user;
    public Error error_description;
    public class Error
    {
        public String reason;
        public String message;
    }
}
