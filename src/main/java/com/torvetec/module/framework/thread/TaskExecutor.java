/*
 * Gives one shared executor that runs tasks on a cached thread pool under a caller-given thread
 * name, and posts delayed tasks to the main looper.
 */
package com.torvetec.module.framework.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs named tasks on a background pool and posts delayed tasks to the main thread.
 */
public final class TaskExecutor {
    /**
     * It is volatile so that the double-checked locking in getInstance never hands out a partly
     * built instance.
     */
    private static volatile TaskExecutor instance;

    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void execute(Runnable task, String name) {
        pool.execute(() -> {
            Thread thread = Thread.currentThread();
            String old = thread.getName();
            // Pool threads are reused, so the finally block puts the old name back before the
            // thread takes another task, even when the task throws.
            thread.setName(name);
            try {
                task.run();
            } finally {
                thread.setName(old);
            }
        });
    }

    public void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }
}
