/*
 * Lazily creates one background HandlerThread and a Handler bound to its Looper, so work posted to
 * getInstance() runs off the main thread. Double-checked locking on a static string, with a
 * volatile field, keeps concurrent first calls from starting two threads. HandlerThread.getLooper
 * blocks until the new thread's looper is ready.
 */
package ru.jalbetor.catalog.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ImageBackgroundHandler extends Handler {

    private final static String THREAD_NAME = ImageBackgroundHandler.class.getName();

    private ImageBackgroundHandler(Looper looper) {
        super(looper);
    }

    private volatile static ImageBackgroundHandler instance;

    public static ImageBackgroundHandler getInstance() {
        if (instance == null) {
            //noinspection SynchronizationOnLocalVariableOrMethodParameter
            synchronized (THREAD_NAME) {
                if (instance == null) {
                    final HandlerThread handlerThread = new HandlerThread(THREAD_NAME);
                    handlerThread.start();
                    instance = new ImageBackgroundHandler(handlerThread.getLooper());
                }
            }
        }
        return instance;
    }
}
