package com.torvetec.module.common.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * Runs work on the main thread. The owner forms drop the work when the owner (an Activity,
 * Fragment or other LifecycleOwner) is destroyed before it runs.
 */
public class HandlerUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        MAIN.removeCallbacks(runnable);
    }

    public static void post(Object owner, Runnable runnable) {
        MAIN.post(() -> {
            if (isAlive(owner)) {
                runnable.run();
            }
        });
    }

    private static boolean isAlive(Object owner) {
        if (owner instanceof LifecycleOwner) {
            return ((LifecycleOwner) owner).getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
        }
        if (owner instanceof Activity) {
            return !((Activity) owner).isDestroyed();
        }
        return owner != null;
    }
}
