/*
 * Provides one lazily built, process-wide worker thread on which tasks queue behind each other, so
 * a blocking task holds back every later one.
 */
package com.garnovia.sdk.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs SDK tasks off the main thread, one at a time, in the order they were handed in.
 */
public class RequestExecutor {
    private static volatile RequestExecutor instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static RequestExecutor getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads.
        if (instance == null) {
            synchronized (RequestExecutor.class) {
                if (instance == null) {
                    instance = new RequestExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
