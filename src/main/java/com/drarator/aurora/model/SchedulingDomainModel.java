/*
 * Keeps every schedule element in insertion order, keyed by identifier, alongside named global
 * values. It hands out identifiers of the form type-number from one counter shared by all types.
 * Element methods synchronize on the model so rule threads and the event thread do not interleave
 * on the map, while the globals are a plain HashMap read and written without that lock.
 */
package com.drarator.aurora.model;

import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.model.rules.AddScheduleSnapshot;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All elements of the schedule by id, and the globals. Elements may be read on the event thread
 * while a rule changes them on another, so the element methods are synchronized.
 */
public class SchedulingDomainModel implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Map<Identifier, ModelElement> _elements = new LinkedHashMap<>();
  private final Map<String, Object> _globals = new HashMap<>();
  private int _nextId = 1;

  public SchedulingDomainModel() {
    // Default time bounds are 1 January 1970 and 1 January 2200, both built in the default time
    // zone.
    _globals.put("start_of_time", new ShaiCalendar(new GregorianCalendar(1970, Calendar.JANUARY, 1).getTime()));
    _globals.put("end_of_time", new ShaiCalendar(new GregorianCalendar(2200, Calendar.JANUARY, 1).getTime()));
    // Snapshot names start as an empty list under AddScheduleSnapshot's global name.
    _globals.put(AddScheduleSnapshot.SNAPSHOT_NAMES_GLOBAL, new ArrayList<SnapshotName>());
  }

  public synchronized ModelElement getElement(Identifier id) {
    return id == null ? null : _elements.get(id);
  }

  public synchronized boolean hasElement(Identifier id) {
    return id != null && _elements.containsKey(id);
  }

  /** A new id, unique in this model, that names the element type. */
  public synchronized Identifier createIdentifier(String type) {
    Identifier id;
    // The counter only grows and is shared across types: creating "a" then "b" gives a-1 then b-2.
    // The loop skips any id the map already holds, so with task-3 present and the counter at 3, it
    // returns task-4 and leaves the counter at 5.
    do {
      id = new Identifier(type + "-" + _nextId++);
    } while (_elements.containsKey(id));
    return id;
  }

  public synchronized void addElement(ModelElement element) {
    // Replaces any element already stored under the same id.
    _elements.put(element.getId(), element);
  }

  public synchronized ModelElement removeElement(Identifier id) {
    return _elements.remove(id);
  }

  public synchronized List<ModelElement> getElementsOfType(String type) {
    List<ModelElement> result = new ArrayList<>();
    for (ModelElement element : _elements.values()) {
      // Compares by elem_type; passing a null type throws NullPointerException.
      if (type.equals(element.getElementType())) {
        result.add(element);
      }
    }
    return result;
  }


  /**
   * Not synchronized, unlike the element methods.
   */
  public Object getGlobal(String name) {
    return _globals.get(name);
  }

  public void setGlobal(String name, Object value) {
    _globals.put(name, value);
  }
}
