/*
 * Provides one lazily created Handler bound to its own HandlerThread, so posted work runs in order
 * off the main thread.
 */
package ru.jalbetor.catalog.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class BackgroundHandler extends Handler {

    private static final String THREAD_NAME = BackgroundHandler.class.getName();
    private static volatile BackgroundHandler instance;

    private BackgroundHandler(final Looper looper) {
        super(looper);
    }

    public static BackgroundHandler getInstance() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance. The second check inside the lock stops two callers from each starting a
        // thread.
        if (instance == null) {
            synchronized (THREAD_NAME) {
                if (instance == null) {
                    HandlerThread thread = new HandlerThread(THREAD_NAME);
                    // The thread has to be started before getLooper, which waits until the
                    // thread's looper is ready.
                    thread.start();
                    instance = new BackgroundHandler(thread.getLooper());
                }
            }
        }
        return instance;
    }

}
