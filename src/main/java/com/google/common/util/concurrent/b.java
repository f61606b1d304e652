/*
 * Wraps a value as an e: null returns the shared static d_2.a_2.a, and any other value gets a new
 * d_2.a_2.
 */
package com.google.common.util.concurrent;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class b extends c {
    public static <V> e<V> a(@NullableDecl V value) {
        if (value == null) {
            return (e<V>) d_2.a_2.a;
        }
        return new d_2.a_2<>(value);
    }
}
