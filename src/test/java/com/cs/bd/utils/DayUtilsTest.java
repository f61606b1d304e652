/*
 * Checks DayUtils day boundaries on local times built by at(), which clears the calendar first so
 * seconds and milliseconds are zero.
 */
package com.cs.bd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import org.junit.Test;

public class DayUtilsTest {
    private static final long DAY = 24 * 3600 * 1000L;

    private static long at(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2026, Calendar.MARCH, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    @Test
    public void dayBoundaries() throws Exception {
        assertTrue(DayUtils.isSameDay(at(10, 0, 0), at(10, 23, 59)));
        assertFalse(DayUtils.isSameDay(at(10, 23, 59), at(11, 0, 0)));

        assertEquals(at(11, 0, 0), DayUtils.getSecondDayStartTime(at(10, 15, 30)));
        // A time on day 10 gives midnight of day 11 as the second day's start and midnight of day
        // 12, one DAY later, as its end.
        assertEquals(at(11, 0, 0) + DAY, DayUtils.getSecondDayEndTime(at(10, 15, 30)));

        assertTrue(DayUtils.isSecondDay(at(10, 15, 30), at(11, 8, 0)));
        assertFalse(DayUtils.isSecondDay(at(10, 15, 30), at(10, 23, 0)));
        // isSecondDay is false for a time on the same day, and false again at 00:01 on day 12.
        assertFalse(DayUtils.isSecondDay(at(10, 15, 30), at(12, 0, 1)));
    }
}
