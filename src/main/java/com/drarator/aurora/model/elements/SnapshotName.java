/*
 * Pairs a snapshot's name with its date in final fields that are serialized along with the model;
 * toString gives only the name, so any list of snapshots shows names alone.
 */
package com.drarator.aurora.model.elements;

import com.drarator.aurora.util.ShaiCalendar;

import java.io.Serializable;

/**
 * The name and date of a schedule snapshot.
 */
public class SnapshotName implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String _name;
  private final ShaiCalendar _date;

  public SnapshotName(String name, ShaiCalendar date) {
    _name = name;
    _date = date;
  }

  public String getName() {
    return _name;
  }

  public ShaiCalendar getDate() {
    return _date;
  }

  @Override
  public String toString() {
    return _name;
  }
}
