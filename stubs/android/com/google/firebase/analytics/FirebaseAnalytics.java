// Stand-in for the unavailable Firebase Analytics library: keeps logged events in memory instead of sending them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    /** Every logged event in order: the name and the params (may be null). */
    public final List<Pair<String, Bundle>> loggedEvents = Collections.synchronizedList(new ArrayList<Pair<String, Bundle>>());

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(new Pair<>(name, params));
    }
}
