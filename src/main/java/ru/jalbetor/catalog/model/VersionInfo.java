/*
 * Server version settings: a list of forbidden version strings and a purchase switch, which is
 * false when the "PurchaseTurnedOn" key is missing.
 */
package ru.jalbetor.catalog.model;

import org.json.JSONObject;

import ru.jalbetor.catalog.utils.Utils;

public class VersionInfo {
    public String[] forbiddenVersions;
    public boolean purchaseTurnedOn;

    public VersionInfo(JSONObject b) {
        forbiddenVersions = Utils.optStrings(b, "forbidden_versions");
        purchaseTurnedOn = b.optBoolean("PurchaseTurnedOn");
    }
}
