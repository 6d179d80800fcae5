package com.drarator.aurora.model.elements.calendar;

import com.drarator.aurora.util.ShaiCalendar;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A weekly working pattern (one daily routine per weekday) valid from a start to an end.
 */
public class Routine implements Serializable {
  private static final long serialVersionUID = 1L;

  private final ShaiCalendar _start;
  private final ShaiCalendar _end;
  /** Index 1 = Sunday to 7 = Saturday, as java.util.Calendar numbers them. */
  private final DailyRoutine[] _days = new DailyRoutine[8];

  public Routine(ShaiCalendar start, ShaiCalendar end) {
    _start = start;
    _end = end;
    for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
      _days[day] = new DailyRoutine();
    }
  }

  public Routine(Routine other) {
    this(other._start, other._end);
    System.arraycopy(other._days, 0, _days, 0, _days.length);
  }

  public void setDailyRoutineForWeekday(int weekday, DailyRoutine daily) {
    _days[weekday] = daily;
  }

  public DailyRoutine getDailyRoutineForWeekday(int weekday) {
    return _days[weekday];
  }

  /**
   * The average length of a working day in seconds; with includeNonWorkdays, the days without
   * work count too.
   */
  public int getAverageWorkDayLength(boolean includeNonWorkdays) {
    double totalHours = 0;
    int days = 0;
    for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
      double hours = _days[day].getTotalHours();
      if (hours > 0 || includeNonWorkdays) {
        totalHours += hours;
        days++;
      }
    }
    return days == 0 ? 0 : (int) Math.round(totalHours * 3600 / days);
  }
}
