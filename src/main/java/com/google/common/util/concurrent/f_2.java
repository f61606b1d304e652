/*
 * Adds listener support to FutureTask: addListener hands each runnable and executor to field a,
 * and done(), which FutureTask calls once the task finishes or is cancelled, calls a.a().
 */
package com.google.common.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

public class f_2<V> extends FutureTask<V> implements e<V> {
    private final a_2 a = new a_2();

    f_2(Callable<V> callable) {
        super(callable);
    }

    public static <V> f_2<V> a(Callable<V> callable) {
        return new f_2<>(callable);
    }

    @Override
    public void addListener(Runnable runnable, Executor executor) {
        this.a.a(runnable, executor);
    }

    @Override
    protected void done() {
        this.a.a();
    }
}
