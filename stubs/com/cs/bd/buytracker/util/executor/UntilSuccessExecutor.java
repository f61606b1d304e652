// Stand-in for the maker's buy-tracker SDK: runs a task on a background thread and repeats it
// after the retry interval until it succeeds.
package com.cs.bd.buytracker.util.executor;

import android.content.Context;

import com.cs.bd.commerce.util.NetUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UntilSuccessExecutor<T> {
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();

    public interface Task<T> {
        /**
         * One attempt; null when there was no answer.
         */
        T run();

        boolean isSuccess(T result);
    }

    public interface Callback<T> {
        void onDone(T result);

        /**
         * Called after each failed attempt, before the retry.
         */
        void onFailure(T result);
    }

    private final Context context;
    private long retryInterval = TimeUnit.MINUTES.toMillis(1);
    private Callback<T> callback;

    public UntilSuccessExecutor(Context context) {
        this.context = context;
    }

    public void setRetryInterval(long retryIntervalMs) {
        this.retryInterval = retryIntervalMs;
    }

    public UntilSuccessExecutor<T> setCallback(Callback<T> callback) {
        this.callback = callback;
        return this;
    }

    public void execute(Task<T> task) {
        SCHEDULER.execute(() -> attempt(task));
    }

    private void attempt(Task<T> task) {
        T result = NetUtil.isNetWorkAvailable(context) ? task.run() : null;
        if (result != null && task.isSuccess(result)) {
            if (callback != null) {
                callback.onDone(result);
            }
            return;
        }
        if (callback != null) {
            callback.onFailure(result);
        }
        SCHEDULER.schedule(() -> attempt(task), retryInterval, TimeUnit.MILLISECONDS);
    }
}
