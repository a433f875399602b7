// Stand-in for the unavailable Firebase Cloud Messaging library: hands out a random token, no push connection.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** The same random token for the life of the process, as an already completed task. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
