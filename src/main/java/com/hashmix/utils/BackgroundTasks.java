/*
 * Runs posted tasks one at a time, in posting order, on a single daemon thread. Both methods lock
 * the class, so a task posted while start() drains the waiting list cannot run ahead of the
 * earlier ones.
 */
package com.hashmix.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The worker thread for network calls. Tasks posted before start() wait and run once it is called.
 */
public final class BackgroundTasks {
    private static final List<Runnable> sWaiting = new ArrayList<>();
    private static ExecutorService sExecutor;

    private BackgroundTasks() {}

    public static synchronized void start() {
        // A second start() keeps the first executor, so waiting tasks never run twice.
        if (sExecutor != null) return;
        sExecutor = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, "hashmix-background");
            // A daemon thread does not keep the JVM alive when other threads finish.
            thread.setDaemon(true);
            return thread;
        });
        for (Runnable task : sWaiting) {
            sExecutor.execute(task);
        }
        sWaiting.clear();
    }

    public static synchronized void post(Runnable task) {
        if (sExecutor == null) {
            sWaiting.add(task);
        } else {
            sExecutor.execute(task);
        }
    }
}
