package com.drarator.aurora.model.rules.imprt.msproject.data;

import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashMap;

/**
 * The calendars an import made, by the unique id of the MPXJ calendar each came from, and the one
 * made from the project's default calendar.
 */
public class CalendarData extends HashMap<Integer, Identifier> {
  private static final long serialVersionUID = 1L;

  private Identifier _defaultCalendar;

  /** Null when the project has no default calendar. */
  public Identifier getDefaultCalendar() {
    return _defaultCalendar;
  }

  public void setDefaultCalendar(Identifier defaultCalendar) {
    _defaultCalendar = defaultCalendar;
  }
}
