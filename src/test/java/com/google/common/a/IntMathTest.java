package com.google.common.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.RoundingMode;
import org.junit.Test;

public class IntMathTest {
    @Test
    public void log2RoundsByModeAndChecksItsArgument() {
        assertEquals(3, a_2.a(10, RoundingMode.FLOOR));
        assertEquals(4, a_2.a(10, RoundingMode.CEILING));
        assertEquals(3, a_2.a(8, RoundingMode.CEILING));
        assertEquals(1, a_2.a(2, RoundingMode.HALF_UP));
        assertEquals(2, a_2.a(3, RoundingMode.HALF_UP));
        assertEquals(5, a_2.a(32, RoundingMode.UNNECESSARY));
        assertThrows(ArithmeticException.class, () -> a_2.a(10, RoundingMode.UNNECESSARY));
        assertThrows(IllegalArgumentException.class, () -> a_2.a(0, RoundingMode.FLOOR));
    }

    @Test
    public void divideRoundsTowardTheModeAndFailsOnNecessaryRounding() {
        assertEquals(-3, a_2.a(-7, 2, RoundingMode.DOWN));
        assertEquals(-4, a_2.a(-7, 2, RoundingMode.FLOOR));
        assertEquals(-3, a_2.a(-7, 2, RoundingMode.CEILING));
        assertEquals(4, a_2.a(7, 2, RoundingMode.UP));
        assertEquals(4, a_2.a(7, 2, RoundingMode.HALF_EVEN));
        assertEquals(2, a_2.a(5, 2, RoundingMode.HALF_EVEN));
        assertEquals(3, a_2.a(7, 2, RoundingMode.HALF_DOWN));
        assertEquals(3, a_2.a(6, 2, RoundingMode.UNNECESSARY));
        assertThrows(ArithmeticException.class, () -> a_2.a(7, 2, RoundingMode.UNNECESSARY));
        assertThrows(ArithmeticException.class, () -> a_2.a(7, 0, RoundingMode.FLOOR));
        assertThrows(NullPointerException.class, () -> a_2.a(7, 2, null));
    }

    @Test
    public void saturatedAddAndPowerOfTwo() {
        assertEquals(Integer.MAX_VALUE, a_2.b(Integer.MAX_VALUE, 1));
        assertEquals(Integer.MIN_VALUE, a_2.b(Integer.MIN_VALUE, -1));
        assertEquals(5, a_2.b(2, 3));
        assertTrue(a_2.a(64));
        assertFalse(a_2.a(0));
        assertFalse(a_2.a(Integer.MIN_VALUE));
        assertFalse(a_2.a(12));
    }
}
