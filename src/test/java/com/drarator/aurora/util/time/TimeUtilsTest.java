/*
 * Checks that getHours and getLocalTime convert between LocalTime and fractional hours without
 * losing a second, and that null stays null.
 */
package com.drarator.aurora.util.time;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalTime;

import org.junit.jupiter.api.Test;

class TimeUtilsTest {

  @Test
  void hoursRoundTripKeepsEverySecondOfTheDay() {
    assertEquals(LocalTime.of(13, 30, 36), TimeUtils.getLocalTime(TimeUtils.getHours(LocalTime.of(13, 30, 36))));
    // All 86,400 seconds of the day; 7.75 hours is 7:45.
    for (int second = 0; second < 24 * 3600; second++) {
      LocalTime time = LocalTime.ofSecondOfDay(second);
      assertEquals(time, TimeUtils.getLocalTime(TimeUtils.getHours(time)));
    }
    assertEquals(LocalTime.of(7, 45), TimeUtils.getLocalTime(7.75));
    assertNull(TimeUtils.getLocalTime(null));
  }
}
