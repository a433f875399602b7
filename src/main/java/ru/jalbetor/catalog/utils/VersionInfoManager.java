/*
 * Fetches version info off the main thread and hands it to registered listeners on the main
 * thread. updateVersionsInfo posts a CheckVersionRunnable to BackgroundHandler. The runnable
 * stores the result of Requester.getVersionInfo in mVersionInfo and then posts notifyVersionUpdate
 * to a main-looper Handler. The last result stays readable through getVersionInfo and
 * isPurchaseTurnedOn until the next update.
 */
package ru.jalbetor.catalog.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import ru.jalbetor.catalog.model.VersionInfo;
import ru.jalbetor.catalog.server.Requester;

public final class VersionInfoManager {

    private static VersionInfoManager INSTANCE;
    private CheckVersionRunnable checkVersionRunnable;
    private VersionInfo mVersionInfo;
    private final List<VersionInfoListener> mListeners = new ArrayList<>();
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    private VersionInfoManager() {

    }

    public static VersionInfoManager getInstance() {
        if (INSTANCE == null) {
            synchronized (VersionInfoManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VersionInfoManager();
                }
            }
        }
        return INSTANCE;
    }

    public VersionInfo getVersionInfo() {
        return mVersionInfo;
    }

    public void updateVersionsInfo() {
        BackgroundHandler backgroundHandler = BackgroundHandler.getInstance();
        if (checkVersionRunnable != null) {
            // Drops a check that is still queued, so repeated calls do not stack fetches; a check
            // that is already running is not stopped.
            backgroundHandler.removeCallbacks(checkVersionRunnable);
        }
        backgroundHandler.post(checkVersionRunnable = new CheckVersionRunnable());
    }

    public boolean isPurchaseTurnedOn() {
        return mVersionInfo != null && mVersionInfo.purchaseTurnedOn;
    }

    public void registerVersionInfoUpdateListener(VersionInfoListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void unregisterVersionInfoUpdateListener(VersionInfoListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    private void notifyVersionUpdate() {
        synchronized (mListeners) {
            // Callbacks run while mListeners is locked and being iterated, so a callback that
            // registers or unregisters a listener would change the list mid-iteration.
            for(VersionInfoListener l : mListeners) {
                l.onVersionsLoad(mVersionInfo);
            }
        }
    }

    private class CheckVersionRunnable implements Runnable {
        @Override
        public void run() {
            try {
                mVersionInfo = Requester.getVersionInfo();
            } catch (Exception e) {
                // Any failure clears the info, so listeners are still notified, with null, and
                // isPurchaseTurnedOn returns false.
                mVersionInfo = null;
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyVersionUpdate();
                }
            });
        }
    }

    public interface VersionInfoListener {
        void onVersionsLoad(VersionInfo versionInfo);
    }
}
