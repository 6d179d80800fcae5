package com.drarator.aurora.ui.limitations;

import com.drarator.aurora.util.time.TimeUtils;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * The date text of the limitations file, also shown in the viewer's dialogs. It is the day in the
 * local time zone, as in "2027-03-31", and holds no ':' because the file splits its lines there.
 */
public class LimitationsFileUtils {
  private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ISO_LOCAL_DATE;

  /**
   * The time of day is dropped.
   */
  public static String formatDate(Date date) {
    return DATE_FORMAT.format(TimeUtils.getLocalDate(date));
  }

  /**
   * Gives the start of the day (00:00 local time) that formatDate wrote. Text that is not such a
   * day throws IllegalArgumentException.
   */
  public static Date parseDate(String text) {
    try {
      LocalDate day = LocalDate.parse(text.strip(), DATE_FORMAT);
      return TimeUtils.getDateFromLocalDateTime(day.atStartOfDay());
    } catch (DateTimeParseException exc) {
      throw new IllegalArgumentException("Not a date: " + text, exc);
    }
  }
}
