/*
 * Builds the calendars that an imported project needs before its activities are made. It gathers
 * the project's default calendar and the calendars of its non-summary tasks, without duplicates
 * and in the order found. Each one is created with a CreateCalendar message, and an EditCalendar
 * message then gives it a weekly routine built from its working hours. The returned CalendarData
 * maps each MPXJ calendar's unique id to the new calendar and notes the one made from the default
 * calendar.
 */
package com.drarator.aurora.model.rules.imprt.msproject.makers.calendars;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.calendar.CalendarException;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.model.rules.EditCalendar;
import com.drarator.aurora.model.rules.imprt.msproject.ProjectImportUtil;
import com.drarator.aurora.model.rules.imprt.msproject.data.CalendarData;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.time.TimeUtils;

import java.time.DayOfWeek;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.sf.mpxj.LocalTimeRange;
import net.sf.mpxj.ProjectCalendar;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;

/**
 * Makes the calendars of an imported project: one per calendar that its default or one of its
 * activities uses, each with a weekly routine of the calendar's working hours per weekday.
 */
public class CalendarsMaker {
  private final SchedulingRuleActionHandler _srah;

  public CalendarsMaker(SchedulingRuleActionHandler srah) {
    _srah = srah;
  }

  public CalendarData makeCalendars(ProjectFile project) throws DomainException {
    // A linked set so that a calendar used by many tasks is made once, and the calendars are made
    // in the order they were found.
    Set<ProjectCalendar> used = new LinkedHashSet<>();
    if (project.getDefaultCalendar() != null) {
      used.add(project.getDefaultCalendar());
    }
    for (Task task : project.getTasks()) {
      if (ProjectImportUtil.isActivity(task) && task.getCalendar() != null) {
        used.add(task.getCalendar());
      }
    }
    CalendarData calendars = new CalendarData();
    for (ProjectCalendar calendar : used) {
      // Keyed by unique id; if two calendars share an id, the later one replaces the earlier in
      // the map.
      calendars.put(calendar.getUniqueID(), makeCalendar(calendar));
    }
    if (project.getDefaultCalendar() != null) {
      calendars.setDefaultCalendar(calendars.get(project.getDefaultCalendar().getUniqueID()));
    }
    return calendars;
  }

  private Identifier makeCalendar(ProjectCalendar calendar) throws DomainException {
    // A calendar without a name is called "Calendar " followed by its unique id.
    String name = calendar.getName() == null ? "Calendar " + calendar.getUniqueID() : calendar.getName();
    List<?> created = _srah.sendRuleMessage("CreateCalendar", new AttributeValue("name", name));
    // Unlike a failed constraint, a calendar that cannot be created stops the import.
    if (created.isEmpty()) {
      throw new DomainException("Failed to create a calendar for " + name);
    }
    Identifier calId = (Identifier) created.get(0);
    // The routine is set with a separate message after creation; that message's result is not
    // checked.
    _srah.sendRuleMessage("EditCalendar", new AttributeValue(EditCalendar.ID_PROP, calId), new AttributeValue("property", "routines"),
        new AttributeValue("action", "edit"), new AttributeValue("value", buildRoutine(calendar)));
    return calId;
  }

  /** A routine over all time with, for each weekday, one shift per working-time range of the calendar. */
  private Routine buildRoutine(ProjectCalendar calendar) throws DomainException {
    // The routine spans the model's whole time range, from the "start_of_time" global to the
    // "end_of_time" global.
    Routine routine = new Routine((ShaiCalendar) _srah.getGlobal("start_of_time"), (ShaiCalendar) _srah.getGlobal("end_of_time"));
    // Example: MONDAY (value 1) goes to weekday 2, and SUNDAY (value 7) goes to 7 % 7 + 1 = 1.
    for (DayOfWeek day : DayOfWeek.values()) {
      DailyRoutine daily = new DailyRoutine();
      // A non-working day still gets a daily routine, but one with no shifts.
      if (calendar.isWorkingDay(day)) {
        // Shift numbering restarts each day, so a day's shifts are named "Shift 1", "Shift 2", and
        // so on.
        int shiftCounter = 1;
        // Example: the range 08:00 to 12:00 gives a start of 8 and a length of 14,400,000 /
        // 3,600,000 = 4 hours.
        for (LocalTimeRange range : calendar.getHours(day)) {
          try {
            // A range ending at midnight is measured to the end of the day.
            daily.addShift(TimeUtils.getHours(range.getStart()), range.getDurationAsMilliseconds() / 3_600_000.0,
                String.format("Shift %d", shiftCounter++));
          } catch (CalendarException exc) {
            // A single bad range stops the import for the whole project.
            throw new DomainException("Calendar " + calendar.getName() + " has working hours that overlap or leave the day", exc);
          }
        }
      }
      // java.util.Calendar counts 1 = Sunday to 7 = Saturday; DayOfWeek 1 = Monday to 7 = Sunday.
      routine.setDailyRoutineForWeekday(day.getValue() % 7 + 1, daily);
    }
    return routine;
  }
}
