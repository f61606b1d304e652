/*
 * Holds static checks: one returns a positive int or throws IllegalArgumentException naming the
 * role and value, the other throws ArithmeticException when false.
 */
package com.google.common.a;

final class c {
    private c() {
    }

    static int a(String role, int x) {
        if (x <= 0) {
            throw new IllegalArgumentException(role + " (" + x + ") must be > 0");
        }
        return x;
    }

    static void a(boolean condition) {
        if (!condition) {
            throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
        }
    }
}
