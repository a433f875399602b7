/*
 * Gson-mapped block: a title and its specifications, read from the "values" key.
 */
package ru.jalbetor.catalog.model;

import com.google.gson.annotations.SerializedName;

public class SpecificationsBlock {

    @SerializedName("title")
    String title;
    @SerializedName("values")
    Specification[] specifications;

}
