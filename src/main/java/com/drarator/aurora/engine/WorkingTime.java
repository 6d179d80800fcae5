package com.drarator.aurora.engine;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Work time on a calendar's first routine: moves a moment forward or back by an amount of work and
 * measures the work between two moments. Times are epoch milliseconds in the default time zone;
 * without a calendar, time is continuous.
 */
public class WorkingTime {
  private final Routine _routine;

  /**
   * @param calendar null for continuous time
   * @throws DomainException when the calendar has no working hours in its week
   */
  public WorkingTime(SchedulingCalendar calendar) throws DomainException {
    _routine = calendar == null || calendar.getRoutines().isEmpty() ? null : calendar.getRoutines().get(0);
    double weekHours = 0;
    for (int day = Calendar.SUNDAY; _routine != null && day <= Calendar.SATURDAY; day++) {
      weekHours += _routine.getDailyRoutineForWeekday(day).getTotalHours();
    }
    if (calendar != null && weekHours <= 0) {
      throw new DomainException("Calendar " + calendar.getPropertyValue("name") + " has no working time");
    }
  }

  /**
   * When the work, started at t, is done. With no work: the first working moment from t on; a
   * shift's end is not one, so it gives the next shift's start.
   */
  public long forward(long t, long work) {
    if (_routine == null) {
      return t + work;
    }
    for (Calendar day = midnight(t);; day.add(Calendar.DAY_OF_MONTH, 1)) {
      for (long[] shift : shifts(day)) {
        if (shift[1] > t) {
          long from = Math.max(shift[0], t);
          if (work <= shift[1] - from) {
            return from + work;
          }
          work -= shift[1] - from;
        }
      }
    }
  }

  /**
   * When the work, ending at t, starts. With no work: the last working moment up to t; a shift's
   * start is not one, so it gives the previous shift's end.
   */
  public long backward(long t, long work) {
    if (_routine == null) {
      return t - work;
    }
    for (Calendar day = midnight(t);; day.add(Calendar.DAY_OF_MONTH, -1)) {
      List<long[]> shifts = shifts(day);
      for (int i = shifts.size() - 1; i >= 0; i--) {
        long[] shift = shifts.get(i);
        if (shift[0] < t) {
          long to = Math.min(shift[1], t);
          if (work <= to - shift[0]) {
            return to - work;
          }
          work -= to - shift[0];
        }
      }
    }
  }

  /** Moves t by a signed amount of work; no work leaves t as it is. */
  public long shift(long t, long work) {
    return work == 0 ? t : work > 0 ? forward(t, work) : backward(t, -work);
  }

  /** The work between a and b, negative when b is before a. */
  public long between(long a, long b) {
    if (b < a) {
      return -between(b, a);
    }
    if (_routine == null) {
      return b - a;
    }
    long work = 0;
    for (Calendar day = midnight(a); day.getTimeInMillis() < b; day.add(Calendar.DAY_OF_MONTH, 1)) {
      for (long[] shift : shifts(day)) {
        work += Math.max(0, Math.min(shift[1], b) - Math.max(shift[0], a));
      }
    }
    return work;
  }

  private static Calendar midnight(long t) {
    Calendar day = new GregorianCalendar();
    day.setTimeInMillis(t);
    day.set(Calendar.HOUR_OF_DAY, 0);
    day.set(Calendar.MINUTE, 0);
    day.set(Calendar.SECOND, 0);
    day.set(Calendar.MILLISECOND, 0);
    return day;
  }

  /** The day's shifts as {start, end} in order; wall-clock hours, so daylight saving is kept. */
  private List<long[]> shifts(Calendar day) {
    List<long[]> shifts = new ArrayList<>();
    for (DailyRoutine.Shift shift : _routine.getDailyRoutineForWeekday(day.get(Calendar.DAY_OF_WEEK)).getShifts()) {
      shifts.add(new long[] { at(day, shift._startHour), at(day, shift.getEndHour()) });
    }
    return shifts;
  }

  private static long at(Calendar day, double hours) {
    Calendar time = (Calendar) day.clone();
    long ms = Math.round(hours * 3_600_000);
    time.set(Calendar.HOUR_OF_DAY, (int) (ms / 3_600_000));
    time.set(Calendar.MILLISECOND, (int) (ms % 3_600_000));
    return time.getTimeInMillis();
  }
}
