package com.drarator.aurora.ui.plugins.gantt.logic;

import java.util.Date;

/**
 * One row of a Gantt: an activity's bar, or a summary bar.
 */
public class GanttPlotEntity {
  private final Object _element;
  private final Date _start;
  private final Date _end;
  private final boolean _summary;

  public GanttPlotEntity(Object element, Date start, Date end, boolean summary) {
    _element = element;
    _start = start;
    _end = end;
    _summary = summary;
  }

  /** The ActivityWrapper of an activity bar; for a summary bar, what it summarizes. */
  public Object getGuiModelElement() {
    return _element;
  }

  public Date getStart() {
    return _start;
  }

  public Date getEnd() {
    return _end;
  }

  public boolean isSummary() {
    return _summary;
  }
}
