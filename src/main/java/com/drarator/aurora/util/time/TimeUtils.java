/*
 * Static helpers that convert between java.util.Date and java.time values through one shared zone,
 * and between LocalTime and fractional hours. Each method returns null for null input.
 */
package com.drarator.aurora.util.time;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;

public class TimeUtils {
    /**
     * Public and mutable, starting at the system zone. Changing it alters every later conversion
     * in both directions, so a Date converted out and back only round-trips if the zone is not
     * changed in between.
     */
    public static ZoneId _conversionZone = ZoneId.systemDefault();  // TODO: default or UTC?

    public static Date getDateFromLocalDateTime(LocalDateTime input) {
        if (input == null) return null;
        
        return Date.from(input.atZone(_conversionZone).toInstant());
    }

    public static LocalDateTime getLocalDateTimeFromDate(Date input) {
        if (input == null) return null;
        return LocalDateTime.ofInstant(input.toInstant(), _conversionZone);
    }

    public static LocalDate getLocalDate(Date input) {
        if (input == null) return null;
        
        return LocalDateTime.ofInstant(input.toInstant(), _conversionZone).toLocalDate();
    }

    public static Double getHours(LocalTime startTime) {
        if (startTime == null) return null;

        // Example: 01:30:36 gives 1 + 30/60 + 36/3600 = 1.51 hours; nanoseconds are dropped.
        double hours = startTime.getHour();
        hours += startTime.getMinute() / 60d;
        hours += startTime.getSecond() / 3600d;
        return hours;
    }

    public static LocalTime getLocalTime(Double timeAsHours) {
        if (timeAsHours == null) return null;

        // Rounded to the nearest second, so getLocalTime(getHours(t)) gives t back. A value
        // below 0 or that rounds to 24:00:00 or later makes LocalTime throw.
        return LocalTime.ofSecondOfDay(Math.round(timeAsHours * 3600));
    }
}
