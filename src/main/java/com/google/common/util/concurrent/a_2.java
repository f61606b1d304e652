/*
 * Queues executor-bound runnables until a() runs once; a() then releases them all in order, and
 * any added afterwards run immediately. Tasks run outside the lock, and a second a() does nothing.
 */
package com.google.common.util.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

final class a_2 {
    private final List<Runnable> a = new ArrayList<>();
    private boolean b;

    void a(Runnable runnable, Executor executor) {
        Runnable task = () -> executor.execute(runnable);
        synchronized (this) {
            if (!b) {
                a.add(task);
                return;
            }
        }
        task.run();
    }

    void a() {
        List<Runnable> tasks;
        synchronized (this) {
            if (b) {
                return;
            }
            b = true;
            tasks = new ArrayList<>(a);
            a.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }
}
