/*
 * One app-wide runner: background tasks go to a cached thread pool, and main-thread tasks go to a
 * Handler on the main looper.
 */
package com.app.baseframework.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a shared background pool or on the main thread.
 */
public class ThreadPoolManager {

    private static volatile ThreadPoolManager instance;

    /**
     * Threads are made on demand and idle ones reused, with no upper limit.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs {@code runnable} on the main thread when {@code isMainThread}, else on the pool.
     */
    public void handlerRunnable(Runnable runnable, boolean isMainThread) {
        if (isMainThread) {
            // Always posted, even from the main thread, so the task runs after the current message
            // rather than inline.
            main.post(runnable);
        } else {
            pool.execute(runnable);
        }
    }
}
