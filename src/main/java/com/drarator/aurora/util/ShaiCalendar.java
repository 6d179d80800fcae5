package com.drarator.aurora.util;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The program's date-time: the value type of every date property. A null Date gives the epoch, so a
 * date that did not parse shows as an obvious placeholder rather than failing.
 */
public class ShaiCalendar extends GregorianCalendar {
  private static final long serialVersionUID = 1L;

  /** Now. */
  public ShaiCalendar() {
    super();
  }

  public ShaiCalendar(Date date) {
    super();
    setTime(date == null ? new Date(0) : date);
  }

  public Date getDate() {
    return getTime();
  }

  @Override
  public String toString() {
    return String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM", this);
  }
}
