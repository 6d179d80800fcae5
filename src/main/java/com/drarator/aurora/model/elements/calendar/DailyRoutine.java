package com.drarator.aurora.model.elements.calendar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The working shifts of one day; hours are counted from midnight.
 */
public class DailyRoutine implements Serializable {
  private static final long serialVersionUID = 1L;

  /** One shift: start hour, length in hours, name. */
  public static class Shift implements Serializable {
    private static final long serialVersionUID = 1L;
    public final double _startHour;
    public final double _lengthHours;
    public final String _name;

    Shift(double startHour, double lengthHours, String name) {
      _startHour = startHour;
      _lengthHours = lengthHours;
      _name = name;
    }

    public double getEndHour() {
      return _startHour + _lengthHours;
    }
  }

  private final List<Shift> _shifts = new ArrayList<>();

  public DailyRoutine() {
  }

  /**
   * @throws CalendarException when the shift leaves the day or overlaps another
   */
  public void addShift(double startHour, double lengthHours, String name) throws CalendarException {
    if (startHour < 0 || lengthHours <= 0 || startHour + lengthHours > 24) {
      throw new CalendarException(String.format("Shift %s (%.2f + %.2f h) is not within one day", name, startHour, lengthHours));
    }
    for (Shift shift : _shifts) {
      if (startHour < shift.getEndHour() && shift._startHour < startHour + lengthHours) {
        throw new CalendarException("Shift " + name + " overlaps " + shift._name);
      }
    }
    _shifts.add(new Shift(startHour, lengthHours, name));
    _shifts.sort(Comparator.comparingDouble(s -> s._startHour));
  }

  /** The shifts in order of their start. */
  public List<Shift> getShifts() {
    return _shifts;
  }

  public double getTotalHours() {
    double total = 0;
    for (Shift shift : _shifts) {
      total += shift._lengthHours;
    }
    return total;
  }
}
