package com.drarator.aurora.model.elements.calendar;

/**
 * A calendar definition that cannot be made.
 */
public class CalendarException extends Exception {
  private static final long serialVersionUID = 1L;

  public CalendarException(String message) {
    super(message);
  }
}
