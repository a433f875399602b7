/*
 * Holds an image url that Gson reads from the JSON key "0".
 */
package ru.jalbetor.catalog.model;

import com.google.gson.annotations.SerializedName;

public class FeatureMedia {

    @SerializedName("0")
    public String url;
}
