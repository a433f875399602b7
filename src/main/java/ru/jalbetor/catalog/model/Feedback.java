/*
 * Holds a contact email and phone read from JSON; optString turns missing keys into empty strings,
 * so isEmpty is true when neither has text.
 */
package ru.jalbetor.catalog.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class Feedback {

    public final String email;
    public final String phone;

    public Feedback(JSONObject json) {
        email = json.optString("email");
        phone = json.optString("phone");
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(email) && TextUtils.isEmpty(phone);
    }
}
