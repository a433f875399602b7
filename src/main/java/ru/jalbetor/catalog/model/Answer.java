/*
 * Gson response envelope with a status and arrays of articles (also read from "offers") and
 * categories.
 */
package ru.jalbetor.catalog.model;

import com.google.gson.annotations.SerializedName;

public class Answer {
    public String status;
    @SerializedName(value = "articles", alternate = {"offers"})
    public News[] articles;
    public Category[] categories;
}
