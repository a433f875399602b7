/*
 * Runs posted Runnables one at a time on the Handler's thread. acquire posts a task at once when
 * unlocked and otherwise queues it in arrival order. Each release posts the oldest queued task, or
 * unlocks when none are waiting, so every acquired task needs exactly one release.
 */
package ru.jalbetor.catalog.utils;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class Semaphore {

    private final Handler handler  = new Handler();
    private final List<Runnable> queue = new ArrayList<>();
    private volatile boolean isLocked;

    public void acquire(Runnable runnable) {
        if (!isLocked) {
            isLocked = true;
            handler.post(runnable);
        } else {
            queue.add(runnable);
        }
    }

    public void release() {
        if (queue.size() > 0) {
            handler.post(queue.get(0));
            queue.remove(0);
        } else {
            isLocked = false;
        }
    }
}
