/*
 * Checks the player's time formatting and its progress and position conversions at boundary
 * values.
 */
package com.welvovio.funnypoetry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// The player's time and progress conversions.
public class UtilitiesTest {
    private final Utilities utils = new Utilities();

    @Test
    public void timerShowsMinutesAndHoursOnlyWhenThereAreAny() {
        assertEquals("0:00", utils.milliSecondsToTimer(0));
        // 59999 ms truncates to 59 seconds and never rounds up to 1:00.
        assertEquals("0:59", utils.milliSecondsToTimer(59999));
        // 3665000 ms is 1 h, 1 min, 5 s. Minutes get a leading zero only in the hour form.
        assertEquals("1:01:05", utils.milliSecondsToTimer(3665000));
    }

    @Test
    public void progressAndPositionConvertBothWays() {
        // A zero total returns 0 instead of dividing by zero.
        assertEquals(0, utils.getProgressPercentage(0, 0));
        assertEquals(50, utils.getProgressPercentage(30000, 60000));
        assertEquals(100, utils.getProgressPercentage(60000, 60000));
        assertEquals(0, utils.progressToTimer(0, 60000));
        // Full progress maps back to the whole duration, here two hours.
        assertEquals(7200000, utils.progressToTimer(100, 7200000));
    }
}
