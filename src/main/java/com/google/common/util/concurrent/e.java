/*
 * Extends Future with a listener registered together with the executor that runs it.
 */
package com.google.common.util.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface e<V> extends Future<V> {
    void addListener(Runnable listener, Executor executor);
}
