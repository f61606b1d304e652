package com.cs.bd.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a {@link TimeOutTask} once its timeout passes, unless cancelled first.
 */
public class TimeOutGuard {

    public abstract static class TimeOutTask implements Runnable {
        public abstract void onTimeOut();

        @Override
        public void run() {
            onTimeOut();
        }
    }

    private Handler handler;
    private TimeOutTask task;

    /**
     * A null looper runs the task on the main looper.
     */
    public synchronized void start(long timeoutMs, TimeOutTask task, Looper looper) {
        cancel();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        this.task = task;
        handler.postDelayed(task, timeoutMs);
    }

    public synchronized void cancel() {
        if (handler != null && task != null) {
            handler.removeCallbacks(task);
        }
        task = null;
    }
}
