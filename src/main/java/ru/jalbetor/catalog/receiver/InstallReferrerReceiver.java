/*
 * Broadcast receiver that reads the referrer string extra from each intent it receives and hands
 * it to L.e.
 */
package ru.jalbetor.catalog.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.jalbetor.catalog.utils.L;

public class InstallReferrerReceiver extends BroadcastReceiver {

    public static final String REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        checkIntent(intent);
    }

    private void checkIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // With no extras at all an empty string is passed on; with extras that lack the key,
        // getString gives null.
        String referrer = extras == null ? "" : extras.getString(REFERRER);
        L.e(REFERRER, "-", referrer);
    }
}
