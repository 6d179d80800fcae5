package com.drarator.aurora.model.elements;

import com.drarator.aurora.model.GenericModelElement;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Calendar;
import java.util.List;

/**
 * A working calendar: its "routines" property holds the weekly routines.
 */
public class SchedulingCalendar extends GenericModelElement {
  private static final long serialVersionUID = 1L;
  public static final String CALENDAR_TYPE = "calendar";

  public SchedulingCalendar() {
  }

  public SchedulingCalendar(Identifier id) {
    super(id, CALENDAR_TYPE);
  }

  @SuppressWarnings("unchecked")
  public List<Routine> getRoutines() {
    List<Routine> routines = (List<Routine>) getPropertyValue("routines");
    return routines == null ? List.of() : routines;
  }

  /**
   * The usual working day: the longest weekday routine of the calendar's routine, or an empty day
   * when it has none. Routines here are not dated, so the date does not change the answer.
   */
  public DailyRoutine getStandardDailyRoutine(ShaiCalendar date) {
    DailyRoutine standard = new DailyRoutine();
    if (!getRoutines().isEmpty()) {
      Routine routine = getRoutines().get(0);
      for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
        DailyRoutine daily = routine.getDailyRoutineForWeekday(day);
        if (daily.getTotalHours() > standard.getTotalHours()) {
          standard = daily;
        }
      }
    }
    return standard;
  }
}
