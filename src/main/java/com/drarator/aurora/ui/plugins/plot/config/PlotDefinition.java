package com.drarator.aurora.ui.plugins.plot.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plot's settings by name. A plot reads "auto-update dates" (Boolean: the time span follows the
 * shown activities), else "start date" and "end date" (ShaiCalendar), and "default activity" (a
 * ScheduleDefinition). Each change is passed to the listeners.
 */
public class PlotDefinition {
  private final Map<String, Object> _properties = new HashMap<>();
  private final List<Runnable> _listeners = new CopyOnWriteArrayList<>();

  public void setProperty(String name, Object value) {
    _properties.put(name, value);
    _listeners.forEach(Runnable::run);
  }

  public Object getProperty(String name) {
    return _properties.get(name);
  }

  public void addChangeListener(Runnable listener) {
    _listeners.add(listener);
  }
}
