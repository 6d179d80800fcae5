package com.drarator.aurora.util;

import java.io.Serializable;

/**
 * A span of time from a start to an end.
 */
public class TimeSpan implements Serializable {
  private static final long serialVersionUID = 1L;

  private final ShaiCalendar _start;
  private final ShaiCalendar _end;

  public TimeSpan(ShaiCalendar start, ShaiCalendar end) {
    _start = start;
    _end = end;
  }

  public ShaiCalendar getStart() {
    return _start;
  }

  public ShaiCalendar getEnd() {
    return _end;
  }
}
