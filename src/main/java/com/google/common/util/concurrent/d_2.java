/*
 * Implements e as a future that is already complete: it cannot be cancelled, timed get ignores the
 * timeout, and listeners run at once on their executor. The nested a_2 returns a value fixed at
 * construction; its static instance holds null.
 */
package com.google.common.util.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

abstract class d_2<V> implements e<V> {
    @Override
    public void addListener(Runnable listener, Executor executor) {
        executor.execute(listener);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public V get(long timeout, TimeUnit unit) {
        return get();
    }

    @Override
    public abstract V get();

    static final class a_2<V> extends d_2<V> {
        static final a_2<Object> a = new a_2<>(null);
        private final V b;

        a_2(V value) {
            this.b = value;
        }

        @Override
        public V get() {
            return b;
        }
    }
}
