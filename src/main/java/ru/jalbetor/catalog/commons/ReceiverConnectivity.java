/*
 * Keeps one process-wide flag for whether Utils.netCheckIn reports network access, refreshed on
 * demand and on each connectivity broadcast.
 */
package ru.jalbetor.catalog.commons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.androidbus.core.Bus;

import ru.jalbetor.catalog.utils.Utils;

public class ReceiverConnectivity extends BroadcastReceiver {


    private volatile static Boolean internetAvailable = null;

    public static synchronized boolean getInternetAvailable() {
        internetAvailable = Utils.netCheckIn();
        return internetAvailable;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        boolean success = Utils.netCheckIn();
        // Result 104 is posted only when access appears and 105 only when it is lost. The initial
        // null counts as a change, so the first broadcast posts one of them.
        if (success && (internetAvailable == null || !internetAvailable)) {
            internetAvailable = true;
            Bus.sendResult(104);
        } else if (!success && (internetAvailable == null || internetAvailable)) {
            internetAvailable = false;
            Bus.sendResult(105);
        }
    }
}
