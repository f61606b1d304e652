/*
 * Provides int arithmetic helpers: base-2 logarithm under a RoundingMode, division under a
 * RoundingMode, saturated addition and a power-of-two test. The logarithm reuses the power-of-two
 * test for UNNECESSARY and the branch-free comparison a(int, int) for the half modes.
 */
package com.google.common.a;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Ints;

import java.math.RoundingMode;

public final class a_2 {
    private static final int[] e = {1, 1, 2, 6, 24, 120, 720, 5040, 40320, 362880, 3628800, 39916800, 479001600};
    static int[] d = {Integer.MAX_VALUE, Integer.MAX_VALUE, 65536, 2345, 477, 193, 110, 75, 58, 49, 43, 39, 37, 35, 34, 34, 33};
    static final byte[] a = {9, 9, 9, 8, 8, 8, 7, 7, 7, 6, 6, 6, 6, 5, 5, 5, 4, 4, 4, 3, 3, 3, 3, 2, 2, 2, 1, 1, 1, 0, 0, 0, 0};
    static final int[] b = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000};
    static final int[] c_3 = {3, 31, 316, 3162, 31622, 316227, 3162277, 31622776, 316227766, Integer.MAX_VALUE};

    public static int a(int x, RoundingMode mode) {
        c.a("x", x);
        switch (mode) {
            case UNNECESSARY:
                c.a(a(x));
                // The position of the highest set bit is the floor of log2. For x = 8,
                // numberOfLeadingZeros is 28, giving 3.
                return 31 - Integer.numberOfLeadingZeros(x);
            case DOWN:
            case FLOOR:
                return 31 - Integer.numberOfLeadingZeros(x);
            case UP:
            case CEILING:
                // For x = 9, numberOfLeadingZeros(8) = 28 gives 4. For x = 8,
                // numberOfLeadingZeros(7) = 29 gives 3, so exact powers are not rounded up.
                return 32 - Integer.numberOfLeadingZeros(x - 1);
            case HALF_DOWN:
            case HALF_UP:
            case HALF_EVEN:
                // The shifted constant is the midpoint between the two nearest powers of two, and
                // 1 is added when x is above it. For x = 3, the constant >>> 30 is 2 and a(2, 3) =
                // 1, giving 2. For x = 5, the constant >>> 29 is 5 and a(5, 5) = 0, giving 2.
                int numberOfLeadingZeros = Integer.numberOfLeadingZeros(x);
                // -1257966797 is floor(sqrt(2) * 2^31) read as an unsigned int
                return 31 - numberOfLeadingZeros + a(-1257966797 >>> numberOfLeadingZeros, x);
            default:
                throw new AssertionError();
        }
    }

    // 1 if x - y is negative, else 0
    static int a(int x, int y) {
        // The double complement leaves the value unchanged, so only the sign bit of x - y is
        // shifted down. For example, a(2, 3) = 1.
        return (~(~(x - y))) >>> 31;
    }

    public static int a(int p, int q, RoundingMode mode) {
        Preconditions.checkNotNull(mode);
        if (q == 0) {
            throw new ArithmeticException("/ by zero");
        }
        int div = p / q;
        // Java division truncates toward zero, so rem has the sign of p. For 7 / 2, div is 3 and
        // rem is 1.
        int rem = p - q * div;
        if (rem == 0) {
            return div;
        }
        // 1 if the exact quotient is positive, -1 if it is negative
        int signum = (p ^ q) >> 31 | 1;
        boolean increment;
        switch (mode) {
            case UNNECESSARY:
                c.a(rem == 0);
                increment = false;
                break;
            case DOWN:
                increment = false;
                break;
            case FLOOR:
                increment = signum < 0;
                break;
            case UP:
                increment = true;
                break;
            case CEILING:
                increment = signum > 0;
                break;
            case HALF_DOWN:
            case HALF_UP:
            case HALF_EVEN:
                int absRem = Math.abs(rem);
                // Compares the remainder with its distance to the next multiple. For 7 / 2, diff =
                // 1 - (2 - 1) = 0, a tie: HALF_EVEN increments the odd 3 to 4, while HALF_DOWN
                // keeps 3.
                int diff = absRem - (Math.abs(q) - absRem);
                if (diff == 0) {
                    increment = mode == RoundingMode.HALF_UP
                            || (mode == RoundingMode.HALF_EVEN & (div & 1) != 0);
                } else {
                    increment = diff > 0;
                }
                break;
            default:
                throw new AssertionError();
        }
        // Incrementing moves one step away from zero. For -7 / 2, div is -3, rem is -1 and signum
        // is -1, so FLOOR gives -4.
        return increment ? div + signum : div;
    }

    /**
     * Results clamp to the int range. For example, Integer.MAX_VALUE + 1 returns
     * Integer.MAX_VALUE.
     */
    public static int b(int x, int y) {
        // Adding as long hands Ints.saturatedCast the true sum rather than a wrapped int.
        return Ints.saturatedCast((long) x + y);
    }

    public static boolean a(int x) {
        // x & (x - 1) clears the lowest set bit, so it is zero only when one bit is set (8 & 7 =
        // 0). The x > 0 check excludes 0 and Integer.MIN_VALUE.
        return (x > 0) & ((x & (x + (-1))) == 0);
    }
}
