package com.drarator.aurora.ui.plugins.plot.logic;

import java.util.Date;

/**
 * The time axis: a span of dates at a number of pixels per day, or fitted to a width.
 */
public class TemporalAxisLogic extends AxisLogic<Date> {
  private static final double MS_PER_DAY = 86_400_000d;

  private Date _start = new Date(0);
  private Date _end = new Date((long) MS_PER_DAY);
  private double _pixelsPerDay = 20;
  private int _fitWidth;

  public void setSpan(Date start, Date end) {
    _start = start;
    _end = end;
  }

  public Date getStart() {
    return _start;
  }

  public Date getEnd() {
    return _end;
  }

  public double getPixelsPerDay() {
    if (_fitWidth > 0) {
      return _fitWidth / Math.max((_end.getTime() - _start.getTime()) / MS_PER_DAY, 1 / 24d);
    }
    return _pixelsPerDay;
  }

  /** A fixed scale; the axis is no longer fitted to a width. */
  public void setPixelsPerDay(double pixelsPerDay) {
    _pixelsPerDay = pixelsPerDay;
    _fitWidth = 0;
  }

  /** Fits the whole span, as it is now and after later changes, into the width (0: no fitting). */
  public void setFitWidth(int width) {
    _fitWidth = width;
  }

  @Override
  public int toPixel(Date date) {
    return (int) Math.round((date.getTime() - _start.getTime()) / MS_PER_DAY * getPixelsPerDay());
  }

  @Override
  public int getLength() {
    return toPixel(_end);
  }
}
