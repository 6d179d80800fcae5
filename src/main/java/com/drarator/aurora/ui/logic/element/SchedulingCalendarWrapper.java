/*
 * Handle on a calendar, giving access to the routines of the calendar element.
 */
package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * A calendar.
 */
public class SchedulingCalendarWrapper extends GuiModelElementWrapper {

  public SchedulingCalendarWrapper(SchedulingGuiDataModel dataModel, Identifier id) {
    super(dataModel, id);
  }

  /** Never null. */
  public List<Routine> getRoutines() {
    // The cast expects the id to name a SchedulingCalendar, which getCalendarElement in the data
    // model is used to look up.
    return ((SchedulingCalendar) getElement()).getRoutines();
  }
}
